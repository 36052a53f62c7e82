/*
 * Two-page wizard that creates or edits a packing event. onCreate reads the event id extra, which
 * is 0 when absent, fetches the form from the server, and stores the products, packing locations,
 * responsible people, previous wax lot and existing event in public fields. The Details and
 * Confirm pages are added only after that response parses successfully. save() flattens all wizard
 * data into string pairs and posts them to an insert or update endpoint. It then opens
 * PackInputList for the event id the server returns and finishes.
 */
package com.valsatia.fruittracker.pack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.widget.Toast;

import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTWizard;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PackEventWizard extends FTWizard{

	public JSONObject event;
	/**
	 * Holds the activity for use inside the anonymous network callbacks, where this would refer to
	 * the callback.
	 */
	private Context c = this;
	private static final String TAG = "PackEventWizard";
	public ArrayList<SpinnerListItem> aProducts;
	public ArrayList<SpinnerListItem> aPackingLocations;
	public ArrayList<SpinnerListItem> aResponsiblePeople;
	/**
	 * Stays empty when the form response has no previous_wax_lot key.
	 */
	public String previousWaxLot = "";

	@Override
	public int getPageCount() {
		// Must match the two addPage calls made in loadIntoUI.
		return 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created before the request, so they remain empty rather than null when the
		// response lacks their keys.
		aProducts = new ArrayList<SpinnerListItem>();
		aPackingLocations = new ArrayList<SpinnerListItem>();
		aResponsiblePeople = new ArrayList<SpinnerListItem>();
		setFarmNodesRequired(false);
		// A missing extra becomes "0", which both the title check here and save() treat as a new
		// event.
		setEventId(String.valueOf(getIntent().getIntExtra("com.valsatia.fruittracker.PACK", 0)));

		//SET TITLE
		ActionBar actionBar = this.getSupportActionBar();
		
		if (actionBar != null) {
			String title = "New Packing Event";
			if(!TextUtils.isEmpty(getEventId())){
				if(!getEventId().equals("0")){
					title = "Edit Packing Event";
				}
			}
			actionBar.setTitle(title);
		}
		
		showProgressDialog("Loading pack data...","Please wait...");
		// The form is requested for the current organisation; for a new event the query carries
		// event_id=0.
		NetworkTask getPackingEventForm = new NetworkTask(c, "/croptracker/packing/action/getPackingEventForm?orgId=" + getApp().getCurrentOrgId() +"&event_id=" + getEventId(), new AsyncInterface(){
			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONObject resultObj = new JSONObject(resultString);

                    if(resultObj.has("products")){
                        aProducts = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("products"), false);
                    }

                    if(resultObj.has("packing_locations")){
                        aPackingLocations = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("packing_locations"), true);
                    }

                    if(resultObj.has("responsible_people")){
                        aResponsiblePeople = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("responsible_people"), true);
                    }

					if(resultObj.has("previous_wax_lot")){
						previousWaxLot = resultObj.getString("previous_wax_lot");
					}

					if(resultObj.has("event")){
					    event = resultObj.getJSONObject("event");
					}
				} catch (Exception e) {
					getApp().sendErrorMessage(c, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}
			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				try{
					if(resultSuccess.isSuccess()){
						// Pages are added only on success; on failure, the wizard shows an error
						// dialog and has no pages.
						addPage(PackStep1.class, "1. Details");
						addPage(PackStep3.class, "2. Confirm");
						triggerFirstPageSelected();
						dismissProgressDialog();
					}else{
						dismissProgressDialog();
						Utils.showErrorMessage(c, "Error", "Error retrieving pack information. \nError message: " + resultSuccess.getErrorMsg(), true);
					}
				}catch(Exception e){
					dismissProgressDialog();
					e.printStackTrace();
					getApp().sendErrorMessage(c, e);
					Utils.showErrorMessage(c, "Error", "Error loading pack information. \nError message: " + e.getMessage(), true);
				}
			}
		});
		getPackingEventForm.execute((Void) null);
	}

	@Override
	public void save() {
		showProgressDialog("Saving pack event...","Please wait...");
		// The endpoint name is chosen here: an id of "0" posts to
		// ".../insertPackingEvent?event_id=0", while an id of "42" posts to
		// ".../updatePackingEvent?event_id=42".
		NetworkTask savePackingEvent = new NetworkTask(c, "/croptracker/packing/action/" + (TextUtils.isEmpty(getEventId()) || getEventId().equals("0") ? "insert" : "update") + "PackingEvent?event_id=" + getEventId(), new AsyncInterface(){
			// Carries the saved event's id from the background parse to the UI callback.
			String eventId;

			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONObject resultObj = new JSONObject(resultString);
					// Only a status of exactly "success" counts; any other or missing status
					// produces the generic server error message.
					if(resultObj.has("status") && !TextUtils.isEmpty(resultObj.getString("status")) && resultObj.getString("status").equals("success")){
					    //Get the event id of the saved pack event
						eventId = resultObj.getString("event_id");
					}else{
						resultSuccess.setErrorMsg("The server reported an error while trying to save this packing event.");
						resultSuccess.setSuccess(false);
					}

				} catch (Exception e) {
					getApp().sendErrorMessage(c, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				if(resultSuccess.isSuccess()){
					// On success, the returned event_id is parsed to an int for the PackInputList
					// extra, and finish() removes the wizard from the back stack.
					dismissProgressDialog();
					Toast.makeText(c,"Pack event saved successfully",Toast.LENGTH_LONG).show();
					//Start new inputs screen
					Intent intent = new Intent(c, PackInputList.class);
					//send event id to new inputs screen
					intent.putExtra("com.valsatia.fruittracker.PACK", Integer.parseInt(eventId));
                    startActivity(intent);
                    finish();
				}else{
					dismissProgressDialog();
					Utils.showErrorMessage(c, "Error", "Error saving packing event. \nError message: " + resultSuccess.getErrorMsg(), false);
				}
			}
		});
		// The request body is assembled after the task is built but before execute, which is the
		// point at which it is sent.
		HashMap <String,String> eventData = new HashMap <String,String>();
		JSONObject wizardData = getWizardData(true, true, true);
		Iterator<?> eventKeys = wizardData.keys();
		while(eventKeys.hasNext()) {
			try {
				String key = (String) eventKeys.next( );
				// Each value is flattened with toString, so nested objects or arrays are sent as
				// JSON text; a key that throws is skipped and the rest are still sent.
				String val = wizardData.get(key).toString();
				eventData.put(key,val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		savePackingEvent.setNameValuePairs(eventData);
		savePackingEvent.execute((Void) null);

	}
}
