package com.valsatia.fruittracker.utils;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

/**
 * Screen for choosing one farm node, with search. It gets the nodes in "EXTRA_ALL_NODES"; tapping
 * a node returns RESULT_OK with that node in "EXTRA_SELECTED_NODES". Back returns without a
 * result.
 */
public class FarmNodeSingleSelector extends FarmNodeSelector {

    @Override
    protected ArrayAdapter<FarmNodeObject> setUpList(ListView listView, ArrayList<FarmNodeObject> farmNodes) {
        // Select-all and save have no meaning for a single choice.
        findViewById(R.id.selectAll).setVisibility(View.GONE);
        final FarmNodeSingleSelectorArrayAdapter adapter = new FarmNodeSingleSelectorArrayAdapter(this, R.layout.farm_node_single_selector_item, farmNodes);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("EXTRA_SELECTED_NODES", adapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        return adapter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
