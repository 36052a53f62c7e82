/*
 * Callback that receives a changed date as a millisecond time value.
 */
package com.valsatia.fruittracker.utils;

public interface DateChangeListener {
    void onDateChanged(long timeMillis);
}
