/*
 * List screen for packing events, built on FTListActivity. The constructor sets the item type, and
 * setUp sets the endpoint, the loading message, load-more paging and an adapter bound to the
 * shared item list. getPlaceholderItem returns an item with id "-1" whose date is a prompt.
 * Tapping that item opens PackEventWizard with no extra, while tapping a real event passes its
 * numeric id. The refresh menu item reloads the list.
 */
package com.valsatia.fruittracker.pack;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;

public class PackEventList extends FTListActivity<PackEventObject> {

	public PackEventList(){
		this.setType(PackEventObject.class);
	}

	@Override
	protected void setUp(){
		this.setUrl("/croptracker/packing/action/getPackingEvents");
		this.setShowNoResultsScreen(false);
		this.setLoadingMsg("Fetching packing events...");
		this.setHasLoadMore(true);
		// The adapter is given getItemList() itself, so items loaded into that list appear in the
		// rows without being copied.
		this.setAdapter(new PackEventArrayAdapter(getxContext(), R.layout.pack_events_list_cell_layout, getItemList()));
	}

	@Override
	protected AdapterView.OnItemClickListener onListItemClick() {
		return (new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			// Uses the same prompt string as the adapter to spot the placeholder, so the two
			// checks and getPlaceholderItem must stay in step.
			if(!((PackEventObject) getAdapter().getItem(position)).getDate().equals("Tap to create a new packing event...")){
			int packEventId = Integer.parseInt(((PackEventObject) getAdapter().getItem(position)).getEventId());

				//open editing window with pack event
				Intent intent = new Intent(getxContext(), PackEventWizard.class);
				intent.putExtra("com.valsatia.fruittracker.PACK", packEventId);
				startActivity(intent);
				}else{
					// With no extra, the wizard's getIntExtra falls back to 0, which it treats as
					// a new event.
					Intent intent = new Intent(getxContext(), PackEventWizard.class);
					startActivity(intent);
				}
				
			}
		});
	}

	@Override
	protected PackEventObject getPlaceholderItem() {
		// The date field holds the prompt text; the "-1" id is never parsed, because both the
		// click handler and the adapter check the prompt first.
		return new PackEventObject("-1","Tap to create a new packing event...");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pack_list_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.pack_refresh:
			refresh(false);
			break;
		default:
			break;
		}
		// After a refresh, the item is still passed to super, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
}
