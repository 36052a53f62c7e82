package com.valsatia.fruittracker;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter over SpinnerListItems. The row layout's root must be a TextView; it shows the
 * item's label.
 */
public class SpinAdapter extends ArrayAdapter<SpinnerListItem> {

    private ArrayList<SpinnerListItem> values;

    public SpinAdapter(Context context, int textViewResourceId, ArrayList<SpinnerListItem> values) {
        super(context, textViewResourceId, values);
        this.values = values;
    }

    /**
     * Returns the first item with this id, or null when none has it.
     */
    public SpinnerListItem getItemWithID(String id) {
        for (SpinnerListItem item : values) {
            if (item.getId() != null && item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
