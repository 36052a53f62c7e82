/*
 * Fills and reads the block form for FarmNodeEditActivity. loadFields binds the views, copies an
 * existing node's values into them, and builds the crop spinner from the reply's "crop_types".
 * putFields copies the views into the save request. Each time a crop is chosen, the crop spinner's
 * listener rebuilds the variety spinner from varietiesByCrop and tries to reselect
 * selectedVarietyId. With node null, for a new block, no field is prefilled and cropTypeId and
 * selectedVarietyId stay null.
 */
package com.valsatia.fruittracker.farmnodes;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

/**
 * Adds a block to a farm or edits one: name, block code, crop and variety, growing area, planting
 * date, rootstock, plant count, spray rate and notes. The variety list follows the chosen crop.
 */
public class BlockActivity extends FarmNodeEditActivity {

    private EditText blockCode, growingArea, rootstock, plantCount, sprayRatePercent;
    private Spinner cropType, variety;
    private Button plantingDate;
    /**
     * {cropTypeId: {varietyId: label}} from the form reply.
     */
    private JSONObject varietiesByCrop;
    /**
     * Null for a new block; never updated when the user picks another variety.
     */
    private String selectedVarietyId;

    @Override
    protected int getLayoutId() {
        return R.layout.block_form;
    }

    @Override
    protected String getLevelName() {
        return "Block";
    }

    @Override
    protected void loadFields(FarmNode node, JSONObject form) {
        blockCode = (EditText) findViewById(R.id.blockCode);
        cropType = (Spinner) findViewById(R.id.cropType);
        variety = (Spinner) findViewById(R.id.variety);
        growingArea = (EditText) findViewById(R.id.growingArea);
        plantingDate = (Button) findViewById(R.id.plantingDate);
        rootstock = (EditText) findViewById(R.id.rootstock);
        plantCount = (EditText) findViewById(R.id.plantCount);
        sprayRatePercent = (EditText) findViewById(R.id.sprayRatePercent);

        // putFields reads the chosen date back from this button's text.
        plantingDate.setOnClickListener(Utils.datePickerListener(c, plantingDate));
        // A reply without "varieties" gets an empty object, so every lookup in the listener
        // returns null instead of failing.
        varietiesByCrop = form.optJSONObject("varieties") == null ? new JSONObject() : form.optJSONObject("varieties");

        String cropTypeId = null;
        if (node != null) {
            blockCode.setText(node.getBlockId());
            growingArea.setText(node.getGrowingArea());
            // A blank stored date leaves the button's existing text, which putFields sends as ""
            // when it is the tap_to_select string.
            if (!TextUtils.isEmpty(node.getPlantingDate())) {
                plantingDate.setText(node.getPlantingDate());
            }
            rootstock.setText(node.getRootstock());
            plantCount.setText(node.getPlantCount());
            sprayRatePercent.setText(node.getSprayRatePercent());
            cropTypeId = node.getCropTypeId();
            selectedVarietyId = node.getVarietyId();
        }

        // The crop's first selection (and every later one) fills the variety list.
        cropType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A crop missing from varietiesByCrop gives an empty variety list instead of an
                // error.
                JSONObject varieties = varietiesByCrop.optJSONObject(Utils.getSelectedSpinnerItemId(cropType));
                // The stored variety is selected only while its own crop is chosen.
                Utils.setDataInSpinner(variety, Utils.jsonToSpinnerListItemArray(varieties == null ? new JSONObject() : varieties, true), c, selectedVarietyId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        JSONObject cropTypes = form.optJSONObject("crop_types");
        Utils.setDataInSpinner(cropType, Utils.jsonToSpinnerListItemArray(cropTypes == null ? new JSONObject() : cropTypes, true), c, cropTypeId, true);
    }

    /**
     * Reads the views that loadFields bound, so it works only after loadFields has run.
     */
    @Override
    protected void putFields(NetworkTask saveFarmNode) {
        saveFarmNode.addParam("block_id", blockCode.getText().toString());
        saveFarmNode.addParam("crop_type_id", Utils.getSelectedSpinnerItemId(cropType));
        // Sends the variety selected now, which after a crop change can differ from
        // selectedVarietyId.
        saveFarmNode.addParam("variety_id", Utils.getSelectedSpinnerItemId(variety));
        saveFarmNode.addParam("growing_area", growingArea.getText().toString());
        // The button's placeholder text means no planting date.
        saveFarmNode.addParam("planting_date", plantingDate.getText().toString().equals(getString(R.string.tap_to_select)) ? "" : plantingDate.getText().toString());
        // Text fields go out as typed, with no trimming or check, so an empty field sends an empty
        // value.
        saveFarmNode.addParam("rootstock", rootstock.getText().toString());
        saveFarmNode.addParam("plant_count", plantCount.getText().toString());
        saveFarmNode.addParam("spray_rate_percent", sprayRatePercent.getText().toString());
    }
}
