/*
 * Builds the first page of the pack event wizard, where the user records the pack date, lot number
 * and packing location and picks the products being packed. Each product picked in the
 * multi-select spinner adds a row to productTable, and each row carries its product's JSON object
 * as its view tag. Those tags are the page's only store of per-product wax lot and cleanliness
 * data: tapping a row opens an edit dialog that swaps in a changed copy, deselecting a product
 * removes its row, and getData reads the tags back in table order. When the wizard holds an
 * existing event, its stored values and product rows are restored while the view is created.
 */
package com.valsatia.fruittracker.pack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.utils.FTEditTextSpinnerWidget;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;

public class PackStep1 extends FTWizardPage {

    private String TAG = "PackStep1";

    private Button mPackDate;
    private EditText mLotNumber;
    private MultiSelectSpinner<SpinnerListItem> mSelectProducts;
    private FTEditTextSpinnerWidget mPackingLocation;

    /**
     * Holds one inflated row per selected product; each row's tag is the JSONObject that
     * addWaxLotItem built it from.
     */
    private TableLayout productTable;
    private TextView packagingInstructions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pack_step_1, container, false);

        mPackDate = view.findViewById(R.id.PRE_pack_date);
        mLotNumber = view.findViewById(R.id.PRE_pack_lot);
        mSelectProducts = view.findViewById(R.id.PRE_select_products);
        mPackingLocation = view.findViewById(R.id.PRE_packing_location);

        productTable = view.findViewById(R.id.productTable);
        packagingInstructions = view.findViewById(R.id.packagingInstructions);

        // The product choices come from the wizard's aProducts list.
        mSelectProducts.setItemStrings("product", "products").setItems(((PackEventWizard)this.getWizard()).aProducts)
                .setThreshold(2);
        mSelectProducts.setSelection(0, false);
        mSelectProducts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An id of 1 is treated as a product being ticked and an id of 0 as one being
                // unticked; any other id is ignored.
                if (id == 1) {
                    // User selected a product
                    JSONObject productWaxLotItem = new JSONObject();
                    try {
                        // The new row starts with the wizard's previousWaxLot and packaging marked
                        // clean ("1"). If a put fails, the exception is only printed and the
                        // partly filled object is still added as a row.
                        productWaxLotItem.put("product_id", mSelectProducts.getItemAtPosition(position).getId());
                        productWaxLotItem.put("product_title", mSelectProducts.getItemAtPosition(position).getItem());
                        productWaxLotItem.put("wax_lot", ((PackEventWizard)getWizard()).previousWaxLot);
                        productWaxLotItem.put("packaging_clean", "1");
                    } catch (Exception e) { // Actually JSONException
                        e.printStackTrace();
                    }
                    addWaxLotItem(productWaxLotItem);
                } else if (id == 0) {
                    // User deselected a product
                    removeWaxLotItem(mSelectProducts.getItemAtPosition(position).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mPackingLocation.setData(((PackEventWizard)this.getWizard()).aPackingLocations, null);

        // Set up date and time picker for button click
        mPackDate.setOnClickListener(Utils.dateTimePickerListener(getContext(), mPackDate));
        // The button shows the current time by default; a stored pack_date for an edited event
        // replaces this text below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        mPackDate.setText(dateFormat.format(Calendar.getInstance().getTime()));

        // Check if we are editing an existing record and set the stored values if so
        JSONObject event = ((PackEventWizard)this.getWizard()).event;
        if (event != null) {
            try {
                if (event.has("pack_date")) { mPackDate.setText(event.getString("pack_date")); }
                if (event.has("pack_lot")) { mLotNumber.setText(event.getString("pack_lot")); }
                if (event.has("packing_location")) { mPackingLocation.setInput(event.getString("packing_location")); }
                // Stored products are an object keyed by product id, for example {"12":
                // {"product_title": ..., "wax_lot": ..., "packaging_clean": "1"}}.
                if (event.has("products")) {
                    ArrayList<SpinnerListItem> aSelectProducts = new ArrayList<>();
                    JSONObject products = event.getJSONObject("products");
                    Iterator<?> iterator = products.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String waxLot = products.getJSONObject(key).getString("wax_lot");
                        String productTitle = products.getJSONObject(key).getString("product_title");
                        boolean packingChecked = products.getJSONObject(key).getString("packaging_clean").equals("1") ? true : false;
                        // Copies the key into the product object so removeWaxLotItem and the edit
                        // dialog can find this row by product_id.
                        products.getJSONObject(key).put("product_id", key);

                        // Add products to select product spinner to mark to the 'correct' products selected
                        SpinnerListItem item = new SpinnerListItem(key, productTitle);
                        aSelectProducts.add(item);
                        // Build product table
                        addWaxLotItem(products.getJSONObject(key));
                    }
                    // Ticks the restored products in the spinner in one call after all their rows
                    // have been built.
                    mSelectProducts.setSelection(aSelectProducts);
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        return view;
    }


    /**
     * Inflates a row showing the item's title, wax lot and cleanliness state and inserts it at
     * atPosition. The edit dialog passes the index of the row it replaced, so a changed product
     * keeps its place in the table; -1 puts the row at the end. The item is attached as the row's
     * tag and read again by the click listener, removeWaxLotItem and buildWaxLotList.
     */
    public void addWaxLotItem(int atPosition, JSONObject item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View waxLotRow = inflater.inflate(R.layout.waxlot_product_row, productTable, false);

        TextView product = waxLotRow.findViewById(R.id.productName);
        TextView waxLotEditText = waxLotRow.findViewById(R.id.waxlot);
        TextView checkedForCleanliness = waxLotRow.findViewById(R.id.checkedForCleanliness);

        String waxLot = Utils.getJsonSafe(item, "wax_lot");
        String productTitle = Utils.getJsonSafe(item, "product_title");
        // packaging_clean is stored as the string "1" for checked; every other value, including a
        // missing key, shows as not checked.
        boolean checked = Utils.getJsonSafe(item, "packaging_clean").equals("1") ? true : false;

        product.setText(productTitle);
        waxLotEditText.setText("Wax lot: " + waxLot);

        if (checked) {
            checkedForCleanliness.setText("Packaging Checked for Cleanliness");
            checkedForCleanliness.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_grey600_24dp, 0, 0, 0);
        } else {
            checkedForCleanliness.setText("Packaging Not Checked for Cleanliness");
            checkedForCleanliness.setCompoundDrawablesWithIntrinsicBounds(R.drawable.close, 0, 0, 0);
        }

        waxLotRow.setTag(item);
        waxLotRow.setOnClickListener(waxLotProductRowClickListener());

        // Add at the given position (-1 appends to the end of the table)
        productTable.addView(waxLotRow, atPosition);

        // Update packaging instructions
        packagingInstructions.setText("(Tap row to edit)");
    }

    /**
     * Appends the item as the last row of the table.
     */
    public void addWaxLotItem(JSONObject item) {
        addWaxLotItem(-1, item);
    }

    private View.OnClickListener waxLotProductRowClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    showWaxlotProductForm((JSONObject)v.getTag());
                }
            }
        };
    }

    /**
     * Opens a dialog where the user edits the wax lot and cleanliness check of the row whose tag
     * is item. The Save and Cancel handlers are attached in onShow and replace the builder's null
     * handlers, so each one closes the dialog itself with dismiss.
     */
    private void showWaxlotProductForm(final JSONObject item) {
        // Create form for editing waxlot, product data
        final View waxlotProductForm = LayoutInflater.from(getContext()).inflate(R.layout.waxlot_product_form, null);
        final AlertDialog waxLotDialog = new AlertDialog.Builder(getContext())
                .setView(waxlotProductForm)
                .setTitle("Edit Product")
                .setPositiveButton("Save", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                ;

        TextView productName = waxlotProductForm.findViewById(R.id.productName);
        final EditText waxLotEditText = waxlotProductForm.findViewById(R.id.waxlot);
        final CheckBox checkedForCleanliness = waxlotProductForm.findViewById(R.id.checkedForCleanliness);

        String productTitle = Utils.getJsonSafe(item, "product_title");
        String waxLot = Utils.getJsonSafe(item, "wax_lot");
        boolean checked = Utils.getJsonSafe(item, "packaging_clean").equals("1") ? true : false;

        // Fill form fields with data
        productName.setText(productTitle);
        waxLotEditText.setText(waxLot);
        checkedForCleanliness.setChecked(checked);

        waxLotDialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = waxLotDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = waxLotDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If item has no product_id, getString throws before anything changes; the
                        // catch prints it and the dialog is still dismissed, leaving the table as
                        // it was.
                        try {
                            // Remove item from table
                            int oldPos = removeWaxLotItem(item.getString("product_id"));

                            // Add item
                            JSONObject productWaxLotItem = new JSONObject(item.toString());
                            productWaxLotItem.put("wax_lot", waxLotEditText.getText().toString());
                            productWaxLotItem.put("packaging_clean", checkedForCleanliness.isChecked() ? "1" : "0");
                            addWaxLotItem(oldPos, productWaxLotItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        waxLotDialog.dismiss();
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        waxLotDialog.dismiss();
                    }
                });
            }
        });
        waxLotDialog.show();
    }

    /**
     * Removes the first row whose tagged product_id equals productId and returns its former index,
     * or -1 when no row matches. Rows whose tag cannot be read are skipped. Whenever the table
     * ends up empty, the instructions go back to asking for a product.
     */
    private int removeWaxLotItem(String productId) {
        for (int i = 0; i < productTable.getChildCount(); i++) {
            if (productTable.getChildAt(i).getTag() != null) {
                try {
                    JSONObject item = (JSONObject)productTable.getChildAt(i).getTag();
                    if (item.getString("product_id").equals(productId)) {
                        productTable.removeViewAt(i);
                        if (productTable.getChildCount() == 0) {
                            // Update packging instrutions
                            packagingInstructions.setText("Select 1 or more packing products");
                        }
                        return i;
                    }
                } catch (Exception e) { // Actually JSONException
                    e.printStackTrace();
                }
            }
        }
        if (productTable.getChildCount() == 0) {
            // Update packging instructions
            packagingInstructions.setText("Select 1 or more packing products");
        }
        return -1;
    }

    /**
     * Collects the row tags in table order, the same order the user sees; rows without a tag are
     * skipped.
     */
    private ArrayList<JSONObject> buildWaxLotList() {
        ArrayList<JSONObject> returnList = new ArrayList<>();
        for (int i = 0; i < productTable.getChildCount(); i++) {
            if (productTable.getChildAt(i).getTag() != null) {
                try {
                    JSONObject item = (JSONObject)productTable.getChildAt(i).getTag();
                    returnList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnList;
    }

    /**
     * Returns the page's values, or null if building them throws. products and wax_lots are stored
     * as Gson-produced JSON strings, not as nested JSON values, so a reader of this data has to
     * parse them again.
     */
    @Override
    public JSONObject getData() {
        try {
            JSONObject data = new JSONObject();
            data.put("pack_date", mPackDate.getText().toString());
            data.put("pack_lot", mLotNumber.getText().toString());
            data.put("products", new Gson().toJson(mSelectProducts.getSelectedItemsAsArrayList()));
            data.put("packing_location", mPackingLocation.getInput());
            data.put("wax_lots", new Gson().toJson(buildWaxLotList()));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * This page always accepts its input; no field is required.
     */
    @Override
    public boolean validate() {
        return true;
    }
}
