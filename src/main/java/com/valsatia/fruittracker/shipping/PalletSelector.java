package com.valsatia.fruittracker.shipping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Lets the user pick pallets from the ones the caller hands in, with a search and "Select all".
 * The pallets come as a JSON object {scan_code: pallet}: in the intent extra EXTRA_AVAILABLE_PALLETS
 * (receiving), else in the prefs entry AVAILABLE_PALLETS (shipping, repacking). Save returns
 * RESULT_OK with the scan codes of the chosen pallets in SELECTED_PALLET_TAGS (an empty list when
 * none is chosen). Back returns without a result.
 */
public class PalletSelector extends FTActivity {

    private static final String TAG = "PalletSelector";
    private PalletSelectorArrayAdapter adapter;
    private CheckBox selectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pallet_selector);

        String availablePallets = getIntent().getStringExtra(Utils.EXTRA_AVAILABLE_PALLETS);
        if (availablePallets == null) {
            availablePallets = getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE)
                    .getString("AVAILABLE_PALLETS", "{}");
        }
        ArrayList<JSONObject> pallets = new ArrayList<>();
        try {
            JSONObject palletsByScanCode = new JSONObject(availablePallets);
            Iterator<String> keys = palletsByScanCode.keys();
            while (keys.hasNext()) {
                pallets.add(palletsByScanCode.getJSONObject(keys.next()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Unreadable available pallets", e);
        }

        ListView listView = (ListView) findViewById(R.id.palletListView);
        adapter = new PalletSelectorArrayAdapter(c, R.layout.selectable_pallet_list_item, pallets);
        listView.setAdapter(adapter);
        selectAll = (CheckBox) findViewById(R.id.selectAll);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check box's listener in the adapter writes the choice into the pallet.
                CheckBox cb = (CheckBox) view.findViewById(R.id.selected);
                cb.setChecked(!cb.isChecked());
                if (!cb.isChecked()) {
                    selectAll.setChecked(false);
                }
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setAllChecked(((CheckBox) v).isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        ((EditText) findViewById(R.id.palletQuery)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter holds the search logic; selected pallets stay listed.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Utils.SELECTED_PALLET_TAGS, adapter.loadReturnList()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
