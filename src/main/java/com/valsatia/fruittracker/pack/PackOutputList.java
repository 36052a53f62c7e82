/*
 * Fetches the outputs of one packing event from the server and shows them as a single list, with
 * no load-more paging and no empty-results screen. setUp reads the event id from the launching
 * intent and builds the request URL and the adapter. Tapping a row whose type is "pallet" opens
 * EditPalletForm for that pallet, and the menu's refresh item reloads the list.
 */
package com.valsatia.fruittracker.pack;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;

/**
 * Class for displaying list of outputs for a specific packing event
 *
 */
public class PackOutputList extends FTListActivity<PackOutputObject> {
	private String packEventId;

	public PackOutputList() {
		this.setType(PackOutputObject.class);
	}

	@Override
	protected void setUp() {
		// A missing extra reads as 0, so the request would then ask for event_id=0; the id is kept
		// as a string because it goes into the URL and the pallet form's extras.
		packEventId = String.valueOf(getIntent().getIntExtra("com.valsatia.fruittracker.PACK", 0));
		this.setUrl("/croptracker/packing/action/getPalletOutputList?event_id=" + packEventId);
		this.setShowNoResultsScreen(false);
		this.setHasLoadMore(false);
		this.setLoadingMsg("Fetching packing outputs...");
		this.setAdapter(new PackOutputArrayAdapter(getxContext(), R.layout.pack_output_list_cell_layout, getItemList(),
				packEventId));

	}

	@Override
	protected AdapterView.OnItemClickListener onListItemClick() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// Only rows whose type is exactly "pallet" open a form, and taps on any other row
				// do nothing; calling equals on the literal keeps a null type from throwing.
				if ("pallet".equals(((PackOutputObject) getAdapter().getItem(position)).getType())) {
					Intent i = new Intent(getxContext(), EditPalletForm.class);
					i.putExtra("EXTRA_PRODUCT", ((PackOutputObject) getAdapter().getItem(position)).getProductId());
					i.putExtra("EXTRA_PALLET", ((PackOutputObject) getAdapter().getItem(position)).getPalletId());
					i.putExtra("EXTRA_SHOW_PRODUCT_SELECT", false);
					i.putExtra("com.valsatia.fruittracker.PACK", packEventId);
					startActivity(i);
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pack_list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.pack_refresh:
				refresh(false);
				break;
			default:
				break;
		}
		// The selection is still passed to the superclass, so its default handling runs after a
		// refresh as well.
		return super.onOptionsItemSelected(item);
	}

}
