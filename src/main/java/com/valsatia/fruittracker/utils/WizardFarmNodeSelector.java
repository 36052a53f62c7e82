/*
 * A wizard page lists the current organisation's farm nodes with checkboxes, a search box that
 * filters the list, and a select-all box. On creation it loads the nodes, then restores earlier
 * choices from the wizard's list of selected node ids. Failing that, it restores them from a JSON
 * object of selected nodes that can also carry tracking codes and locked flags. The adapter owns
 * the checked state and the filtering, and getData and getSelectedFarmNodes both read the
 * adapter's return list.
 */
package com.valsatia.fruittracker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WizardFarmNodeSelector extends FTWizardPage {

    /**
     * Loaded afresh on each onCreateView and passed to the adapter; the restore loops mark
     * selections on these objects.
     */
    private ArrayList<FarmNodeObject> farmNodeArray;
    private EditText searchEditText;
    private ListView listView;
    private FarmNodeSelectorArrayAdapter adapter;
    private CheckBox selectAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_farm_node_selector, container, false);

        farmNodeArray = Utils.getFarmNodes(String.valueOf(getWizard().getApp().getCurrentOrgId()));

        // Null or empty results only raise a warning here, whose last argument is the wizard's
        // farm-nodes-required flag.
        if (farmNodeArray == null || farmNodeArray.isEmpty()) {
            Utils.showErrorMessage(getContext(), "No Blocks",
                    "You do not have any farm blocks, please visit the website to create some.", getWizard().areFarmNodesRequired());
        }

        searchEditText = (EditText) view.findViewById(R.id.farmNodeQuery);
        selectAll = (CheckBox) view.findViewById(R.id.selectAll);
        listView = (ListView) view.findViewById(R.id.farmNodeListView);
        adapter = new FarmNodeSelectorArrayAdapter(getContext(), R.layout.farm_node_list_cell_layout, farmNodeArray);

        listView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //The adapter contains the logic for searching, we just have to send it the characters. See FarmNodeSelectorArrayAdapter.class
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             * If we Click and item, set it to selected or not selected depending on its previous state.
             * @param parent
             * @param view
             * @param position
             * @param id
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.farmNodeCheckbox);

                // Locked rows ignore taps. Unchecking any row clears select-all, but checking
                // every row by hand does not set it.
                if(!adapter.getItem(position).isLocked()) {
                    cb.setChecked(!cb.isChecked());

                    //If we are checking an item off, turn off the select all flag.
                    if (!cb.isChecked() && selectAll.isChecked()) {
                        selectAll.setChecked(false);
                    }
                }
            }
        });

        //If all items should be selected or not.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the box's new state to every item in the adapter, then redraws the rows.
                boolean checked = ((CheckBox) v).isChecked();
                adapter.setAllChecked(checked);
                adapter.notifyDataSetChanged();
            }
        });
        // The id list takes priority; the JSON object is consulted only when no id list exists,
        // and if neither exists nothing is preselected.
        if (getWizard().getSelectedEventFarmNodeIds() != null) {

            for (int i = 0; i < farmNodeArray.size(); i++) {

                if (getWizard().getSelectedEventFarmNodeIds().contains(farmNodeArray.get(i).getFarmNodeId())) {

                    farmNodeArray.get(i).setSelected(true);
                }
            }
            // Pushes the marked list back into the adapter so the restored selections are shown.
            adapter.swapItems(farmNodeArray);
        } else if (getWizard().getSelectedEventNodes() != null) {

            JSONObject selectedEventNodes = getWizard().getSelectedEventNodes();
            Iterator<?> farmNodeKeys = selectedEventNodes.keys();

            while (farmNodeKeys.hasNext()) {
                String currentNodeId = (String) farmNodeKeys.next();
                // Each key is compared against every node, so a key matching no node is ignored.
                for (FarmNodeObject obj : farmNodeArray) {
                    if (obj.getFarmNodeId().equals(currentNodeId)) {
                        obj.setSelected(true);
                        // Example: an entry with a tracking code and locked set to true marks the
                        // node selected, stores the code and locks it so taps cannot untick it.
                        try {
                            if (selectedEventNodes.getJSONObject(currentNodeId).has("tracking_code")){
                                obj.setHarvestCode(selectedEventNodes.getJSONObject(currentNodeId).getString("tracking_code"));
                            }

                            if (selectedEventNodes.getJSONObject(currentNodeId).has("locked")){
                                obj.setLocked(selectedEventNodes.getJSONObject(currentNodeId).getBoolean("locked"));
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            adapter.swapItems(farmNodeArray);
        }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A plain alert with a single OK button that only dismisses it.
     */
    public void showErrorMessage(Context c, String title, String message) {
        new AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public ArrayList<FarmNodeObject> getSelectedFarmNodes() {
        return adapter.loadReturnList();
    }

    @Override
    public JSONObject getData() {
        JSONObject object = null;
        try {
            Gson gson = new Gson();
            // Serialises the adapter's return list with Gson and wraps it under the key
            // aFarmNodeData; if serialising fails, the method returns null.
            object = new JSONObject().put("aFarmNodeData", new JSONArray(gson.toJson(adapter.loadReturnList())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean validate() {
        // Every state passes, including no node selected.
        return true;
    }
}
