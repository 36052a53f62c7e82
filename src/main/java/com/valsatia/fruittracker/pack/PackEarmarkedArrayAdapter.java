package com.valsatia.fruittracker.pack;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import java.util.List;

/**
 * Renders earmarked inputs as rows showing tracking code, available volume, farm node and an
 * optional RFID label.
 */
public class PackEarmarkedArrayAdapter extends ArrayAdapter<PackEarmarkedObject> {
	private List<PackEarmarkedObject> objects;
	
	public PackEarmarkedArrayAdapter(Context context, int textViewResourceId, List<PackEarmarkedObject> objects) {
		super(context, textViewResourceId, objects); 
		// getView reads rows from this reference, the same list handed to ArrayAdapter.
		this.objects = objects;
    } 
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// assign the view we are converting to a local variable
		View v = convertView;

		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.pack_earmarked_list_cell_layout, null);
		}

		PackEarmarkedObject p = objects.get(position);

		// A null element leaves the row as it was, which on a recycled view means the previous
		// row's text.
		if (p != null) {
			TextView trackingCode = (TextView) v.findViewById(R.id.PETrackingCode);
			TextView packedAmount = (TextView) v.findViewById(R.id.PEvolumeAvail);
			TextView farmNodeName = (TextView) v.findViewById(R.id.PEfarmNodeName);
			TextView rfidLabel 	  = (TextView) v.findViewById(R.id.PErfidLabel);

			trackingCode.setText(p.getTrackingCode());
			packedAmount.setText(p.getVolumeAvailable() + " " + p.getVolumeUnit() + " " + "Available");
			farmNodeName.setText(p.getFarmNodeName());
			// Visibility is set on both branches because a recycled view may still show the RFID
			// line from another row.
			if(!TextUtils.isEmpty(p.getRfidLabel())) {
				rfidLabel.setVisibility(View.VISIBLE);
				rfidLabel.setText(Html.fromHtml("<b>RFID:</b> " + p.getRfidLabel()));
			}else{
				rfidLabel.setVisibility(View.GONE);
			}
		}

		return v;
	}
}
