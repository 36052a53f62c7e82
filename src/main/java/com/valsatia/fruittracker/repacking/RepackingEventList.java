/*
 * Lists repacking events from the server, keeping each item as the raw JSONObject it arrived as. A
 * placeholder item with event_id "-1" is drawn as a grey "tap to create" row. Tapping that row
 * inserts a blank event on the server and opens the wizard with the returned id, while tapping a
 * real row opens the wizard for that row's id. Each real row has an options button whose popup can
 * delete the event and then refresh the list, and the action bar offers a refresh.
 */
package com.valsatia.fruittracker.repacking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valsatia.fruittracker.FTList;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RepackingEventList extends FTList<JSONObject> {

	@Override
	protected String getUrl() {
		return "/croptracker/repacking/action/getRepackingEvents";
	}

	@Override
	protected String getLoadingMsg() {
		return "Fetching repacking events...";
	}

	@Override
	protected boolean hasLoadMore() {
		return true;
	}

	@Override
	protected AdapterView.OnItemClickListener onListItemClick() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index getItemList directly, and that list includes the placeholder
				// row.
				JSONObject event = getItemList().get(position);
				if(event != null){
					String eventId = Utils.getJsonSafe(event, "event_id");
					// "-1" is the sentinel that getPlaceholderItem sets, so this branch handles
					// the create row.
					if(eventId.equals("-1")){
						insertEvent();
					} else {
						Intent intent = new Intent(getContext(), RecordRepackingEvent.class);
						intent.putExtra("com.valsatia.fruittracker.REPACK", eventId);
						startActivity(intent);
					}
				}
			}
		};
	}

	@Override
	protected Class<JSONObject> getItemType() {
		return JSONObject.class;
	}

	@Override
	protected GenericArrayAdapter getAdapter() {
		return new GenericArrayAdapter(c, R.layout.repacking_event_list_cell_layout, getItemList(), new AdapterViewInterface() {
			@Override
			public View getView(View v, Object object) {
				final JSONObject event = (JSONObject) object;
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView eventID = (TextView) v.findViewById(R.id.event_id);
				TextView dividerBullet = (TextView) v.findViewById(R.id.dividerBullet);
				TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
				final ImageButton options = (ImageButton) v.findViewById(R.id.options);

				String event_id = Utils.getJsonSafe(event, "event_id");
				// Row views are recycled, so each branch resets every property the other one
				// changes (typeface, color, padding and visibilities); dropping any reset would
				// leak styling between the placeholder and real rows.
				if(!TextUtils.isEmpty(event_id) && event_id.equals("-1")){
					title.setTypeface(Typeface.DEFAULT);
					title.setTextColor(Color.parseColor("#C4C4C4"));
					subtitle.setVisibility(View.GONE);
					title.setPadding(10, 8, 10, 10);
					options.setVisibility(View.GONE);
					dividerBullet.setVisibility(View.GONE);
					eventID.setVisibility(View.GONE);

					title.setText("Tap to create new repacking event...");
				} else {

                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setTextColor(Color.parseColor("#000000"));
                    subtitle.setVisibility(View.VISIBLE);
                    title.setPadding(0,0,0,0);
					options.setVisibility(View.VISIBLE);
					dividerBullet.setVisibility(View.VISIBLE);
					eventID.setVisibility(View.VISIBLE);


					title.setText(Utils.getJsonSafe(event, "date"));
					// Shows "N/A" when the event has no id.
					eventID.setText(Utils.getJsonSafe(event, "event_id", "N/A"));
					subtitle.setText(Html.fromHtml(Utils.getJsonSafe(event, "summary")));
                    // Overrides the VISIBLE set above and hides the subtitle when the summary
                    // renders to empty text.
                    subtitle.setVisibility(!TextUtils.isEmpty(subtitle.getText().toString()) ? View.VISIBLE : View.GONE);
                }

				// The listener is replaced on every bind so that a recycled button refers to the
				// event captured for this row.
				options.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//creating a popup menu
						PopupMenu popup = new PopupMenu(getContext(), options);
						//inflating menu from xml resource
						popup.getMenuInflater().inflate(R.menu.delete_bar, popup.getMenu());
						//adding click listener
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								String eventId = Utils.getJsonSafe(event, "event_id");
								switch (item.getItemId()) {
									case R.id.delete:
										// Delete repacking event
										Utils.deleteEvent(Integer.parseInt(eventId), getContext(), (FruitTrackerApp)getContext().getApplicationContext(), new Runnable() {
											@Override
											public void run() {
												((RepackingEventList)getContext()).refresh(false);
											}
										});
										break;
								}
								// Every menu item counts as handled, including ids that no case
								// matches.
								return true;
							}
						});
						//displaying the popup
						popup.show();

					}
				});

				return v;
			}
		});
	}

	@Override
	protected boolean shouldShowNoResultsScreen() {
		// Disables the base no-results screen, which is why the two message getters below return
		// null.
		return false;
	}

	@Override
	protected String getNoResultsMsg() {
		return null;
	}

	@Override
	protected String getNoResultsInstructions() {
		return null;
	}

	@Override
	protected AdapterView.OnItemLongClickListener onLongItemClick() {
		return null;
	}

	@Override
	public JSONObject parseItemFromJSON(JSONObject json) {
		// Items are kept exactly as the server sent them.
		return json;
	}

	@Override
	protected JSONObject getPlaceholderItem() {
		JSONObject object;
		try {
			object = new JSONObject().put("event_id", "-1");
		} catch (JSONException e) {
			e.printStackTrace();
			// If the put fails, the base class placeholder is used, and it will not carry the "-1"
			// sentinel.
			object = super.getPlaceholderItem();
		}

		return object;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.standard_refresh_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the refresh case reports the item as handled; other items defer to the
        // base class.
        boolean retVal = true;

        switch(item.getItemId()){
            case R.id.refresh:
                refresh(false);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

	/**
	 * Creates an empty event on the server by posting "{}" as aEventData, then opens the wizard
	 * for the id that comes back.
	 */
	private void insertEvent(){
		showProgressDialog("Inserting repacking event", "Please wait...");

		NetworkTask insertRepackingEvent = new NetworkTask(getContext(), "/croptracker/repacking/action/insertRepackingEvent", new AsyncInterface() {
			// Written while the response is parsed and read in loadIntoUI; each call to
			// insertEvent builds its own interface, so the value is not shared between inserts.
			String eventId;
			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess result = new NetworkResultSuccess();

				try {
					JSONObject resultObj = new JSONObject(resultString);
					// getString throws when event_id is absent, so a response without it becomes a
					// failure with the JSON error message.
					eventId = resultObj.getString("event_id");
				} catch (Exception e) {
					getApp().sendErrorMessage(getContext(), e);
					e.printStackTrace();
					result.setErrorMsg(e.getMessage());
					result.setSuccess(false);
				}

				return result;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				// Dismissed before branching so the dialog closes on both success and failure.
				dismissProgressDialog();

				if(resultSuccess.isSuccess()){
					Intent intent = new Intent(getContext(), RecordRepackingEvent.class);
					intent.putExtra("com.valsatia.fruittracker.REPACK", eventId);
					startActivity(intent);
				} else {
					Utils.showErrorMessage(c, "Unable to insert repacking event", resultSuccess.getErrorMsg(), false);
				}
			}
		});

		HashMap<String, String> eventData = new HashMap<>();
		eventData.put("aEventData", new JSONObject().toString());
		insertRepackingEvent.setNameValuePairs(eventData);
		insertRepackingEvent.execute((Void)null);
	}
}
