/*
 * Screen for creating or editing a field pack event. It loads the form data from the server, lets
 * the user set the pack date, lot, products with a wax lot row per product, farm blocks,
 * responsible person and notes, and posts them back. onCreate binds the views, defaults the date,
 * wires the buttons and runs a NetworkTask. That task's parseResults fills the fields, and its
 * loadIntoUI pushes them into the widgets. The wax lot table follows the product selection, and
 * buildWaxLotList reads it back at save time. Block choice goes through FarmNodeSelector and
 * returns in onActivityResult, and a successful save opens FieldPackPalletList with the event id.
 */
package com.valsatia.fruittracker.fieldpack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FarmNodeObject;
import com.valsatia.fruittracker.utils.FarmNodeSelector;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldPackRecordEvent extends AppCompatActivity
{
	/**
	 * Activity reference captured by the anonymous listeners and network callbacks, which cannot
	 * use a bare this.
	 */
	private Context context = this;
	private FruitTrackerApp app;
	private ProgressDialog progressDialog;
	
	/**
	 * Null, empty or "0" marks a new event; the check appears in both the title and the save URL.
	 * After a successful save it is replaced by the server's event_id.
	 */
	private String eventId;
	/**
	 * Starts as an empty object so that every event.has(...) check in loadIntoUI is simply false
	 * when the response carries no "event".
	 */
	private JSONObject event = new JSONObject();
	/**
	 * Wax lot prefilled into the row added when the user newly selects a product; stays empty if
	 * the server sends none.
	 */
	private String previousWaxLot = "";
	
	private Button mPackDate;
	private EditText mLotNumber;
	private MultiSelectSpinner<SpinnerListItem> mSelectProducts;
	private Button mSelectFarmNodes;
	private LinearLayout mWaxLotTable;
	private SearchableSpinner mResponsiblePerson;
	private CheckBox mAssessedSite;
	private EditText mComments;
	private EditText mNotes;
	private Button mCancelButton;
	private Button mSaveButton;
	
	private ArrayList<SpinnerListItem> aProducts = new ArrayList<>();
	private ArrayList<SpinnerListItem> aResponsiblePeople = new ArrayList<>();
	/**
	 * Full node list handed to FarmNodeSelector; aSelectedFarmNodes is the subset serialized as
	 * aFarmNodeData on save.
	 */
	private ArrayList<FarmNodeObject> aFarmNodesAll = new ArrayList<>();
	private ArrayList<FarmNodeObject> aSelectedFarmNodes = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.field_pack_record_event);
		
		app = (FruitTrackerApp) getApplicationContext();
		
		eventId = getIntent().getStringExtra("com.valsatia.fruittracker.FIELD_PACK");
		
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setTitle(TextUtils.isEmpty(eventId) || eventId.equals("0") ? "New Field Pack" : "Edit Field Pack");
		}
		
		mPackDate = (Button) findViewById(R.id.pack_date);
		mLotNumber = (EditText) findViewById(R.id.pack_lot);
		mSelectProducts = (MultiSelectSpinner<SpinnerListItem>) findViewById(R.id.productSpinner);
		mSelectProducts.setItemStrings("product", "products");
		mSelectFarmNodes = (Button) findViewById(R.id.blockSelector);
		mWaxLotTable = (LinearLayout) findViewById(R.id.PRE_wax_lot_table);
		mResponsiblePerson = (SearchableSpinner) findViewById(R.id.responsiblePerson);
		mAssessedSite = (CheckBox) findViewById(R.id.responsiblePersonAssessedSite);
		mComments = (EditText) findViewById(R.id.comments);
		mNotes = (EditText) findViewById(R.id.notes);
		mCancelButton = (Button) findViewById(R.id.cancel);
		mSaveButton = (Button) findViewById(R.id.save);
		
		// Default the pack date to today
		mPackDate.setOnClickListener(Utils.datePickerListener(context, mPackDate));
		// Default pack date, formatted as two-digit day, short month name and four-digit year
		// using the device locale; loadIntoUI overwrites it when the event has a pack_date.
		String dateToUse = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
		mPackDate.setText(dateToUse);
		
		setClickHandlers();
		
		// Shown before the load starts; each path through loadIntoUI, including the JSONException
		// catch, dismisses it.
		progressDialog = ProgressDialog.show(context, "Loading field pack data...", "Please wait...", true);
		NetworkTask getPackingEventForm = new NetworkTask(context, "/croptracker/fieldpack/action/getFieldPackEventForm?event_id=" + eventId, new AsyncInterface()
		{
			@Override
			public NetworkResultSuccess parseResults(String resultString)
			{
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try
				{
					JSONObject resultObj = new JSONObject(resultString);
					
					if (resultObj.has("products"))
					{
						aProducts = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("products"), false);
					}
					if (resultObj.has("responsible_people"))
					{
						aResponsiblePeople = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("responsible_people"), true);
					}
					if (resultObj.has("previous_wax_lot"))
					{
						previousWaxLot = resultObj.getString("previous_wax_lot");
					}
					if (resultObj.has("event"))
					{
						event = resultObj.getJSONObject("event");
					}
					
					// Get farm nodes if there are no errors.
					aFarmNodesAll = Utils.getFarmNodes(String.valueOf(app.getCurrentOrgId()));
				}
				catch (Exception e)
				{
					app.sendErrorMessage(context, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				
				return resultSuccess;
			}
			
			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess)
			{
				try
				{
					if (resultSuccess.isSuccess())
					{
						// Any selected_products in the event are passed as the initial selection,
						// otherwise null.
						mSelectProducts.setItems(aProducts, event.has("selected_products") ? Utils.jsonToSpinnerListItemArray(event.getJSONObject("selected_products"), false) : null);
						mSelectProducts.setThreshold(2);
						mSelectProducts.setSelection(0, false);
						mSelectProducts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
							{
								// The id argument is used as a flag. A value of 1 means the
								// product was just selected and adds a wax lot row with
								// previousWaxLot and the cleanliness box checked. A value of 0
								// means it was deselected and removes the row tagged with that
								// item.
								if (id == 1)
								{
									// SELECTED
									addWaxLotItem(mSelectProducts.getItemAtPosition(position), previousWaxLot, true);
								}
								else if (id == 0)
								{
									// DESELECTED
									removeWaxLotItem(mSelectProducts.getItemAtPosition(position));
								}
							}
							
							@Override
							public void onNothingSelected(AdapterView<?> parent)
							{
							}
						});
						
						Utils.setDataInSpinner(mResponsiblePerson, aResponsiblePeople, context, Utils.getJsonSafe(event, "responsible_person"));
						
						if (event.has("pack_date"))
						{
							mPackDate.setText(event.getString("pack_date"));
						}
						if (event.has("pack_lot"))
						{
							mLotNumber.setText(event.getString("pack_lot"));
						}
						if (event.has("assessed_site"))
						{
							// Only the string "1" checks the box; any other value leaves it
							// unchecked, matching the "1"/"0" sent on save.
							mAssessedSite.setChecked(event.getString("assessed_site").equals("1"));
						}
						if (event.has("comments"))
						{
							mComments.setText(event.getString("comments"));
						}
						if (event.has("notes"))
						{
							mNotes.setText(event.getString("notes"));
						}
						// Each stored product is rebuilt as a SpinnerListItem and gets a row with
						// its saved wax lot and cleanliness flag. The rows are added directly
						// here, not through the selection listener. A product missing wax_lot,
						// product_title or packaging_clean throws JSONException and lands in the
						// catch below.
						if (event.has("products"))
						{
							ArrayList<SpinnerListItem> selectedProductList = new ArrayList<>();
							JSONObject products = event.getJSONObject("products");
							Iterator<?> productIds = products.keys();
							while (productIds.hasNext())
							{
								String currentProductId = (String) productIds.next();
								String waxLot = products.getJSONObject(currentProductId).getString("wax_lot");
								String productTitle = products.getJSONObject(currentProductId).getString("product_title");
								boolean checked = products.getJSONObject(currentProductId).getString("packaging_clean").equals("1");
								SpinnerListItem item = new SpinnerListItem(currentProductId, productTitle);
								selectedProductList.add(item);
								addWaxLotItem(item, waxLot, checked);
							}
							
							mSelectProducts.setSelection(selectedProductList);
						}
						// Each selected node id is looked up in aFarmNodesAll by id. A match is
						// marked selected, takes the server's locked flag and is added to
						// aSelectedFarmNodes. Ids with no match in aFarmNodesAll are skipped.
						if (event.has("selected_nodes"))
						{
							JSONObject selectedEventNodes = event.getJSONObject("selected_nodes");
							Iterator<?> farmNodeKeys = selectedEventNodes.keys();
							while (farmNodeKeys.hasNext())
							{
								String currentNodeId = (String) farmNodeKeys.next();
								
								for (FarmNodeObject obj : aFarmNodesAll)
								{
									if (obj.getFarmNodeId().equals(currentNodeId))
									{
										obj.setSelected(true);
										obj.setLocked(selectedEventNodes.getJSONObject(currentNodeId).getBoolean("locked"));
										aSelectedFarmNodes.add(obj);
									}
								}
							}
							
							// Update the display
							mSelectFarmNodes.setText("Tap to select blocks (" + aSelectedFarmNodes.size() + " selected)");
						}
						
						progressDialog.dismiss();
					}
					else
					{
						progressDialog.dismiss();
						Utils.showErrorMessage(context, "Error", "Error retrieving packing information. \nError message: " + resultSuccess.getErrorMsg(), true);
					}
				}
				catch (JSONException e)
				{
					progressDialog.dismiss();
					e.printStackTrace();
					app.sendErrorMessage(context, e);
				}
			}
		});
		getPackingEventForm.execute((Void) null);
	}
	
	/**
	 * Called from onCreate before the load task runs, so the buttons respond even while data is
	 * still loading.
	 */
	private void setClickHandlers()
	{
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mSaveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				progressDialog = ProgressDialog.show(context, "Saving pack event...", "Please wait...", true);
				// The action name is chosen from eventId. For example, "0" or empty gives
				// insertFieldPackEvent, and "42" gives updateFieldPackEvent?event_id=42.
				final NetworkTask savePackingEvent = new NetworkTask(context, "/croptracker/fieldpack/action/" + (TextUtils.isEmpty(eventId) || eventId.equals("0") ? "insert" : "update") + "FieldPackEvent?event_id=" + eventId, new AsyncInterface()
				{
					@Override
					public NetworkResultSuccess parseResults(String resultString)
					{
						NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
						try
						{
							JSONObject resultObj = new JSONObject(resultString);
							
							// Only a status of exactly "success" counts. The returned event_id is
							// kept so the pallet list receives a real id even for a newly inserted
							// event.
							if (resultObj.has("status") && !TextUtils.isEmpty(resultObj.getString("status")) && resultObj.getString("status").equals("success"))
							{
								eventId = resultObj.getString("event_id");
							}
							else
							{
								resultSuccess.setErrorMsg("The server reported an error while trying to save this field pack event.");
								resultSuccess.setSuccess(false);
							}
						}
						catch (Exception e)
						{
							app.sendErrorMessage(context, e);
							e.printStackTrace();
							resultSuccess.setErrorMsg(e.getMessage());
							resultSuccess.setSuccess(false);
						}
						
						return resultSuccess;
					}
					
					@Override
					public void loadIntoUI(NetworkResultSuccess resultSuccess)
					{
						if (resultSuccess.isSuccess())
						{
							progressDialog.dismiss();
							
							Toast.makeText(context, "Field pack event saved successfully", Toast.LENGTH_LONG).show();
							
							// Opens the pallet list for the saved event and finishes this form so
							// Back does not return to it.
							Intent intent = new Intent(context, FieldPackPalletList.class);
							intent.putExtra("com.valsatia.fruittracker.FIELD_PACK", eventId);
							startActivity(intent);
							finish();
						}
						else
						{
							progressDialog.dismiss();
							Utils.showErrorMessage(context, "Error", "Error saving field pack event. \nError message: " + resultSuccess.getErrorMsg(), false);
						}
					}
				});
				
				// List values are sent as Gson JSON strings. products comes from the spinner
				// selection and wax_lots from the table rows, so both are posted separately.
				// assessed_site uses the same "1"/"0" encoding that the load reads.
				HashMap<String, String> nameValuePairs = new HashMap<>();
				nameValuePairs.put("aFarmNodeData", new Gson().toJson(aSelectedFarmNodes));
				nameValuePairs.put("pack_date", mPackDate.getText().toString());
				nameValuePairs.put("pack_lot", mLotNumber.getText().toString());
				nameValuePairs.put("products", new Gson().toJson(mSelectProducts.getSelectedItemsAsArrayList()));
				nameValuePairs.put("wax_lots", new Gson().toJson(buildWaxLotList()));
				nameValuePairs.put("responsible_person", Utils.getSelectedSpinnerItemId(mResponsiblePerson));
				nameValuePairs.put("assessed_site", mAssessedSite.isChecked() ? "1" : "0");
				nameValuePairs.put("comments", mComments.getText().toString());
				nameValuePairs.put("notes", mNotes.getText().toString());
				nameValuePairs.put("usr_id", String.valueOf(app.getUserId()));
				
				// The pairs must be set before execute so they go with the request.
				savePackingEvent.setNameValuePairs(nameValuePairs);
				savePackingEvent.execute((Void) null);
			}
		});
		
		mSelectFarmNodes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The selector opens only when the node list is not empty, which also covers a
				// load that never filled it.
				if (!aFarmNodesAll.isEmpty())
				{
					Intent intent = new Intent(context, FarmNodeSelector.class);
					// The whole list is passed, and the selector returns both the full and
					// selected lists to onActivityResult.
					intent.putExtra("EXTRA_ALL_NODES", aFarmNodesAll);
					// The request code REQUEST_FARM_NODE_LIST must match the check in onActivityResult.
					startActivityForResult(intent, Utils.REQUEST_FARM_NODE_LIST);
				}
				else
				{
					Utils.showErrorMessage(context, "No Blocks", "You do not have any blocks, please visit the website to create some.", false);
				}
			}
		});
	}
	
	/**
	 * Appends one row to mWaxLotTable. The row is tagged with the item so that removeWaxLotItem
	 * can find it and buildWaxLotList can read its product id.
	 */
	private void addWaxLotItem(SpinnerListItem item, String waxLot, boolean checked)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout productRow = (LinearLayout) inflater.inflate(R.layout.product_row, null);
		productRow.setTag(item);
		
		TextView productTitle = (TextView) productRow.findViewById(R.id.product_title);
		CheckBox cleanlinessCheckbox = (CheckBox) productRow.findViewById(R.id.checkedForCleanliness);
		EditText waxlotEditText = (EditText) productRow.findViewById(R.id.waxlot);
		
		productTitle.setText(item.getItem());
		cleanlinessCheckbox.setChecked(checked);
		waxlotEditText.setText(waxLot);
		
		mWaxLotTable.addView(productRow);
	}
	
	/**
	 * Rows are matched by calling equals on each row's tag against the given item.
	 */
	private void removeWaxLotItem(SpinnerListItem item)
	{
		for (int i = 0; i < mWaxLotTable.getChildCount(); i++)
		{
			LinearLayout productRow = (LinearLayout) mWaxLotTable.getChildAt(i);
			
			if (productRow.getTag() != null && productRow.getTag().equals(item))
			{
				mWaxLotTable.removeViewAt(i);
			}
		}
	}
	
	/**
	 * Builds one JSON object per table row, in display order, with product_id, wax_lot and
	 * packaging_clean ("1" or "0"). An empty table gives an empty list.
	 */
	private ArrayList<JSONObject> buildWaxLotList()
	{
		ArrayList<JSONObject> returnList = new ArrayList<>();
		for (int i = 0; i < mWaxLotTable.getChildCount(); i++)
		{
			LinearLayout productRow = (LinearLayout) mWaxLotTable.getChildAt(i);
			
			CheckBox cleanlinessCheckbox = (CheckBox) productRow.findViewById(R.id.checkedForCleanliness);
			EditText waxlotEditText = (EditText) productRow.findViewById(R.id.waxlot);
			// Relies on every child of mWaxLotTable carrying a SpinnerListItem tag, as
			// addWaxLotItem sets.
			String productId = ((SpinnerListItem) productRow.getTag()).getId();
			String waxLot = waxlotEditText.getText().toString();
			String packagingClean = (cleanlinessCheckbox.isChecked() ? "1" : "0");
			
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("product_id", productId);
				obj.put("wax_lot", waxLot);
				obj.put("packaging_clean", packagingClean);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			returnList.add(obj);
		}
		
		return returnList;
	}
	
	/**
	 * Only a RESULT_OK reply to REQUEST_FARM_NODE_LIST is handled, so a cancelled selector leaves
	 * the current selection unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			if (requestCode == Utils.REQUEST_FARM_NODE_LIST)
			{
				aSelectedFarmNodes.clear();
				// Both lists are replaced by the selector's returned lists. The selected and
				// locked flags set there carry into the next selector launch and into the save.
				aSelectedFarmNodes = (ArrayList<FarmNodeObject>) data.getSerializableExtra("EXTRA_SELECTED_NODES");
				aFarmNodesAll = (ArrayList<FarmNodeObject>) data.getSerializableExtra("EXTRA_ALL_NODES");
				
				mSelectFarmNodes.setText("Tap to select blocks (" + aSelectedFarmNodes.size() + " selected)");
			}
		}
	}
}
