/*
 * Callbacks from FTCountdownTimer: a tick with the seconds left, and finish when the count drops
 * below 1.
 */
package com.valsatia.fruittracker.utils;

public interface FTCountdownTimerListener {
    void onTimerTick(int secondsRemaining);
    void onTimerFinish();
}
