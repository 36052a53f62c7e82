/*
 * Lets ArrayAdapter inflate or reuse each row, then overwrites the row's text with getDisplayName.
 * This is done for both the closed spinner view and the drop-down rows.
 */
package com.valsatia.fruittracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valsatia.fruittracker.harvest.PrinterResultObject;

import java.util.ArrayList;

/**
 * Spinner and dialog-list adapter over cloud printers, showing each printer's display name. The
 * row layout's root must be a TextView.
 */
public class PrinterSpinnerAdapter extends ArrayAdapter<PrinterResultObject> {

    public PrinterSpinnerAdapter(Context context, int textViewResourceId, ArrayList<PrinterResultObject> printers) {
        super(context, textViewResourceId, printers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter fills the TextView from the item's toString first; the next line replaces
        // that, so PrinterResultObject's toString doesn't matter here.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setText(getItem(position).getDisplayName());
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setText(getItem(position).getDisplayName());
        return v;
    }
}
