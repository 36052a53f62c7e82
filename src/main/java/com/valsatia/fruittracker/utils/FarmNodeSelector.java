/*
 * Lets the user pick any number of farm nodes. The node list from the intent goes to setUpList,
 * which builds the adapter. The search box, the row taps, the select-all box and the Save item all
 * act on that one adapter. setUpList is a hook: FarmNodeSingleSelector replaces it, and its return
 * value becomes both the ListView's adapter and the target of the search filter. The adapter field
 * is set in setUpList and read again when Save builds the result, so Save must come after
 * onCreate.
 */
package com.valsatia.fruittracker.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

/**
 * Screen for choosing any number of farm nodes, with search and select-all. It gets the nodes in
 * "EXTRA_ALL_NODES". Save returns RESULT_OK with the chosen nodes in "EXTRA_SELECTED_NODES" and
 * all nodes, with their selected flags, in "EXTRA_ALL_NODES" for the next time it opens. Back
 * returns without a result.
 */
public class FarmNodeSelector extends AppCompatActivity {

    private FarmNodeSelectorArrayAdapter adapter;
    private CheckBox selectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_farm_node_selector);

        // The extra must hold an ArrayList of FarmNodeObject. A missing extra becomes an empty
        // list, so the adapter and the search box are still built.
        ArrayList<FarmNodeObject> farmNodes = (ArrayList<FarmNodeObject>) getIntent().getSerializableExtra("EXTRA_ALL_NODES");
        if (farmNodes == null) {
            farmNodes = new ArrayList<>();
        }
        ListView listView = (ListView) findViewById(R.id.farmNodeListView);
        // Declared final because the text watcher below captures it. The result is whatever
        // adapter the subclass hook returns.
        final ArrayAdapter<FarmNodeObject> listAdapter = setUpList(listView, farmNodes);
        listView.setAdapter(listAdapter);

        ((EditText) findViewById(R.id.farmNodeQuery)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit with the whole current text, so the filter always sees the full
            // query and not just the last change.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter holds the search logic.
                listAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds the list's adapter and wires the taps: each tap toggles a node that is not locked.
     */
    protected ArrayAdapter<FarmNodeObject> setUpList(ListView listView, ArrayList<FarmNodeObject> farmNodes) {
        // Kept in a field because the select-all listener and the Save handler both read it after
        // this method returns.
        adapter = new FarmNodeSelectorArrayAdapter(this, R.layout.farm_node_list_cell_layout, farmNodes);
        selectAll = (CheckBox) findViewById(R.id.selectAll);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on locked nodes do nothing. Unchecking any node clears select-all, so that
                // box stops claiming every node is chosen. Checking a node never sets select-all
                // back on.
                if (!adapter.getItem(position).isLocked()) {
                    CheckBox cb = (CheckBox) view.findViewById(R.id.farmNodeCheckbox);
                    cb.setChecked(!cb.isChecked());
                    if (!cb.isChecked()) {
                        selectAll.setChecked(false);
                    }
                }
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the box's new state to the adapter, then redraws so the visible row
                // checkboxes match it.
                adapter.setAllChecked(((CheckBox) v).isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        return adapter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            Intent data = new Intent();
            // Both lists are read from the adapter only at save time, so they reflect every tap
            // and the select-all state up to now.
            data.putExtra("EXTRA_SELECTED_NODES", adapter.loadReturnList());
            data.putExtra("EXTRA_ALL_NODES", adapter.getFarmNodesAll());
            // Only this path sets RESULT_OK. Leaving any other way ends with the default cancelled
            // result.
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
