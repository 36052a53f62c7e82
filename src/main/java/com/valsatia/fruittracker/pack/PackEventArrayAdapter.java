/*
 * Renders each PackEventObject as a row in the packing event list, either as a grey placeholder
 * prompt or as a bold date followed by a pallet summary, notes and comments parsed as HTML. Rows
 * are recycled, so both branches set the typeface, colour, padding and visibility of every view
 * they touch. The options button opens a popup menu whose items open PackEventWizard,
 * PackInputList or PackOutputList with the event id as an extra. The delete item removes the event
 * and then calls refresh on the hosting PackEventList, so the adapter's context must be that
 * activity.
 */
package com.valsatia.fruittracker.pack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;

import java.util.List;

class PackEventArrayAdapter extends ArrayAdapter<PackEventObject> {

	private Context context;
	/**
	 * getView reads rows through this reference instead of getItem, so it relies on ArrayAdapter
	 * keeping the very list that was passed to super.
	 */
	private List<PackEventObject> objects;

	public PackEventArrayAdapter(Context context, int textViewResourceId,
			List<PackEventObject> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objects = objects;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A new row is inflated only when no recycled view is offered; with a null parent, the
		// layout params of the cell's root are not applied.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.pack_events_list_cell_layout, null);
		}
		final PackEventObject p = objects.get(position);
		if (p != null) {
			TextView packLotDate = (TextView) v
					.findViewById(R.id.PEpackLotDate);
			TextView palletSummary = (TextView) v
					.findViewById(R.id.PEPalletSummary);
			TextView comments = (TextView) v
					.findViewById(R.id.PEComments);
			TextView notes = (TextView) v
					.findViewById(R.id.PENotes);
			final Button options = (Button) v.findViewById(R.id.options);

			// The placeholder is recognised only by this exact prompt text, which must match the
			// text PackEventList.getPlaceholderItem supplies; a null date would throw here.
			if(p.getDate().equals("Tap to create a new packing event...")){				
				packLotDate.setTypeface(Typeface.DEFAULT);
				packLotDate.setTextColor(Color.parseColor("#C4C4C4"));
				packLotDate.setText(p.getDate());
				// This padding and the one in the other branch must both be set, or a recycled row
				// keeps the padding of whichever kind it last showed.
				packLotDate.setPadding(15,15,15,15);
				palletSummary.setVisibility(View.GONE);
				comments.setVisibility(View.GONE);
				notes.setVisibility(View.GONE);
				options.setVisibility(View.GONE);
			}else{
				options.setVisibility(View.VISIBLE);

				packLotDate.setTypeface(Typeface.DEFAULT_BOLD);
				packLotDate.setTextColor(Color.parseColor("#000000"));
				packLotDate.setPadding(0,10,0,10);
				// A trailing space is appended to the date.
				packLotDate.setText(p.getDate() + " ");
				// An empty summary still shows a line with the fallback "No pallets." text, while
				// empty notes and comments are hidden instead.
				if(!TextUtils.isEmpty(p.getPalletSummary())){
					palletSummary.setVisibility(View.VISIBLE);
					palletSummary.setText(Html.fromHtml(p.getPalletSummary()));
				}else{
					palletSummary.setVisibility(View.VISIBLE);
					palletSummary.setText(Html.fromHtml("&bull; No pallets."));
				}
				if(!TextUtils.isEmpty(p.getNotes())){
					notes.setVisibility(View.VISIBLE);
					notes.setText(Html.fromHtml(p.getNotes()));
				}else{
					notes.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(p.getComments())){
				comments.setVisibility(View.VISIBLE);
				comments.setText(Html.fromHtml(p.getComments()));
				}else{
					comments.setVisibility(View.GONE);
				}
				// A new listener replaces the old one on each bind, so the captured p is always
				// the item currently shown in this row.
				options.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						PopupMenu popup = new PopupMenu(context, options);
						//inflating the pack event options menu
						popup.getMenuInflater().inflate(R.menu.pack_event_select_menu, popup.getMenu());
						//registering popup with OnMenuItemClickListener  
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {  
							public boolean onMenuItemClick(MenuItem item) {
								// The id is parsed again on every menu click; a non-numeric event
								// id throws NumberFormatException before any item is handled.
								int packEventId = Integer.parseInt(p.getEventId());
								switch (item.getItemId()) {
									case R.id.edit:

										//open editing window with pack event
										Intent intent = new Intent(context, PackEventWizard.class);
										intent.putExtra("com.valsatia.fruittracker.PACK", packEventId);
										context.startActivity(intent);

										break;
									// The refresh callback casts context to PackEventList, so it
									// throws ClassCastException if the adapter was created with
									// any other context.
									case R.id.delete:
										
										//delete pack event, then refresh the list
                                        Utils.deleteEvent(packEventId, context, (FruitTrackerApp) context.getApplicationContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                ((PackEventList)context).refresh(false);
                                            }
                                        });

										break;
									case R.id.input:
										
										//go to pack input list
										Intent intent2 = new Intent(context, PackInputList.class);
										intent2.putExtra("com.valsatia.fruittracker.PACK", packEventId);
										context.startActivity(intent2);

										break;
									case R.id.output:
										
										//go to pack output list
										Intent intent3 = new Intent(context, PackOutputList.class);
										intent3.putExtra("com.valsatia.fruittracker.PACK", packEventId);
										context.startActivity(intent3);

										break;
			
								}
								// Returns true for every item, so the click counts as handled even
								// when the id matches none of the cases.
								return true;
							}
						});
						//displaying the popup  
						popup.show();  
					}
				});
			}
			
		}
		return v;
	}
}
