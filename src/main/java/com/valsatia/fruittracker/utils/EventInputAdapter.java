/*
 * List adapter that shows ObjEvent rows as a title plus a checkbox and keeps each event's selected
 * flag in step with its checkbox. getView binds rows through a ViewHolder kept in the view's tag
 * and tags each checkbox with its event id. The adapter is itself the checkbox listener, and
 * onCheckedChanged uses that tag to find the matching events. loadReturnList then collects the
 * events whose flag is set.
 */
package com.valsatia.fruittracker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

public class EventInputAdapter extends ArrayAdapter<ObjEvent> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Same list that is given to the superclass; getCount, getView and both selection methods read
     * it, and null entries are handled in each.
     */
    private ArrayList<ObjEvent> objects;

    public EventInputAdapter(Context context, int resourceId, ArrayList<ObjEvent> objects) {
        super(context, resourceId, objects);
        this.objects = objects;
    }

    @SuppressLint("InflateParams")
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.event_input_list_cell_layout, null);

            // The holder is created only when a row is inflated, so a recycled view always already
            // carries one in its tag.
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.ES_Title);
            holder.selected = (CheckBox) v.findViewById(R.id.ES_checkbox);
            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();

        ObjEvent h = objects.get(position);
        // The listener must be removed before the checkbox is reset. Otherwise setChecked on a
        // recycled row would fire onCheckedChanged with the tag of the event previously shown
        // there, changing that event's flag.
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(false);
        holder.title.setText("");

        // For a null entry the row stays blank and unchecked, with no listener attached.
        if (h != null) {
            //populate row
            holder.title.setText(h.getDate() + ", " + h.getType());
            holder.selected.setChecked(h.isSelected());
            holder.selected.setEnabled(!h.isLocked());
            // This tag is how onCheckedChanged maps a click back to its event; it is compared
            // through String.valueOf against getEventId().
            holder.selected.setTag(h.getEventId());
            holder.selected.setOnCheckedChangeListener(this);
        }
        return v;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Scans the whole list on each click and updates every non-null event whose id matches, so
        // events sharing an id end up with the same selected state.
        for (ObjEvent item : objects)
            if (item != null && item.getEventId().equals(String.valueOf(buttonView.getTag())))
                item.setSelected(isChecked);
    }


    static class ViewHolder {
        TextView title;
        CheckBox selected;
    }

    /**
     * Null entries are counted, so each one gets a blank row.
     */
    public int getCount() {
        return objects.size();
    }


    /**
     * Returns a new list holding the same event objects as the adapter, limited to the non-null
     * ones marked selected.
     */
    public ArrayList<ObjEvent> loadReturnList() {
        ArrayList<ObjEvent> returnList = new ArrayList<>();
        for (ObjEvent obj : objects)
            if (obj != null && obj.isSelected())
                returnList.add(obj);
        return returnList;
    }
}
