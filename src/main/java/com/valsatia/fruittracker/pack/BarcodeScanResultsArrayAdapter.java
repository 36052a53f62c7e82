/*
 * Renders each barcode scan result as a row in the list dialog built by BarcodeScanResultList.
 * Each row shows a label for the event type and a volume summary whose wording depends on that
 * type.
 */
package com.valsatia.fruittracker.pack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import java.util.List;

public class BarcodeScanResultsArrayAdapter extends ArrayAdapter<BarcodeScanResultObject> {

    /**
     * This is the same list handed to the superclass, so getView and the caller's adapter.getItem
     * read the same record at each position.
     */
    private List<BarcodeScanResultObject> objects;

    //Constructor
    public BarcodeScanResultsArrayAdapter(Context context, int textViewResourceId, List<BarcodeScanResultObject> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the ListView offers one, and the cell layout is inflated
        // only otherwise. Inflating with a null parent means the root's layout parameters from XML
        // are not applied.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.scan_result_list_cell_layout, null);
        }
        BarcodeScanResultObject p = objects.get(position);
        if (p != null) {
            TextView eventType = (TextView) v.findViewById(R.id.SREventType);
            TextView eventInfo = (TextView) v.findViewById(R.id.SREventInfo);
            // Harvest, storage and receiving rows show remaining against total volume:
            // volumeAvailable "3", volumeAmount "10" and units "box" give "3 of 10 box(s)
            // available." Shipment and packing rows show only the total. Any other event type sets
            // neither TextView.
            if(p.getEventType().equals("harvest")){
                eventType.setText("Harvest Event");
                eventInfo.setText(p.getVolumeAvailable() + " of " + p.getVolumeAmount() + " " + p.getUnits() + "(s) available.");
            } else if(p.getEventType().equals("storage")){
                eventType.setText("Storage Event");
                eventInfo.setText(p.getVolumeAvailable() + " of " + p.getVolumeAmount() + " " + p.getUnits() + "(s) available.");
            } else if(p.getEventType().equals("shipment")){
                eventType.setText("Shipment Event");
                eventInfo.setText(p.getVolumeAmount() + " " + p.getUnits() + "(s) shipped.");
            } else if(p.getEventType().equals("packing")){
                eventType.setText("Packing Event");
                eventInfo.setText(p.getVolumeAmount() + " " + p.getUnits() + "(s) packed.");
            } else if (p.getEventType().equals("incoming_shipment") || p.getEventType().equals("receiving")) {
                eventType.setText("Receiving Event");
                eventInfo.setText(p.getVolumeAvailable() + " of " + p.getVolumeAmount() + " " + p.getUnits() + "(s) available.");
            }
        }
        return v;
    }
}
