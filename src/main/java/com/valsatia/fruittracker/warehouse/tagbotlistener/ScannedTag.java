/*
 * Pairs a copy of a Tag's read fields with the Bot that read it and a capture time in epoch
 * seconds. It also holds an optional pallet JSON object, which stays null until setPalletFromCache
 * is called.
 */
package com.valsatia.fruittracker.warehouse.tagbotlistener;

import org.json.JSONObject;

public class ScannedTag extends Tag {
    private Bot bot;
    private long when;
    private JSONObject palletFromCache;

    /**
     * Each field is copied from tag through its getters, so later setter calls on the source tag
     * do not change this instance.
     */
    public ScannedTag(Tag tag, Bot bot, long when) {
        super(tag.getEpc(), tag.getLastReadTimestamp(), tag.getResponseTime(), tag.getFirstRead(),
                tag.getAntenna(), tag.getLastSent(), tag.getResponse());
        this.bot = bot;
        this.when = when;
    }

    public Bot getBot() {
        return bot;
    }

    public void setBot(Bot bot) {
        this.bot = bot;
    }

    public long getWhen() {
        return when;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    public JSONObject getPalletFromCache() {
        return palletFromCache;
    }

    public void setPalletFromCache(JSONObject palletFromCache) {
        this.palletFromCache = palletFromCache;
    }
}
