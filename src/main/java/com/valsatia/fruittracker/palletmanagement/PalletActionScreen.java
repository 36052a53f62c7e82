package com.valsatia.fruittracker.palletmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.pack.EditPalletForm;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

/**
 * The pallet hub: shows the pallet whose id comes in EXTRA_PALLET and starts what works on it,
 * Split (SplitPallet), Merge (MergePallet) and Edit (EditPalletForm). The pallet is fetched with
 * findPallet by pallet_id, in the shape PalletFinder gets, and fetched again whenever one of
 * those screens returns OK, so what it shows stays current.
 */
public class PalletActionScreen extends FTActivity {
    private String palletId;
    private JSONObject pallet;
    private TextView palletTag, product, supplier, units;
    private View splitButton, mergeButton, editButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pallet_action_screen);

        palletTag = (TextView) findViewById(R.id.palletTag);
        product = (TextView) findViewById(R.id.product);
        supplier = (TextView) findViewById(R.id.supplier);
        units = (TextView) findViewById(R.id.units);
        splitButton = findViewById(R.id.splitButton);
        mergeButton = findViewById(R.id.mergeButton);
        editButton = findViewById(R.id.editButton);

        setActionButtonListeners();
        setActionsEnabled(false);

        palletId = getIntent().getStringExtra(Utils.EXTRA_PALLET);
        if (TextUtils.isEmpty(palletId)) {
            Utils.showErrorMessage(c, "Invalid pallet", "No pallet was given", true);
        } else {
            loadPallet();
        }
    }

    private void loadPallet() {
        showProgressDialog("Loading pallet...", "Please wait...");
        NetworkTask findPallet = new NetworkTask(c, "/croptracker/packing/action/findPallet?pallet_id=" + palletId, new AsyncInterface() {
            JSONObject foundPallet;

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    if (resultObj.has("searchStatus") && resultObj.getString("searchStatus").equals("found")) {
                        foundPallet = resultObj;
                    } else {
                        resultSuccess.setErrorMsg("Pallet " + palletId + " was not found");
                        resultSuccess.setSuccess(false);
                    }
                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                dismissProgressDialog();
                if (resultSuccess.isSuccess()) {
                    pallet = foundPallet;
                    showPallet();
                } else {
                    Utils.showErrorMessage(c, "Error loading pallet", resultSuccess.getErrorMsg(), true);
                }
            }
        });
        findPallet.execute((Void) null);
    }

    private void showPallet() {
        String tag = Utils.getJsonSafe(pallet, "pallet_tag");
        setTitle("Pallet " + tag);
        palletTag.setText("Pallet tag: " + tag);
        product.setText(Utils.getJsonSafe(pallet, "product_name"));
        supplier.setText("Supplier: " + Utils.getJsonSafe(pallet, "supplier_contact_name"));
        units.setText(Utils.getJsonSafe(pallet, "units") + " units");
        setActionsEnabled(true);
    }

    private void setActionsEnabled(boolean enabled) {
        splitButton.setEnabled(enabled);
        mergeButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
    }

    private void setActionButtonListeners() {
        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(c, SplitPallet.class)
                        .putExtra(Utils.EXTRA_PALLET, pallet.toString())
                        .putExtra("REQUEST_CODE", Utils.PALLET_ACTION), Utils.PALLET_ACTION);
            }
        });
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(c, MergePallet.class)
                        .putExtra(Utils.EXTRA_PALLET, pallet.toString()), Utils.PALLET_ACTION);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(c, EditPalletForm.class)
                        .putExtra(Utils.EXTRA_PALLET, palletId)
                        .putExtra(Utils.EXTRA_PRODUCT, Utils.getJsonSafe(pallet, "product_id"))
                        .putExtra(Utils.EXTRA_PACK, Utils.getJsonSafe(pallet, "event_id")), Utils.REQUEST_PALLET_EDIT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadPallet();
        }
    }
}
