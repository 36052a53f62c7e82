/*
 * Lets the user pick a work crew, see its employees, select some of them and open a punch-in or
 * punch-out dialog for them. onCreate finds the views and installs an empty adapter, then wires
 * the listeners. It then fetches the crew list over the network and puts a placeholder item with
 * id "-1" at the top of the spinner. Choosing a real crew calls refresh, which clears
 * employeeList, refills it from a second request, sorts it and swaps in a new adapter filtered by
 * the query box. employeeList is shared with each adapter, whose filtering and selection work on
 * it, and the buttons act on whatever the current adapter reports as selected.
 */
package com.valsatia.fruittracker.workcrewtimetracker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinAdapter;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.employeemanager.EmployeeObject;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WorkcrewTrackerList extends AppCompatActivity {
	
	
	/**
	 * Reassigned by each fetch; every loadIntoUI dismisses whichever dialog this field holds when
	 * the callback runs.
	 */
	private ProgressDialog progressDialog;

	/**
	 * The activity itself, held so anonymous listeners and network callbacks can hand it to
	 * dialogs and adapters.
	 */
	private Context context = this;
	private FruitTrackerApp app;
	private ArrayList<SpinnerListItem> workcrewList;
	private Spinner workCrewSpinner;
	private EditText employeeQueryEditText;
	private CheckBox selectAllCheckBox;
	private ListView lv;
	private Button punchInButton;
	private Button punchOutButton;
	/**
	 * One list object for the activity's lifetime: refresh clears and refills it rather than
	 * replacing it, and each adapter built here uses it as its backing list, so adapter filtering
	 * rewrites its contents too.
	 */
	private ArrayList<EmployeeObject> employeeList;
	private SpinAdapter spinAdapter;
	/**
	 * Replaced by refresh after each successful employee fetch; the listeners read this field when
	 * they fire, so they always act on the newest adapter.
	 */
	private WorkcrewTrackerListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workcrew_tracker_list);

		app = (FruitTrackerApp) getApplicationContext();

		workCrewSpinner = (Spinner)findViewById(R.id.workcrewSpinner);
		employeeQueryEditText = (EditText)findViewById(R.id.employeeQueryEditText);
		selectAllCheckBox = (CheckBox)findViewById(R.id.selectAll);
		lv = (ListView)findViewById(R.id.employeeListView);
		punchInButton = (Button)findViewById(R.id.punchSelectedIn);
		punchOutButton = (Button)findViewById(R.id.punchSelectedOut);

		employeeList = new ArrayList<EmployeeObject>();
		workcrewList = new ArrayList<SpinnerListItem>();
		// This first adapter wraps an empty list, so its filter snapshot is empty and nothing
		// shows until refresh installs one built from fetched employees.
		adapter = new WorkcrewTrackerListAdapter(context, R.layout.workcrew_tracker_list_cell_layout, employeeList);
		lv.setAdapter(adapter);

		// Listeners are attached before the fetch so the spinner handler is already in place when
		// the crew adapter is set later.
		this.setListeners();

		//Fetch all of the workcrews. Then, the user can select one and that will populate the employee list
		progressDialog = ProgressDialog.show(WorkcrewTrackerList.this, "Fetching workcrews...", "Please wait...",
		    true);
		NetworkTask populateWorkcrewSpinner = new NetworkTask(context, "/croptracker/workschedule/action/getWorkcrews?orgId="+app.getCurrentOrgId(), new AsyncInterface(){
			
			public NetworkResultSuccess parseResults(String resultString){
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try{
					// Peeks at the first JSON value to tell an array from an object; only an
					// object is converted, and an array response leaves workcrewList as it was.
					Object json = new JSONTokener(resultString).nextValue();
					if(!Utils.isJSONArray(json)){
						JSONObject resultObj = new JSONObject(resultString);
						workcrewList = Utils.jsonToSpinnerListItemArray(resultObj, false);
					}
				}
				catch(Exception e){
					// Any parse failure is reported through the app and marked unsuccessful, so
					// loadIntoUI shows the message instead of filling the spinner.
					app.sendErrorMessage(context, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}
			
			public void loadIntoUI(NetworkResultSuccess resultSuccess){
				if(resultSuccess.isSuccess()){
					if(progressDialog.isShowing())
						progressDialog.dismiss();
					// The placeholder with id "-1" goes at index 0, so the spinner shows it first;
					// both the selection listener and refresh ignore that id.
					workcrewList.add(0, new SpinnerListItem("-1",context.getString(R.string.tap_to_select_an_item)));
					spinAdapter = new SpinAdapter(context,
				            android.R.layout.simple_spinner_item, workcrewList);
					
					
					workCrewSpinner.setAdapter(spinAdapter);
					// Because of the placeholder, a size of 1 means the server returned no crews:
					// an empty object gives [placeholder] and triggers this warning.
					if(workcrewList.size() == 1){
						Utils.showErrorMessage(context, "No Work Crews", "It doesn't look like you have any work " +
								"crews! Support for creating work crews from the app is coming soon, but for now please visit " +
								"the website to add employees to a work crew.", true);
					}
				}
				else{
					if(progressDialog.isShowing())
						progressDialog.dismiss();
					showErrorMessage(context, "Error retrieving workcrew list", "Error message: "+resultSuccess.getErrorMsg());
				}
			}
		});
		populateWorkcrewSpinner.execute((Void) null);
	}
	
	/**
	 * Must run after onCreate has found the views, since each handler is attached to one of those
	 * fields.
	 */
	public void setListeners(){
		punchInButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(adapter != null){
					// An empty selection shows an error instead of opening ClockInOutDialog, which
					// gets every selected employee, the direction "In" and false as its last
					// argument.
					if(adapter.getSelectedEmployees().size() == 0){
						showErrorMessage(context, "No Employees Selected", "Please select at least one employee to punch in");
					}
					else{
						ClockInOutDialog punchInDialog = new ClockInOutDialog(context, adapter.getSelectedEmployees(), "In", app, false);
						punchInDialog.displayForm();
					}
				}
				else{
					showErrorMessage(context, "No Employees Selected", "Please select at least one employee to punch in");
				}
			}
		});
		
		punchOutButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(adapter != null){
					// Same as punch in, with "Out" as the direction.
					if(adapter.getSelectedEmployees().size() == 0){
						showErrorMessage(context, "No Employees Selected", "Please select at least one employee to punch out");
					}
					else{
						ClockInOutDialog punchOutDialog = new ClockInOutDialog(context, adapter.getSelectedEmployees(), "Out", app, false);
						punchOutDialog.displayForm();
					}
				}
				else{
					showErrorMessage(context, "No Employees Selected", "Please select at least one employee to punch out");
				}
			}
		});
		
		//Detect when a work crew is selected in the spinner.
		workCrewSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Setting the spinner adapter selects position 0, which calls this with the
				// placeholder; the "-1" check keeps that from starting an employee fetch.
				SpinnerListItem item = (SpinnerListItem) workCrewSpinner.getItemAtPosition(position);
				if(!item.getId().equals("-1")){
					//A work crew was selected
					refresh();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		
		//Detect when the employee query has changed and filter the list when it does
		employeeQueryEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				// Filters the adapter that is current at the time of the keystroke. refresh()
				// replaces the adapter and applies the current query to the new list.
				adapter.getFilter().filter(cs);
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				//Do nothing
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				//Do nothing
				
			}});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The row's own checkbox is toggled, which fires the adapter's onCheckedChanged
				// and updates that employee's selected flag before the counts below are read.
				CheckBox cb = (CheckBox) view.findViewById(R.id.selectedCheckBox);
				// Both getSelectedEmployees and getCount cover only the adapter's current,
				// possibly filtered list: if a query shows 3 of 5 employees and all 3 are checked,
				// 3 == 3 and the header box becomes checked.
				cb.setChecked(!cb.isChecked());
				//Un-check the select all box if we un-select an item
				if(!cb.isChecked() && selectAllCheckBox.isChecked()){
					selectAllCheckBox.setChecked(false);
				}
				//If user has manually checked/un-checked every item, check all check box
				if(adapter.getSelectedEmployees().size() == adapter.getCount())
					selectAllCheckBox.setChecked(true);
			}
			
		});
		
		//Long click on a list item should present options for adjusting the punch in/out time
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,
					long id) {
				final CharSequence[] options = {"Adjust Punch In", "Adjust Punch Out"};
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// The employee is taken from the adapter at the pressed position, which indexes
				// the current filtered list.
				builder.setTitle(adapter.getItem(position).getEmployeeName());
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				         @Override
						public void onClick(DialogInterface dialog, int which) {
				             dialog.dismiss();  //Dialog will be dismissed
				         }
				     });
				builder.setItems(options, new DialogInterface.OnClickListener() {
				       	 @Override
						public void onClick(DialogInterface dialog, int which) {
				       		 // which is 0 or 1 in the order of options; each case opens
				       		 // ClockInOutDialog for this one employee with true as the last
				       		 // argument, unlike the bulk buttons, which pass false.
				       		 switch(which){
				       		 case 0:
									ClockInOutDialog punchInDialog = new ClockInOutDialog(context, adapter.getItem(position), "In", app, true);
									punchInDialog.displayForm();
				       		 break;
				       		 case 1:
									ClockInOutDialog punchOutDialog = new ClockInOutDialog(context, adapter.getItem(position), "Out", app, true);
									punchOutDialog.displayForm();
				       		 break;
				       		 default:break;
				       		 }
				       	 }
				       });
				 builder.show();
				 // Returning true consumes the long press, so the normal item click, which would
				 // toggle the row's checkbox, does not also run.
				 return true;
			}
			
		});
		
		selectAllCheckBox.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The checkbox state has already flipped when onClick runs. setAllChecked marks
				// only the employees in the adapter's current list, so with a query active only
				// the visible rows change.
				boolean isChecked = ((CheckBox)v).isChecked();
				//Set the adapter object to all be checked or all to be un-checked depending on the state of the check box header
				adapter.setAllChecked(isChecked);
				//Set the UI
				adapter.notifyDataSetChanged();

			}
		});
	}
	
	/**
	 * Fetch an updated employee list from the server. This will also be called if the user chooses a different workcrew.
	 */
	public void refresh(){
		// Does nothing while the placeholder is selected, so only a real crew id is ever sent to
		// the server.
		SpinnerListItem item = (SpinnerListItem) workCrewSpinner.getSelectedItem();
		if(!item.getId().equals("-1")){
			String workcrewId = ((SpinnerListItem)workCrewSpinner.getSelectedItem()).getId();
			//Fetch a list of the employees in this crew.
			progressDialog = ProgressDialog.show(WorkcrewTrackerList.this, "Fetching workcrew employees...", "Please wait...",
		    true);
			// The previous crew's employees are dropped before the request, so a request that
			// fails before any employee is parsed leaves the list empty.
			employeeList.clear(); //Remove previous listing of employees
			NetworkTask getWorkcrewEmployeeList = new NetworkTask(context, "/croptracker/workschedule/action/getWorkcrewEmployeeList?orgId="+app.getCurrentOrgId()+"&workCrewId="+workcrewId, new AsyncInterface(){
				
				public NetworkResultSuccess parseResults(String resultString){
					NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
					try{
						Object json = new JSONTokener(resultString).nextValue();
						if(!Utils.isJSONArray(json)){
							JSONObject resultObj = new JSONObject(resultString);
							// Each top-level value is one employee decoded by Gson; the keys
							// themselves are not used.
							Iterator<?> keys = resultObj.keys();
							while(keys.hasNext()){
								String key = (String)keys.next();
								EmployeeObject employee = new Gson().fromJson((resultObj.get(key)).toString(), EmployeeObject.class);
								employee.setSelected(selectAllCheckBox.isChecked()); //New default for employee selection. If "Select All" is checked, this will be checked by default
								employeeList.add(employee);
							}
						}
					}
					catch(Exception e){
						app.sendErrorMessage(context, e);
						e.printStackTrace();
						resultSuccess.setErrorMsg(e.getMessage());
						resultSuccess.setSuccess(false);
					}
					return resultSuccess;
				}
				
				public void loadIntoUI(NetworkResultSuccess resultSuccess){
					if(resultSuccess.isSuccess()){
						if(progressDialog.isShowing())
							progressDialog.dismiss();
						//Sort employees by name
						if(employeeList.size() > 0){
							// String.compareTo is case-sensitive and puts uppercase before
							// lowercase, so "Zoe" sorts before "adam"; every employee name must be
							// non-null here.
							Collections.sort(employeeList, new Comparator<EmployeeObject>(){
					
							@Override
							public int compare(EmployeeObject lhs, EmployeeObject rhs) {
									return lhs.getEmployeeName().compareTo(rhs.getEmployeeName());
								}
							});
						}
						// A fresh adapter is built so that its filter snapshot holds the newly
						// fetched employees, since each adapter copies its list only when it is
						// constructed.
						adapter = new WorkcrewTrackerListAdapter(context, R.layout.workcrew_tracker_list_cell_layout, employeeList);
						lv.setAdapter(adapter);
						// Re-applies the current query to the new list; an empty query matches
						// every name.
						adapter.getFilter().filter(employeeQueryEditText.getText());
					}
					else{
						if(progressDialog.isShowing())
							progressDialog.dismiss();
						showErrorMessage(context, "Error retrieving work crew employee list", "Error message: "+resultSuccess.getErrorMsg());
					}
				}
			});
			getWorkcrewEmployeeList.execute((Void) null);
		}
	}
	
	/**
	 * Shows a modal alert whose OK button only closes it; every error path in this screen uses it.
	 */
	public void showErrorMessage(Context c, String title, String message){
	    new AlertDialog.Builder(c).setTitle(title).setMessage(message)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        	dialog.dismiss();
	        }
	     })
	     .setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
