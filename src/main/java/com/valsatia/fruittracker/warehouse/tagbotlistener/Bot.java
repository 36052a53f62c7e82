package com.valsatia.fruittracker.warehouse.tagbotlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tagbot as its latest UDP report describes it: the MAC address TagBroadcastProcessor finds it
 * by, its name, its last ping, the tags it read, and the tags already beeped for it with their
 * beep time (epoch seconds). Equality is identity, as bots key the processor's maps.
 */
public class Bot {
    private String macAddress;
    private String name;
    private long lastPing;
    private List<Tag> tags = new ArrayList<>();
    private Map<Tag, Long> beepedTags = new HashMap<>();

    public Bot(String macAddress, String name, long lastPing) {
        this.macAddress = macAddress;
        this.name = name;
        this.lastPing = lastPing;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastPing(long lastPing) {
        this.lastPing = lastPing;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * The live map: the processor adds beeps to it and prunes it in place.
     */
    public Map<Tag, Long> getBeepedTags() {
        return beepedTags;
    }
}
