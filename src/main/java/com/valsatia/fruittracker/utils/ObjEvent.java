/*
 * Holds an event's id, date, type and selected flag. Its locked state is not stored; it is worked
 * out from its areas each time it is asked for.
 */
package com.valsatia.fruittracker.utils;

import java.util.ArrayList;

/**
 * An event offered as an input, with its areas. The event is locked when any of its areas is.
 */
public class ObjEvent {

    private String eventId;
    private String date;
    private String type;
    private ArrayList<ObjArea> areas;
    private boolean selected;

    public ObjEvent(String eventId, String date, String type, ArrayList<ObjArea> areas, boolean selected) {
        this.eventId = eventId;
        this.date = date;
        this.type = type;
        this.areas = areas;
        this.selected = selected;
    }

    public String getEventId() {
        return eventId;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Stops at the first locked area. An event with an empty area list counts as unlocked. The
     * areas list given to the constructor must not be null, or this loop throws.
     */
    public boolean isLocked() {
        for (ObjArea area : areas) {
            if (area.isLocked()) {
                return true;
            }
        }
        return false;
    }
}
