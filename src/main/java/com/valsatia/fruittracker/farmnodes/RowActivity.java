package com.valsatia.fruittracker.farmnodes;

import android.widget.EditText;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.NetworkTask;

import org.json.JSONObject;

/**
 * Adds a row to a block or edits one: name, plant count, plant spacing and notes. A new row takes
 * its block's crop and variety on the server.
 */
public class RowActivity extends FarmNodeEditActivity {

    private EditText plantCount, plantSpacing;

    @Override
    protected int getLayoutId() {
        return R.layout.row_form;
    }

    @Override
    protected String getLevelName() {
        return "Row";
    }

    @Override
    protected void loadFields(FarmNode node, JSONObject form) {
        plantCount = (EditText) findViewById(R.id.plantCount);
        plantSpacing = (EditText) findViewById(R.id.plantSpacing);
        if (node != null) {
            plantCount.setText(node.getPlantCount());
            plantSpacing.setText(node.getPlantSpacing());
        }
    }

    @Override
    protected void putFields(NetworkTask saveFarmNode) {
        saveFarmNode.addParam("plant_count", plantCount.getText().toString());
        saveFarmNode.addParam("plant_spacing", plantSpacing.getText().toString());
    }
}
