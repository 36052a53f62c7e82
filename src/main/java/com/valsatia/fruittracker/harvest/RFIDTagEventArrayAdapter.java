/*
 * Renders each event object in the list as one row, using a cell layout with four text views:
 * event type, tag state, added and updated dates, and tracking code. The adapter keeps its own
 * reference to the list it passes to the base class, and getView reads rows by position from that
 * reference. A row view handed back for reuse is refilled in place rather than inflated again.
 */
package com.valsatia.fruittracker.harvest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

// Extension of ArrayAdapter specifically written for RFIDTagEventObjects.
public class RFIDTagEventArrayAdapter extends ArrayAdapter<RFIDTagEventObject> {

    /**
     * getView reads rows from this list, while the base class counts rows from the list given to
     * super, so both must be the same list.
     */
    private List<RFIDTagEventObject> objects;

    @SuppressWarnings("unchecked")
    public RFIDTagEventArrayAdapter(Context context, int textViewResourceId, List<RFIDTagEventObject> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
    }

    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A new row is inflated only when no recycled view is supplied, and it is inflated without
        // a parent.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rfidtag_event_list_cell_layout, null);

        }

        RFIDTagEventObject p = objects.get(position);

        // A null entry skips all filling, and the view is returned as it is.
        if (p != null) {
            TextView eventType = (TextView) v.findViewById(R.id.event_type);
            TextView rfidStateLabel = (TextView) v.findViewById(R.id.rfid_state_label);
            TextView addedUpdated = (TextView) v.findViewById(R.id.added_updated);
            TextView trackingCode = (TextView) v.findViewById(R.id.tracking_code);

            eventType.setText("Event Type: " + p.getEventType());
            // Only the exact state "Ready" gets the " (Earmarked)" suffix. A null state throws
            // here, because equals is called on it.
            rfidStateLabel.setText("Tag State: " + p.getRfidState() +
                    (p.getRfidState().equals("Ready") ? " (Earmarked)" : ""));

            // Dates arrive as strings of whole seconds since the epoch and are scaled to
            // milliseconds. For example, "1000" becomes 1000000 ms. A null or non-numeric string
            // throws NumberFormatException.
            java.sql.Timestamp dateAddedTimestamp = new java.sql.Timestamp(Long.parseLong(p.getDateAdded()) * 1000);
            java.sql.Timestamp dateUpdatedTimestamp = new java.sql.Timestamp(Long.parseLong(p.getDateUpdated()) * 1000);

            // The pattern gives a two-digit day, a short month name and a four-digit year, using
            // the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

            String formattedAddedDate = sdf.format(dateAddedTimestamp.getTime());
            String formattedUpdatedDate = sdf.format(dateUpdatedTimestamp.getTime());

            addedUpdated.setText("Added: " + formattedAddedDate + ". Updated: " + formattedUpdatedDate);
            // A null or empty tracking code is shown as "N/A".
            trackingCode.setText(p.getTrackingCode() != null && !p.getTrackingCode().equals("") ?
                    p.getTrackingCode() : "N/A");

        }

        return v;

    }
}
