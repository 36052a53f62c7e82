package com.valsatia.fruittracker.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter that inflates one row layout and lets the caller fill it through an
 * AdapterViewInterface, for lists and spinners alike.
 */
public class GenericArrayAdapter<T> extends ArrayAdapter<T> {

    private List<T> objects;
    private int layoutResId;
    private AdapterViewInterface getViewInterface;

    public GenericArrayAdapter(Context context, int layoutResId, List<T> objects, AdapterViewInterface getViewInterface) {
        super(context, layoutResId, objects);
        this.objects = objects;
        this.layoutResId = layoutResId;
        this.getViewInterface = getViewInterface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        return getViewInterface.getView(v, getItem(position));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Count and items follow the list last given to the constructor or to swapItems.
     */
    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    public List<T> getObjects() {
        return objects;
    }

    /**
     * Shows another list in place of the current one; neither list is changed.
     */
    public void swapItems(List<T> objects) {
        this.objects = objects;
        notifyDataSetChanged();
    }
}
