/*
 * Gets each parsed tag update and each tag the processor decides to beep for.
 */
package com.valsatia.fruittracker.warehouse.tagbotlistener;

public interface TagBeepCallback {
    public void onTagBeeped(Tag tag, Bot bot, long when);
    public void onTagResponseUpdate(Tag tag);
}
