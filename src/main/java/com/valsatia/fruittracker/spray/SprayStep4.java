/*
 * Wizard page that loads and edits a spray event's chemical amounts per block and in total, along
 * with the tank count, PHI/REI intervals, email alert flags, comments and notes. onCreateView
 * binds the views and seeds the checkboxes and text fields from the wizard's event JSON. Each time
 * the page is shown, onPageDisplayed posts the wizard data to the server. parseResults clears the
 * tables and stores the reply in fields, and loadIntoUI then builds the visible rows from those
 * fields. Every chemical row keeps its source JSONObject as its view tag, and getData later writes
 * the edited text back into those objects. onCreateView must run before onPageDisplayed, because
 * the network callbacks use the bound views.
 */
package com.valsatia.fruittracker.spray;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.NoticeView;
import com.valsatia.fruittracker.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SprayStep4 extends FTWizardPage
{
	private static final String TAG = "SprayStep4";
	/**
	 * Decides which cards refreshLayout shows. It starts false, and a reply without "hasChems"
	 * leaves the previous value in place.
	 */
	private boolean hasChems = false;

	// PHI/REI Info
	private JSONArray phiReiInfo;
	private CardView  noChemLayout;
	private CardView  phiReiEmailAlertsLayout;
	private NoticeView phi;
	private CheckBox alertPhiCheckbox;
	private NoticeView rei;
	private CheckBox   alertReiCheckbox;

	// Num tanks
	private CardView numberOfTanksLayout;
	private EditText numberOfTanksEdit;
	private TextView numberOfTanksCalculated;
	private Button            recalcBlockAmounts;
	private ImageButton       recalcBlockAmountsDropdown;

	// Chem amounts that correspond to blocks
	private CardView      perBlockChemAmountsLayout;
	private TableLayout   perBlockChemAmountsTable;
	/**
	 * Keys are farm node ids, each mapping to an array of chemical objects. It is reset to null
	 * before each load, so it stays null when the reply lacks the key.
	 */
	private JSONObject    perBlockChemicalAmounts;

	// Chem amounts that are cumulative of all blocks
	private Button           recalcTotalAmounts;
	private ImageButton      recalcTotalAmountsDropdown;
	private CardView     totalChemAmountsLayout;
	private TableLayout  totalChemAmountsTable;
	/**
	 * One object per chemical row of the totals table. It is null when the last reply had no
	 * "totalChemAmounts".
	 */
	private JSONArray     totalChemicalAmounts;

	// Number of tanks, as entered and as calculated
	private double numTanks           = 0;
	/**
	 * Both counts come from the latest reply. setNumTanks shows the entered value in the edit
	 * field and the calculated value in parentheses beside it.
	 */
	private double numTanksCalculated = 0;

	// Comments and Notes
	private EditText comments;
	private EditText notes;


	public SprayStep4()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Starts as an empty array so that setPhiReiText loops zero times if no reply has supplied
		// "phi_rei".
		phiReiInfo = new JSONArray();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.spray_step_4, container, false);

		// No Chem Layout
		noChemLayout = (CardView)view.findViewById(R.id.noChemLayout);
		phiReiEmailAlertsLayout = (CardView)view.findViewById(R.id.phiReiEmailAlertsLayout);

		// PHI
		phi = (NoticeView)view.findViewById(R.id.phi);
		alertPhiCheckbox = (CheckBox)view.findViewById(R.id.alertPhiCheckbox);

		// REI
		rei = (NoticeView)view.findViewById(R.id.rei);
		alertReiCheckbox = (CheckBox)view.findViewById(R.id.alertReiCheckbox);

		// Number of Tanks Layout
		numberOfTanksLayout = (CardView) view.findViewById(R.id.numberOfTanksLayout);
		numberOfTanksEdit = (EditText) view.findViewById(R.id.numberOfTanksEdit);
		numberOfTanksCalculated = (TextView)view.findViewById(R.id.numberOfTanksCalculated);
		recalcBlockAmounts = (Button) view.findViewById(R.id.recalcBlockAmounts);
		recalcBlockAmountsDropdown = (ImageButton) view.findViewById(R.id.recalcBlockAmountsDropdown);

		// Per Block Chem Amounts
		perBlockChemAmountsLayout = (CardView) view.findViewById(R.id.perBlockChemAmountsLayout);
		perBlockChemAmountsTable = (TableLayout) view.findViewById(R.id.perBlockChemAmountsTable);

		// Total Chem Amounts
		recalcTotalAmounts = (Button) view.findViewById(R.id.recalcTotalAmounts);
		recalcTotalAmountsDropdown = (ImageButton) view.findViewById(R.id.recalcTotalAmountsDropdown);
		totalChemAmountsLayout = (CardView) view.findViewById(R.id.totalChemAmountsLayout);
		totalChemAmountsTable = (TableLayout) view.findViewById(R.id.totalChemAmountsTable);

		// Comments and Notes EditText fields
		comments = (EditText)view.findViewById(R.id.comments);
		notes = (EditText)view.findViewById(R.id.notes);

		// Initialize checkboxes and edittexts with data
		JSONObject event = ((EditSprayEvent)getWizard()).event;
		// A box is ticked only when the stored value is exactly "1", the same encoding getData
		// writes back. The isEmpty test keeps a missing value from reaching equals.
		String phiAlert = Utils.getJsonSafe(event, "phi_alert");
		alertPhiCheckbox.setChecked(!TextUtils.isEmpty(phiAlert) && phiAlert.equals("1"));
		String reiAlert = Utils.getJsonSafe(event, "rei_alert");
		alertReiCheckbox.setChecked(!TextUtils.isEmpty(reiAlert) && reiAlert.equals("1"));
		comments.setText(Utils.getJsonSafe(event, "comments"));
		notes.setText(Utils.getJsonSafe(event, "notes"));

		// Set up the recalcBlockAmounts button
		recalcBlockAmountsDropdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//creating a popup menu
				PopupMenu popup = new PopupMenu(getContext(), recalcBlockAmountsDropdown);
				//inflating menu from xml resource
				popup.getMenuInflater().inflate(R.menu.recalc_block_amounts_menu, popup.getMenu());
				//adding click listener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return true;
					}
				});
				//displaying the popup
				popup.show();
			}
		});

		recalcTotalAmountsDropdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//creating a popup menu
				PopupMenu popup = new PopupMenu(getContext(), recalcTotalAmountsDropdown);
				//inflating menu from xml resource
				popup.getMenuInflater().inflate(R.menu.recalc_total_amounts_menu, popup.getMenu());
				//adding click listener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return true;
					}
				});
				//displaying the popup
				popup.show();
			}
		});

		// Let Utils bind the collapse/expand listeners of this view
		Utils.registerCollapsableViewListenerOnImageButton(view);

		return view;
	}

	/**
	 * Shows either the no-chemicals notice or the four chemical cards. The per-block and totals
	 * loaders run after this and can hide their own card again when their data is null.
	 */
	private void refreshLayout()
	{
		if(hasChems)
		{
			noChemLayout.setVisibility(View.GONE);
			phiReiEmailAlertsLayout.setVisibility(View.VISIBLE);
			numberOfTanksLayout.setVisibility(View.VISIBLE);
			perBlockChemAmountsLayout.setVisibility(View.VISIBLE);
			totalChemAmountsLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noChemLayout.setVisibility(View.VISIBLE);
			phiReiEmailAlertsLayout.setVisibility(View.GONE);
			numberOfTanksLayout.setVisibility(View.GONE);
			perBlockChemAmountsLayout.setVisibility(View.GONE);
			totalChemAmountsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on every display of the page, so the data is reloaded each time. The progress dialog
	 * shown here is dismissed in loadIntoUI whether the request succeeded or failed.
	 */
	@Override
	public void onPageDisplayed()
	{
		// Load per block chemical amounts, total chemical amounts, and PHI/REI information
		getWizard().showProgressDialog("Loading chemical amounts...", "Please wait...");

		NetworkTask getStep4 = new NetworkTask(getContext(), "/croptracker/spray/action/getStep4", new AsyncInterface()
		{
			@Override
			public NetworkResultSuccess parseResults(String resultString)
			{
				// Clearing the tables and fields first keeps a reload from appending duplicate
				// rows. It also ensures that keys missing from this reply hide their cards rather
				// than showing stale data.
				perBlockChemicalAmounts = null;
				perBlockChemAmountsTable.removeAllViews();
				totalChemicalAmounts = null;
				totalChemAmountsTable.removeAllViews();

				// Only the catch block below marks the result as failed.
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

				try
				{
					JSONObject resultObj = new JSONObject(resultString);

					// Store the PHI/REI info
					if(resultObj.has("phi_rei"))
					{
						phiReiInfo = resultObj.getJSONArray("phi_rei");
					}

					// Each key is read only if present, so an absent key keeps the field's earlier
					// value, except for the two amount fields that were just nulled.
					if(resultObj.has("hasChems"))
					{
						hasChems = resultObj.getBoolean("hasChems");
					}

					// Store per block chemical amounts
					if(resultObj.has("perBlockChemAmounts"))
					{
						perBlockChemicalAmounts = resultObj.getJSONObject("perBlockChemAmounts");
					}

					// Store totals chemical amounts
					if(resultObj.has("totalChemAmounts"))
					{
						totalChemicalAmounts = resultObj.getJSONArray("totalChemAmounts");
					}

					// Store the number of tanks
					numTanks = Utils.safeParseDouble(Utils.getJsonSafe(resultObj, "num_tanks"));
					// Both counts arrive as JSON values, are read as strings and are converted
					// with Utils.safeParseDouble.
					numTanksCalculated = Utils.safeParseDouble(Utils.getJsonSafe(resultObj, "num_tanks_calculated"));
				}
				catch(Exception e)
				{
					// Any exception, whether in JSON parsing or elsewhere, is reported through the
					// app and flags the result as failed. Fields assigned before the failure keep
					// their new values.
					getWizard().getApp().sendErrorMessage(getContext(), e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}

				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess)
			{
				// On failure no loader runs, so both tables stay empty, since parseResults already
				// cleared them.
				if(resultSuccess.isSuccess())
				{
					// Show the proper layout (Notice vs Chemicals)
					refreshLayout();

					// Load num tanks
					setNumTanks();

					// Load PHI and REI
					setPhiReiText();

					// Load per block chemical amounts
					setPerBlockChemAmounts();

					// Load total chemical amounts
					setTotalChemicalAmounts();
				}

				getWizard().dismissProgressDialog();
			}
		});

		HashMap<String, String> eventData = new HashMap<>();
		// The whole wizard state is sent as one serialized string under the form key "eventData".
		eventData.put("eventData", getWizard().getWizardData(false, false, true).toString());
		getStep4.setNameValuePairs(eventData);
		getStep4.execute((Void)null);
	}

	private void setNumTanks()
	{
		// String.valueOf on a double always shows a decimal part. For example, 3 tanks appears as
		// "3.0", and a calculated 2.5 appears as "(2.5)".
		numberOfTanksEdit.setText(String.valueOf(numTanks));

		numberOfTanksCalculated.setText("(" + numTanksCalculated + ")");
	}

	/**
	 * Rows are appended to a table that parseResults has already emptied. An element that is not
	 * an object is skipped, and the rows after it are still added.
	 */
	private void setTotalChemicalAmounts()
	{
		if(totalChemicalAmounts !=null)
		{
			totalChemAmountsLayout.setVisibility(View.VISIBLE);
			for(int i = 0; i < totalChemicalAmounts.length(); i++)
			{
				try
				{
					addTotalChemicalAmountsRow(totalChemicalAmounts.getJSONObject(i));
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			totalChemAmountsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * For each farm node, a header named by its first chemical's "farm_node_name" is added,
	 * followed by one row per chemical. For example, {"12":[a,b],"15":[c]} yields header, a, b,
	 * header, c, with node order following the JSONObject's key iteration. A node with an empty
	 * array gets no header. An exception stops the remaining nodes but keeps the rows already
	 * added.
	 */
	private void setPerBlockChemAmounts()
	{
		if(perBlockChemicalAmounts != null)
		{
			perBlockChemAmountsLayout.setVisibility(View.VISIBLE);
			try
			{
				// Loop through all the keys (farm node ids)
				Iterator<?> farmNodeIds = perBlockChemicalAmounts.keys();
				while(farmNodeIds.hasNext())
				{
					String farmNodeId = (String)farmNodeIds.next();

					// Get all the chems belonging to that farm node
					JSONArray farmNodeChems = perBlockChemicalAmounts.getJSONArray(farmNodeId);

					// Loop through them
					for(int i = 0; i < farmNodeChems.length(); i++)
					{
						// Need a header before the first chem of the farm node
						if(i == 0)
						{
							String farmNodeName = farmNodeChems.getJSONObject(i).getString("farm_node_name");
							addPerBlockChemicalHeader(farmNodeName);
						}

						// Add each chem belonging to that farm node
						addPerBlockChemicalRow(farmNodeChems.getJSONObject(i));
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			perBlockChemAmountsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one HTML bullet per crop for each interval, and any missing field shows as "?". The
	 * intro sentence is set only when at least one entry exists, so an empty array leaves both
	 * strings empty and the notices keep their current text.
	 */
	private void setPhiReiText()
	{
		try
		{
			// PHI and REI texts listing each crop
			String phiString = "";
			String reiString = "";

			for(int i = 0; i < phiReiInfo.length(); i++)
			{
				if(i==0)
				{
					phiString = "The Pre-Harvest Interval (PHI) calculated for your";
					reiString = "The Re-Entry Interval (REI) calculated for your";
				}

				JSONObject phiReiObj = phiReiInfo.getJSONObject(i);

				String cropName;
				if(phiReiObj.has("crop_name"))
				{
					cropName = phiReiObj.getString("crop_name");
				}
				else
				{
					cropName = "?";
				}

				String phiHours;
				if(phiReiObj.has("PHI"))
				{
					phiHours = phiReiObj.getString("PHI");
				}
				else
				{
					phiHours = "?";
				}

				String reiHours;
				if(phiReiObj.has("REI"))
				{
					reiHours = phiReiObj.getString("REI");
				}
				else
				{
					reiHours = "?";
				}

				String phiDays;
				if(phiReiObj.has("PHI_days"))
				{
					phiDays = phiReiObj.getString("PHI_days");
				}
				else
				{
					phiDays = "?";
				}

				String reiDays;
				if(phiReiObj.has("REI_days"))
				{
					reiDays = phiReiObj.getString("REI_days");
				}
				else
				{
					reiDays = "?";
				}

				String phiDate;
				if(phiReiObj.has("PHI_date"))
				{
					phiDate = phiReiObj.getString("PHI_date");
				}
				else
				{
					phiDate = "?";
				}

				String reiDate;
				if(phiReiObj.has("REI_date"))
				{
					reiDate = phiReiObj.getString("REI_date");
				}
				else
				{
					reiDate = "?";
				}

				// For example, crop "Apple" with PHI "24", PHI_days "1" and no PHI_date gives
				// "<br>&bull; Apple treatment is: 24 hour(s), or 1 day(s), or ?".
				phiString += "<br>&bull; " + cropName + " treatment is: " + phiHours + " hour(s), or " + phiDays + " day(s), or " + phiDate;
				reiString += "<br>&bull; " + cropName + " treatment is: " + reiHours + " hour(s), or " + reiDays + " day(s), or " + reiDate;
			}

			if(!TextUtils.isEmpty(phiString))
			{
				phi.setText(Html.fromHtml(phiString));
			}

			if(!TextUtils.isEmpty(reiString))
			{
				rei.setText(Html.fromHtml(reiString));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The "header" tag is how getPerBlockChemAmountsData tells block headers apart from chemical
	 * rows in the same table.
	 */
	private void addPerBlockChemicalHeader(String farmNodeName)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View farmNodeHeader = inflater.inflate(R.layout.per_block_chemical_header_item, perBlockChemAmountsTable, false);

		TextView blockName = (TextView)farmNodeHeader.findViewById(R.id.blockName);
		blockName.setText(farmNodeName);

		farmNodeHeader.setTag("header");
		perBlockChemAmountsTable.addView(farmNodeHeader);
	}

	/**
	 * The edit fields hold the user's values, and the parenthesised text holds the calculated
	 * ones. For example, calculated_amount "4" with rate_unit "L" shows "(4 L)". The source object
	 * becomes the row's tag so that its edits can be written back into it later.
	 */
	private void addPerBlockChemicalRow(JSONObject farmNodeChem)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View perBlockChemicalRow = inflater.inflate(R.layout.per_block_chemical_row_item, perBlockChemAmountsTable, false);

		String chemicalName = Utils.getJsonSafe(farmNodeChem, "chemical_trade_name");
		String sprayRatePercentEdit = Utils.getJsonSafe(farmNodeChem, "spray_rate_percent");
		String sprayRatePercentCalculated = Utils.getJsonSafe(farmNodeChem, "default_spray_rate_percent");
		String perBlockPercentEdit = Utils.getJsonSafe(farmNodeChem, "amount");
		String perBlockPercentCalculated = Utils.getJsonSafe(farmNodeChem, "calculated_amount");
		String units = Utils.getJsonSafe(farmNodeChem, "rate_unit");

		TextView tradeName = (TextView)perBlockChemicalRow.findViewById(R.id.tradeName);
		EditText sprayRatePercentEditText = (EditText)perBlockChemicalRow.findViewById(R.id.sprayRatePercentEdit);
		TextView sprayRatePercentCalculatedTextView = (TextView)perBlockChemicalRow.findViewById(R.id.sprayRatePercentCalculated);
		EditText perBlockAmountEditText = (EditText)perBlockChemicalRow.findViewById(R.id.perBlockAmountEdit);
		TextView perBlockAmountCalculatedTextView = (TextView)perBlockChemicalRow.findViewById(R.id.perBlockAmountCalculated);

		tradeName.setText(chemicalName);
		sprayRatePercentEditText.setText(sprayRatePercentEdit);
		sprayRatePercentCalculatedTextView.setText("(" + sprayRatePercentCalculated + "%)");
		perBlockAmountEditText.setText(perBlockPercentEdit);
		perBlockAmountCalculatedTextView.setText("(" + perBlockPercentCalculated + " " + units + ")");

		perBlockChemicalRow.setTag(farmNodeChem);
		perBlockChemAmountsTable.addView(perBlockChemicalRow);
	}

	/**
	 * Renders one totals row with the trade name underlined and the unit label in bold. The
	 * calculated total and per-tank amounts appear in parentheses next to their edit fields.
	 */
	private void addTotalChemicalAmountsRow(JSONObject row)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View chemicalRow = inflater.inflate(R.layout.total_chemical_amounts_row_item, totalChemAmountsTable, false);

		String chemicalName     = Utils.getJsonSafe(row, "trade_name");
		String unit             = Utils.getJsonSafe(row, "amount_unit_label");
		String totalAmountEdit  = Utils.getJsonSafe(row, "amount");
		String totalAmountCalc  = Utils.getJsonSafe(row, "amount_calculated");
		String amountFullTankEdit = Utils.getJsonSafe(row, "amount_per_tank");
		String amountFullTankCalc = Utils.getJsonSafe(row, "amount_per_tank_calculated");

		TextView tradeName = (TextView)chemicalRow.findViewById(R.id.tradeName);
		TextView units = (TextView)chemicalRow.findViewById(R.id.units);
		EditText totalAmountEditText = (EditText)chemicalRow.findViewById(R.id.totalAmountEdit);
		TextView totalAmountCalcTextView = (TextView)chemicalRow.findViewById(R.id.totalAmountCalculated);
		EditText fullTankEditText = (EditText)chemicalRow.findViewById(R.id.fullTankEdit);
		TextView fullTankTextView = (TextView)chemicalRow.findViewById(R.id.fullTankCalculated);

		tradeName.setText(Html.fromHtml("<u>" + chemicalName + "</u>"));
		units.setText(Html.fromHtml("<b>Unit: </b> " + unit));
		totalAmountEditText.setText(totalAmountEdit);
		totalAmountCalcTextView.setText("(" + totalAmountCalc + ")");
		fullTankEditText.setText(amountFullTankEdit);
		fullTankTextView.setText("(" + amountFullTankCalc + ")");

		// The tagged object is the one getTotalChemAmountsData later updates with the edited
		// amounts.
		chemicalRow.setTag(row);
		totalChemAmountsTable.addView(chemicalRow);
	}

	/**
	 * Rebuilds the totals list from the rows currently in the table, not from the
	 * totalChemicalAmounts field. Each tagged object gets the current "amount" and
	 * "amount_per_tank" text and is then collected. Rows without a tag are skipped, and a failing
	 * row is logged without stopping the others.
	 */
	private JSONArray getTotalChemAmountsData()
	{
		// The chemicals attached to the rows of the totals table
		JSONArray aTotalChemAmounts = new JSONArray();

		if(totalChemAmountsTable.getChildCount() > 0)
		{
			// Each row within the table that holds all of the chemicals
			for(int i = 0; i < totalChemAmountsTable.getChildCount(); i++)
			{
				View v = totalChemAmountsTable.getChildAt(i);

				// Make sure we actually have something to expect a JSON Object
				if(v.getTag() != null)
				{
					try
					{
						// Get the attached JSONObject with the chemical data
						JSONObject chemical = (JSONObject)v.getTag();
						chemical.put("amount", ((EditText)v.findViewById(R.id.totalAmountEdit)).getText().toString());
						chemical.put("amount_per_tank", ((EditText)v.findViewById(R.id.fullTankEdit)).getText().toString());

						aTotalChemAmounts.put(chemical);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return aTotalChemAmounts;
	}

	/**
	 * Flattens all blocks into one array of chemical objects. Each object still carries its own
	 * block data from the reply, plus the edited "spray_rate_percent" and "amount" text. Header
	 * rows add nothing, so the result holds exactly one entry per chemical row.
	 */
	private JSONArray getPerBlockChemAmountsData()
	{
		// The block chemicals attached to the rows of the per block table
		JSONArray aPerBlockChemAmounts = new JSONArray();

		if(perBlockChemAmountsTable.getChildCount() > 0)
		{
			// Each row within the table that holds all of the blocks
			for(int i = 0; i < perBlockChemAmountsTable.getChildCount(); i++)
			{
				View v = perBlockChemAmountsTable.getChildAt(i);

				// Skip headers, only chemical rows carry a JSON Object
				if(v.getTag() != null && !v.getTag().equals("header"))
				{
					try
					{
						// Get the attached JSONObject with the block data
						JSONObject blockChemical = (JSONObject)v.getTag();
						blockChemical.put("spray_rate_percent", ((EditText)v.findViewById(R.id.sprayRatePercentEdit)).getText().toString());
						blockChemical.put("amount", ((EditText)v.findViewById(R.id.perBlockAmountEdit)).getText().toString());

						aPerBlockChemAmounts.put(blockChemical);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return aPerBlockChemAmounts;
	}

	/**
	 * Both amount arrays are stored as JSON strings rather than nested arrays. The tank count is
	 * the raw text of its field, and the alerts are encoded as "1" or "0" to match what
	 * onCreateView reads back. Any exception makes this method return null.
	 */
	@Override
	public JSONObject getData()
	{
		try
		{
			JSONObject object = new JSONObject();
			object.put("num_tanks", numberOfTanksEdit.getText().toString());
			object.put("perBlockChemAmounts", getPerBlockChemAmountsData().toString());
			object.put("totalChemAmountsData", getTotalChemAmountsData().toString());
			object.put("phi_alert", alertPhiCheckbox.isChecked() ? "1" : "0");
			object.put("rei_alert", alertReiCheckbox.isChecked() ? "1" : "0");
			object.put("comments", comments.getText().toString());
			object.put("notes", notes.getText().toString());
			return object;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Accepts the page in every state, and no field is checked before the wizard moves on.
	 */
	@Override
	public boolean validate()
	{
		return true;
	}
}
