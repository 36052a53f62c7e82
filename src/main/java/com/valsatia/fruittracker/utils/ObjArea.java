/*
 * Holds one area's ids, name, tracking code, location and amount as strings, plus a selected flag
 * and a locked flag. Of these, isLocked reads only the locked flag, and ObjEvent uses it to decide
 * whether the whole event is locked.
 */
package com.valsatia.fruittracker.utils;

/**
 * One area of an input event: where an amount of produce from the event sits.
 */
public class ObjArea {

    private String eventId;
    private String areaId;
    private String name;
    private String trackingCode;
    private String location;
    private String amount;
    private boolean selected;
    private boolean locked;

    public ObjArea(String eventId, String areaId, String name, String trackingCode, String location,
                   String amount, boolean selected, boolean locked) {
        this.eventId = eventId;
        this.areaId = areaId;
        this.name = name;
        this.trackingCode = trackingCode;
        this.location = location;
        this.amount = amount;
        this.selected = selected;
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
