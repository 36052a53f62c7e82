package com.valsatia.fruittracker;

import java.io.Serializable;

/**
 * One id/label pair shown in a spinner. Two items are equal when their ids are equal, so an item
 * rebuilt from saved data finds its place in an adapter. The label is what adapters display.
 */
public class SpinnerListItem implements Serializable {

    private String id;
    private String item;

    public SpinnerListItem(String id, String item) {
        this.id = id;
        this.item = item;
    }

    public String getId() {
        return id;
    }

    public String getItem() {
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SpinnerListItem)) return false;
        String otherId = ((SpinnerListItem) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return item;
    }
}
