/*
 * Shows a dialog for adding activities, then merges the chosen rows into the caller's activity
 * list. The constructor only stores the lookup lists, the list adapter and the target list.
 * displayForm inflates the layout, fills the spinners and wires their listeners. On Save it calls
 * isFormValid and only then edits aExistingActivities in place and notifies activityAdapter. The
 * spinner and error-row fields are assigned inside displayForm, so isFormValid depends on
 * displayForm having run first.
 */
package com.valsatia.fruittracker.productionpractice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinAdapter;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddActivityForm {

    private Context c;
    private FruitTrackerApp app;
    private Spinner prodPracSpinner, activitySpinner, categorySpinner;
    private MultiSelectSpinner<SpinnerListItem> workcrewsSpinner, equipmentSpinner, blocksSpinner;
    private ImageView closeImageView;
    private ArrayList<SpinnerListItem> aProdPracs, aCategories, aWorkCrews, aFarmNodes, aEquipment;
    /**
     * Activity choices keyed by production practice id; the list for the selected practice becomes
     * the activity spinner's data.
     */
    private HashMap<String, ArrayList<SpinnerListItem>> aActivities;
    private TableRow errorTableRow;
    private ActivityArrayAdapter activityAdapter;
    /**
     * Shared, flat list that mixes "workcrew_header" rows and "activity" rows. It is changed
     * directly here, and the adapter shows the changes after notifyDataSetChanged.
     */
    private ArrayList<ActivityObject> aExistingActivities;
    private CheckBox selectAllBlocks;

    public AddActivityForm(Context c, ArrayList<SpinnerListItem> aProdPracs, HashMap<String, ArrayList<SpinnerListItem>> aActivities, ArrayList<SpinnerListItem> aCategories,
                           ArrayList<SpinnerListItem> aWorkCrews, ArrayList<SpinnerListItem> aEquipment, ArrayList<SpinnerListItem> aFarmNodes,
                           ActivityArrayAdapter activityAdapter, ArrayList<ActivityObject> aExistingActivities) {
        this.c = c;
        // The cast throws ClassCastException unless the application object is a FruitTrackerApp.
        this.app = (FruitTrackerApp) c.getApplicationContext();
        this.aProdPracs = aProdPracs;
        this.aActivities = aActivities;
        this.aCategories = aCategories;
        this.aWorkCrews = aWorkCrews;
        this.aEquipment = aEquipment;
        this.aFarmNodes = aFarmNodes;
        this.activityAdapter = activityAdapter;
        this.aExistingActivities = aExistingActivities;
    }

    public void displayForm() {

        LayoutInflater promptsViewInflator = LayoutInflater.from(c);
        View promptsView = promptsViewInflator.inflate(R.layout.add_activity_dialog, null);

        // Save gets a null listener here because its real handler is attached in the
        // OnShowListener below. Setting it on the button itself replaces the dialog's
        // auto-dismiss, so the dialog stays open when validation fails.
        final AlertDialog d = new AlertDialog.Builder(c)
                .setView(promptsView)
                .setTitle("Add New Activity")
                .setPositiveButton("Save", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // Get all of the UI elements (Spinners, the Error Message Table Row,
        // Close "X" Actionbar Button on the Top Right
        prodPracSpinner = (Spinner) promptsView.findViewById(R.id.production_practice_spinner);
        activitySpinner = (Spinner) promptsView.findViewById(R.id.activity_spinner);
        categorySpinner = (Spinner) promptsView.findViewById(R.id.category_spinner);
        workcrewsSpinner = (MultiSelectSpinner<SpinnerListItem>) promptsView.findViewById(R.id.workcrew_spinner);
        equipmentSpinner = (MultiSelectSpinner<SpinnerListItem>) promptsView.findViewById(R.id.equipment_spinner);
        blocksSpinner = (MultiSelectSpinner<SpinnerListItem>) promptsView.findViewById(R.id.block_spinner);
        closeImageView = (ImageView) promptsView.findViewById(R.id.closeImageView);
        errorTableRow = (TableRow) promptsView.findViewById(R.id.errorTableRow);
        selectAllBlocks = (CheckBox) promptsView.findViewById(R.id.selectAllBlocks);

        // Set the ArrayLists of the data objects into the Spinners in the Dialog
        Utils.setDataInSpinner(prodPracSpinner, aProdPracs, c, null);
        Utils.setDataInSpinner(categorySpinner, aCategories, c, null);

        // setItems returns the spinner, which lets setItemStrings be chained on the same spinner.
        workcrewsSpinner.setItems(aWorkCrews).setItemStrings("workcrew", "workcrews");
        equipmentSpinner.setItems(aEquipment).setItemStrings("equipment", "equipment");
        blocksSpinner.setItems(aFarmNodes).setItemStrings("block", "blocks");

        // Dynamically fills in the activity_spinner when the user
        // changes the production_practice_spinner
        prodPracSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the spinner's adapter at the chosen position. A fresh
                // SpinAdapter then replaces the activity spinner's data, so any earlier activity
                // choice is dropped whenever the practice changes.
                SpinnerListItem selectedProdPrac = (SpinnerListItem) prodPracSpinner.getAdapter().getItem(position);
                SpinAdapter activitySelectionAdapter = new SpinAdapter(c, R.layout.report_spinner_cell_layout, aActivities.get(selectedProdPrac.getId()));
                activitySpinner.setAdapter(activitySelectionAdapter);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Close the error message on click of "x"
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTableRow.setVisibility(View.GONE);
            }
        });

        // Close the error message on click of the error message
        errorTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTableRow.setVisibility(View.GONE);
            }
        });

        // Select all blocks listener
        selectAllBlocks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking selects every farm node; unchecking clears all blocks, including ones
                // picked by hand before the box was ticked.
                if (isChecked) {
                    blocksSpinner.setSelection(aFarmNodes);
                } else {
                    blocksSpinner.selectNone();
                }
            }
        });

        // Dialog buttons only exist after show(), so their click handlers must be attached in this
        // callback.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                // This local Button named c hides the Context field c inside this listener.
                Button c = d.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // verify form
                        if (isFormValid()) {

                            // Now that we know its valid go ahead and get all the selected values
                            SpinnerListItem selectedProdPrac = (SpinnerListItem) prodPracSpinner.getSelectedItem();
                            SpinnerListItem selectedActivity = (SpinnerListItem) activitySpinner.getSelectedItem();
                            SpinnerListItem selectedCategory = (SpinnerListItem) categorySpinner.getSelectedItem();
                            ArrayList<SpinnerListItem> selectedEquipment = equipmentSpinner.getSelectedItemsAsArrayList();
                            ArrayList<SpinnerListItem> selectedWorkcrews = workcrewsSpinner.getSelectedItemsAsArrayList();
                            ArrayList<SpinnerListItem> selectedBlocks = blocksSpinner.getSelectedItemsAsArrayList();

                            // If The User Does Not Select a Block... Need to place it in an N/A Block
                            if (selectedBlocks.isEmpty()) {
                                selectedBlocks.add(new SpinnerListItem("-1", "N/A"));
                            }

                            // Iterate over the list of Workcrews selected
                            for(SpinnerListItem workcrew : selectedWorkcrews) {

                                // This will store position of the existing workcrew header if it has one, if none exists then -1 will stay
                                int existingWorkcrewPosition = -1;
                                // Check for an existing workcrew header
                                for(ActivityObject existingActivity : aExistingActivities) {
                                    // If more than one header matches, the last match in the loop
                                    // decides the position.
                                    if(existingActivity.getType().equals("workcrew_header") && existingActivity.getWorkcrewId().equals(workcrew.getId())) {
                                        existingWorkcrewPosition = aExistingActivities.indexOf(existingActivity);
                                    }
                                }

                                // If not existing activity header was found, then create one
                                if(existingWorkcrewPosition == -1) {
                                    // A new header is appended at the end and
                                    // existingWorkcrewPosition stays -1, so this crew's activities
                                    // are appended after it in block order.
                                    ActivityObject workcrewHeaderItem = new ActivityObject(workcrew.getId(), workcrew.getItem(), -1, false, "workcrew_header");
                                    aExistingActivities.add(workcrewHeaderItem);
                                }

                                // Iterate over Blocks
                                for(SpinnerListItem block : selectedBlocks) {

                                    // Iterate over first list (aExistingActivities) to see if this activity already exists
                                    boolean activityExists = false;
                                    // Scans every existing row so the same activity, crew and
                                    // block is never added twice; only "activity" rows are
                                    // compared.
                                    for(ActivityObject obj : aExistingActivities) {
                                        if(obj.getType().equals("activity")) {
                                            // Check to see if the activity type id, workcrew id, and block id are the same
                                            if(obj.getActivityTypeId().equals(selectedActivity.getId())
                                                    && obj.getWorkcrewId().equals(workcrew.getId())
                                                    && obj.getFarmNodeId().equals(block.getId().equals("-1") ? "" : block.getId()) ) {
                                                activityExists = true;
                                            }
                                        }
                                    }

                                    // If the activity does not exist, then add it properly
                                    if(!activityExists) {

                                        // get equipment into a json array for activity object
                                        JSONArray aEquipment = new JSONArray();
                                        try {
                                            for (SpinnerListItem equipment : selectedEquipment) {
                                                aEquipment.put(
                                                        new JSONObject()
                                                                .put("equipment_id", equipment.getId())
                                                                .put("equipment_name", equipment.getItem())
                                                                .put("quantity", "1"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Create the activity item
                                        ActivityObject activityObject = new ActivityObject(selectedActivity.getId(), selectedActivity.getItem(),
                                                    block.getId(), block.getItem(), workcrew.getId(), workcrew.getItem(), 60, "activity", aEquipment);

                                        // Only set the category when one is selected and it is not N/A
                                        if(selectedCategory != null) {
                                            if (!selectedCategory.getId().equals("-1")) {
                                                activityObject.setCategoryId(selectedCategory.getId());
                                                activityObject.setCategoryLabel(selectedCategory.getItem());
                                            }
                                        }

                                        if(existingWorkcrewPosition == -1) {
                                            aExistingActivities.add(activityObject);
                                        } else {
                                            // Inserting at header+1 never moves the header, so the
                                            // stored index stays valid for later blocks. Each new
                                            // row lands directly under the header, so blocks
                                            // chosen in order A, B end up listed B, A.
                                            aExistingActivities.add(existingWorkcrewPosition+1, activityObject);
                                        }

                                    }
                                }

                            }

                            // Notify the listview's adapter
                            activityAdapter.notifyDataSetChanged();

                            //Dismiss once everything is OK.
                            d.dismiss();
                        }
                    }
                });
                c.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });
            }
        });
        d.show();
    }

    /**
     * The form needs at least one work crew and checks nothing else. On failure the error row is
     * shown, and it stays visible until the user taps it or the close image.
     */
    public boolean isFormValid() {
        boolean validForm = true;
        if(workcrewsSpinner.getSelectedItemsAsArrayList().isEmpty()) {
            validForm = false;
            errorTableRow.setVisibility(View.VISIBLE);
        }

        return validForm;
    }
}
