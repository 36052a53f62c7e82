package com.valsatia.fruittracker.farmnodes;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.address.AddressActivity;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

/**
 * Adds a farm to the organisation or edits one: name, address and notes. The address is entered
 * in AddressActivity, which saves it and hands back its ids.
 */
public class FarmActivity extends FarmNodeEditActivity {

    private TextView addressSummary;
    private String addressId, publicAddressId;

    @Override
    protected int getLayoutId() {
        return R.layout.farm_form;
    }

    @Override
    protected String getLevelName() {
        return "Farm";
    }

    @Override
    protected void loadFields(FarmNode node, JSONObject form) {
        addressSummary = (TextView) findViewById(R.id.addressSummary);
        Button addressButton = (Button) findViewById(R.id.addressButton);
        if (node != null) {
            addressId = node.getAddressId();
            publicAddressId = node.getPublicAddressId();
        }
        // The form reply describes the farm's current address in one line, "" when it has none.
        String address = Utils.getJsonSafe(form, "address");
        addressSummary.setText(address.isEmpty() ? getString(R.string.farmmgr_no_address) : address);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(c, AddressActivity.class), Utils.REQUEST_ADDRESS);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utils.REQUEST_ADDRESS && resultCode == RESULT_OK) {
            addressId = data.getStringExtra(Utils.EXTRA_ADDRESS_ID);
            publicAddressId = data.getStringExtra(Utils.EXTRA_PUBLIC_ADDRESS_ID);
            addressSummary.setText(R.string.farmmgr_new_address);
        }
    }

    @Override
    protected void putFields(NetworkTask saveFarmNode) {
        // Left out when the farm has no address and none was entered.
        if (addressId != null) {
            saveFarmNode.addParam("address_id", addressId);
            saveFarmNode.addParam("public_address_id", publicAddressId);
        }
    }
}
