package com.valsatia.fruittracker.harvest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import java.util.List;

/**
 * Each row's checkbox writes straight into its RFIDScanTagObject's selected flag.
 */
public class RFIDArrayAdapter extends ArrayAdapter<RFIDScanTagObject> implements CompoundButton.OnCheckedChangeListener{

	private List<RFIDScanTagObject> objects;

	public RFIDArrayAdapter(Context context, int textViewResourceId, java.util.List<RFIDScanTagObject> objects) {
		super(context, textViewResourceId, objects);
		// Keeps the same list given to the superclass, so selection changes and getCount see the
		// caller's list.
		this.objects = objects;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.rfid_scanner_cell_layout, null);

			// Visibility is chosen only when a row is inflated. Recycled rows keep what they were
			// inflated with.
			if(RFIDTagSelector.checkingStatus)
				((CheckBox) v.findViewById(R.id.selectedCheckBox)).setVisibility(CheckBox.GONE);
			else
				((CheckBox) v.findViewById(R.id.selectedCheckBox)).setVisibility(CheckBox.VISIBLE);

			holder = new ViewHolder();

			holder.name = (TextView) v.findViewById(R.id.rfid_name);
			holder.detail = (TextView) v.findViewById(R.id.rfid_detail);
			holder.selected = (CheckBox) v.findViewById(R.id.selectedCheckBox);

			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		RFIDScanTagObject p = objects.get(position);

		// The listener is detached before resetting the box. Otherwise setChecked on a recycled
		// row would fire onCheckedChanged and write into the item the row showed before.
		holder.selected.setOnCheckedChangeListener(null);
		// A row whose item is null shows unchecked instead of the recycled row's old state.
		holder.selected.setChecked(false);
		if (p != null) {
			holder.name.setText(p.getOrgRfidtagLabel());
			holder.detail.setText(p.getRfidtagState());
			holder.selected.setChecked(p.getSelected());

			// Only valid tags get the id tag and listener. Invalid rows are disabled and, with the
			// listener cleared above, never change selection.
			if(RFIDTagSelector.isValid(p)){
				holder.selected.setEnabled(true);
				holder.selected.setTag(p.getOrgRfidtagId());
				holder.selected.setOnCheckedChangeListener(this);
			}else{
				holder.selected.setEnabled(false);
			}
		}

		return v;

	}

	/**
	 * Check if an object is currently selected
	 * @param tagId Id of the object we want to check the status of
	 * @return Boolean Whether or not the object is currently selected
	 * */
	public boolean isChecked(int tagId){
		// Ids are stored as strings, so the int is converted before comparing. The first match
		// decides.
		for(RFIDScanTagObject item : objects){
			if(item.getOrgRfidtagId().equals(String.valueOf(tagId)))
				return item.getSelected();
		}
		return false;
	}

	/**
	 * Set an objects current selection value
	 * @param tagId Id of the object to modify
	 * @param isChecked New value of the check box
	 * */
	public void setChecked(int tagId, boolean isChecked){
		for(RFIDScanTagObject item : objects){
			// Every item with a matching id is updated, including duplicates.
			if(item.getOrgRfidtagId().equals(String.valueOf(tagId)))
				item.setSelected(isChecked);
		}
	}

	/**
	 * Toggle the selection value of an object
	 * @param tagId Id of the object to modify
	 * */
	public void toggle(int tagId){
		setChecked(tagId, !isChecked(tagId));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		for(RFIDScanTagObject item : objects){
			// The tag is the id set in getView, so only rows bound to a valid tag reach here.
			if(item.getOrgRfidtagId().equals(String.valueOf(buttonView.getTag())))
				item.setSelected(isChecked);
		}
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	static class ViewHolder {
		TextView name;
		TextView detail;
		CheckBox selected;
	}
}
