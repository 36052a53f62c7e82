/*
 * Wizard page that lists the output pallets of a repacking event. onCreate seeds the adapter from
 * the wizard event's "output_pallets" array. onCreateView wires three actions: an add button that
 * opens the pallet-creation form, a row tap that opens the edit form, and a swipe Delete that asks
 * for confirmation and then calls the server. After a delete, or after either form returns OK, the
 * adapter's list is cleared and refilled from the server's reply inside the parse callback.
 * refresh() then runs in loadIntoUI to redraw the list and switch between the placeholder and the
 * list.
 */
package com.valsatia.fruittracker.repacking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.pack.EditPalletForm;
import com.valsatia.fruittracker.palletmanagement.CreatePalletForm;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepackingOutputPallets extends FTWizardPage {

	private static final String TAG = "RepackingOutput";
	private TextView placeholder;
	private Button addPalletsButton;
	private SwipeMenuListView outputPalletList;
	/**
	 * Created once in onCreate; its pallet list is the single store that the view handlers read by
	 * position and the network callbacks clear and refill.
	 */
	private RepackingOutputPalletAdapter outputPalletListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<JSONObject> outputPallets = new ArrayList<JSONObject>();
		try {
			// Assumes the hosting wizard is a RecordRepackingEvent. A missing "output_pallets" key
			// or any other failure is swallowed, so the page starts with the empty list and shows
			// the placeholder.
			JSONArray eventPallets = ((RecordRepackingEvent) getWizard()).event.getJSONArray("output_pallets");
			outputPallets = Utils.jsonArrayToArrayList(eventPallets);
		} catch (Exception e) {
			//we cannot get the output list, we already have a new list initialized.
		}
		// Built in onCreate so it already exists when onCreateView attaches it to the list view.
		outputPalletListAdapter = new RepackingOutputPalletAdapter(getContext(), outputPallets);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.repacking_output_pallets, container, false);
		placeholder = (TextView) view.findViewById(R.id.placeholderView);
		addPalletsButton = (Button) view.findViewById(R.id.addPalletsButton);
		outputPalletList = (SwipeMenuListView) view.findViewById(R.id.outputPalletList);

		addPalletsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//launch createPallet wizard.
				RepackingDetails detailsPage = (RepackingDetails) getWizard().getPage(0);
				Intent i = new Intent(getContext(), CreatePalletForm.class);
				i.putExtra("EXTRA_EVENT_ID", getWizard().getEventId());
				i.putExtra("EXTRA_LOCATION_ID", Utils.getSelectedSpinnerItemId(detailsPage.location));
				// Request code REPACK_REQUEST_PALLET_CREATE is matched in onActivityResult. Change both together.
				startActivityForResult(i, Utils.REPACK_REQUEST_PALLET_CREATE);
			}
		});
		outputPalletList.setAdapter(outputPalletListAdapter);
		outputPalletList.setMenuCreator(menuCreator());
		outputPalletList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The swipe position indexes the adapter's list directly; the row is captured as
				// final so the dialog callback deletes the pallet that was swiped even if the list
				// changes later.
				final JSONObject pallet = outputPalletListAdapter.getPalletList().get(position);
				Utils.showSimpleDialog(getContext(), "Delete Pallet", "WARNING. You are about to delete pallet " + Utils.getJsonSafe(pallet, "pallet_tag")
						+ ". This will permanently remove all history of this pallet from your account.", "Delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePallet(pallet);
					}
				});
				return false;
			}
		});
		outputPalletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//click handler for editing an output pallet.
				final JSONObject pallet = outputPalletListAdapter.getPalletList().get(position);

				// Request code REQUEST_PALLET_EDIT is matched in onActivityResult together with REPACK_REQUEST_PALLET_CREATE.
				startActivityForResult(new Intent(getContext(), EditPalletForm.class).
						putExtra("EXTRA_PALLET", Utils.getJsonSafe(pallet, "pallet_id")).
						putExtra("EXTRA_PRODUCT", Utils.getJsonSafe(pallet, "product_id")).
						putExtra("com.valsatia.fruittracker.PACK", Utils.getJsonSafe(pallet, "event_id")), Utils.REQUEST_PALLET_EDIT);
			}
		});
		// Runs on every view creation so placeholder and list visibility match the list loaded in
		// onCreate.
		refresh();
		return view;
	}

	private SwipeMenuCreator menuCreator() {
		return new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Only this one Delete item is added per row, so the menu index passed to the
				// click listener is always 0 and is not checked.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F44336")));
				deleteItem.setWidth(200);
				deleteItem.setIcon(R.drawable.ic_delete_white_24dp);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitle("Delete");
				deleteItem.setTitleSize(14);
				menu.addMenuItem(deleteItem);
			}
		};
	}



	private void refresh() {
		// Notifies first so the rows redraw, then shows exactly one of the two views: an empty
		// list hides the list view and shows the placeholder.
		outputPalletListAdapter.notifyDataSetChanged();
		if(outputPalletListAdapter.getPalletList().isEmpty()){
			placeholder.setVisibility(View.VISIBLE);
			outputPalletList.setVisibility(View.GONE);
		}else{
			placeholder.setVisibility(View.GONE);
			outputPalletList.setVisibility(View.VISIBLE);
		}
	}

	private void deletePallet(JSONObject pallet) {
		getWizard().showProgressDialog("Deleting pallet...", "Please wait...");
		// The server replies with a JSON object. On "status" equal to "success" its
		// "output_pallets" array replaces the local list, so the deleted row disappears without a
		// second request. Any other reply, including one with no status, is marked as a failure
		// carrying the raw response.
		NetworkTask deletePallet = new NetworkTask(getContext(), "/croptracker/repacking/action/deletePallet", new AsyncInterface() {
			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONObject resultObj = new JSONObject(resultString);
					if (resultObj.has("status") && resultObj.getString("status").equals("success")) {
						// The list is cleared and refilled in place rather than swapped, so the
						// adapter keeps the same list object.
						outputPalletListAdapter.getPalletList().clear();
						outputPalletListAdapter.getPalletList().addAll(Utils.jsonArrayToArrayList(resultObj.getJSONArray("output_pallets")));
					} else {
						resultSuccess.setSuccess(false);
						resultSuccess.setErrorMsg("Unable to delete pallet. Response from server: " + resultString);
					}
				} catch (Exception e) {
					getWizard().getApp().sendErrorMessage(getContext(), e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				// Redraws and closes the progress dialog whatever the outcome; the error dialog
				// appears only when the delete failed.
				refresh();
				getWizard().dismissProgressDialog();
				if (!resultSuccess.isSuccess()) {
					Utils.showErrorMessage(getContext(), "Error deleting pallet", resultSuccess.getErrorMsg(), false);
				}
			}
		});
		// The row's pallet_id and the wizard's event id together identify the pallet to delete.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pallet_id", Utils.getJsonSafe(pallet, "pallet_id"));
		params.put("event_id", getWizard().getEventId());
		deletePallet.setNameValuePairs(params);
		deletePallet.execute((Void) null);
	}

	private void getOutputList() {
		getWizard().showProgressDialog("Refreshing output pallets...", "Please wait...");
		// The event id travels in the query string, and the reply is parsed as a bare JSON array,
		// unlike the wrapped object returned by delete. A parse failure is reported and flagged,
		// but loadIntoUI only redraws and shows no error.
		final NetworkTask getOutputList = new NetworkTask(getContext(), "/croptracker/repacking/action/getOutputPallets?event_id=" + getWizard().getEventId(), new AsyncInterface() {
			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONArray outputPallets = new JSONArray(resultString);
					outputPalletListAdapter.getPalletList().clear();
					outputPalletListAdapter.getPalletList().addAll(Utils.jsonArrayToArrayList(outputPallets));
				} catch (Exception e) {
					getWizard().getApp().sendErrorMessage(getContext(), e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				refresh();
				getWizard().dismissProgressDialog();
			}
		});
		getOutputList.execute((Void) null);
	}

	@Override
	public JSONObject getData() {
		// Returns null, so the page adds nothing to the wizard's data; its changes reach the
		// server through the create and edit forms and the delete call.
		return null;
	}

	@Override
	public boolean validate() {
		// Always valid, so the wizard can move past this page even with no output pallets.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; an OK from either form triggers a full reload
		// from the server.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Utils.REPACK_REQUEST_PALLET_CREATE || requestCode == Utils.REQUEST_PALLET_EDIT) {
				//a pallet was created or edited.
				getOutputList();
			}
		}
	}

}
