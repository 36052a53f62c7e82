/*
 * A card holding a table of line-item rows, where each row's tag is the JSONObject for that item
 * and getLineItems reads the tags back in table order. Rows come from addLineItem, called by the
 * host or by the form dialog. Editing goes through showLineItemForm and updateLineItem, which
 * finds the row whose tag is the old object and swaps in the new one. A row's delete button
 * removes it from the table, and if the item has a server id, deletes it on the server at once.
 * setProducts should be called before rows are added or the form opens, since labels and the
 * product spinner read that list.
 */
package com.valsatia.fruittracker.growercommunication.Transactions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionLineItems extends CardView {
    /**
     * Null until setProducts; used to resolve label names and to fill the form's product spinner.
     */
    private ArrayList<SpinnerListItem> products;
    private TableLayout lineItemsTable;

    public TransactionLineItems(Context context) {
        super(context);
        init(context);
    }

    public TransactionLineItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TransactionLineItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.transaction_line_items, this, true);

        lineItemsTable = (TableLayout) findViewById(R.id.lineItemsTable);

        findViewById(R.id.addLineItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null makes the form's Save add a new row instead of updating one.
                showLineItemForm(null);
            }
        });
    }

    public void setProducts(ArrayList<SpinnerListItem> products) {
        this.products = products;
    }

    public void updateLineItem(JSONObject oldLineItem, JSONObject newLineItem) {
        // findViewWithTag compares tags with equals, which JSONObject does not override, so
        // oldLineItem must be the exact object stored on the row. When no row matches, nothing
        // changes.
        View view = lineItemsTable.findViewWithTag(oldLineItem);

        if (view != null) {
            view.setTag(newLineItem);

            String productId = Utils.getJsonSafe(newLineItem, "product_id");
            String productName = Utils.getNameById(products, productId);
            String units = Utils.getJsonSafe(newLineItem, "units");

            TextView lineItemLabel = (TextView) view.findViewById(R.id.lineItemLabel);

            lineItemLabel.setText(Html.fromHtml(formatLineItemLabel(productName, units)));
        }
    }

    public void addLineItem(final JSONObject newLineItem) {
        String productId = Utils.getJsonSafe(newLineItem, "product_id");
        String productName = Utils.getNameById(products, productId);
        String units = Utils.getJsonSafe(newLineItem, "units");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View lineItem = inflater.inflate(R.layout.line_item, lineItemsTable, false);
        // The tag is the row's data: getLineItems collects it, updateLineItem replaces it, and the
        // click listener reads it.
        lineItem.setTag(newLineItem);

        TextView lineItemLabel = (TextView) lineItem.findViewById(R.id.lineItemLabel);
        ImageButton deleteButton = (ImageButton) lineItem.findViewById(R.id.deleteLineItem);

        lineItemLabel.setText(Html.fromHtml(formatLineItemLabel(productName, units)));

        lineItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the tag at click time, so after an edit the form opens with the updated
                // object rather than the one this row was created with.
                showLineItemForm((JSONObject) lineItem.getTag());
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server id is read from newLineItem, the object captured when the row was
                // created, not from the row's current tag.
                lineItemsTable.removeView(lineItem);

                // Rows without a transaction_line_item_id, never saved, are only removed from the
                // table. Saved ones are deleted on the server immediately, whether or not the sale
                // itself is saved afterwards.
                if(!TextUtils.isEmpty(Utils.getJsonSafe(newLineItem, "transaction_line_item_id"))) {
                    deleteLineItem(Utils.getJsonSafe(newLineItem, "transaction_line_item_id"));
                }
            }
        });

        lineItemsTable.addView(lineItem);
    }

    private String formatLineItemLabel(String productName, String units) {
        // Units "12" with product "Apples" gives "12 × <b>Apples</b>". Empty units drop the
        // prefix, and an empty name becomes the placeholder in bold.
        return (TextUtils.isEmpty(units) ? "" : units + " × ") +
                "<b>" + (TextUtils.isEmpty(productName) ? "(No product selected)" : productName) + "</b>";
    }

    public void showLineItemForm(final JSONObject oldLineItem) {
        // A new item starts with empty strings. For an existing item a missing key gives null,
        // which TextUtils.isEmpty treats like empty, and a null product is passed to the spinner.
        String product = "", units = "", notes = "";

        if (oldLineItem != null) {
            try {

                if (oldLineItem.has("product_id")) {
                    product = oldLineItem.getString("product_id");
                } else {
                    product = null;
                }
                if (oldLineItem.has("units")) {
                    units = oldLineItem.getString("units");
                } else {
                    units = null;
                }
                if (oldLineItem.has("notes")) {
                    notes = oldLineItem.getString("notes");
                } else {
                    notes = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View lineItemForm = LayoutInflater.from(getContext()).inflate(R.layout.line_item_form, null);
        final AlertDialog d = new AlertDialog.Builder(getContext())
                .setView(lineItemForm)
                .setTitle("Add Line Item")
                .setPositiveButton("Save", null) //Set to null. We override the onclick
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        final SearchableSpinner productSpinner = (SearchableSpinner) lineItemForm.findViewById(R.id.product);
        final EditText unitsEditText = (EditText) lineItemForm.findViewById(R.id.units);
        final EditText notesEditText = (EditText) lineItemForm.findViewById(R.id.notes);

        if (!TextUtils.isEmpty(units)) unitsEditText.setText(units);
        if (!TextUtils.isEmpty(notes)) notesEditText.setText(notes);

        Utils.setDataInSpinner(productSpinner, products, getContext(), product);

        // The buttons from getButton exist only once the dialog is showing, so the click handlers
        // are attached here. The custom Save handler controls dismissal itself.
        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                final Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = d.getButton(AlertDialog.BUTTON_NEGATIVE);
                positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {

                            JSONObject newLineItem = new JSONObject();

                            // The three puts below come after the merge with oldLineItem, so the
                            // form's values replace any same-named keys from it.
                            newLineItem = Utils.appendToJSONObject(newLineItem, oldLineItem);

                            newLineItem.put("product_id", Utils.getSelectedSpinnerItemId(productSpinner));
                            newLineItem.put("units", unitsEditText.getText().toString());
                            newLineItem.put("notes", notesEditText.getText().toString());

                            if (oldLineItem != null) {
                                updateLineItem(oldLineItem, newLineItem);
                            } else {
                                addLineItem(newLineItem);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Dismissal happens even when building the item threw, in which case the
                        // entered values are dropped without a message.
                        d.dismiss();
                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {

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
     * Returns an empty array when the table has no rows. Children without a tag are skipped, and a
     * tag that fails the cast is logged and skipped without stopping the loop.
     */
    public JSONArray getLineItems() {
        JSONArray aLineItems = new JSONArray();

        if (lineItemsTable.getChildCount() > 0) {
            for (int i = 0; i < lineItemsTable.getChildCount(); i++) {
                View v = lineItemsTable.getChildAt(i);

                if (v.getTag() != null) {
                    try {
                        JSONObject lineItem = (JSONObject) v.getTag();
                        aLineItems.put(lineItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return aLineItems;
    }

    public void deleteLineItem(String lineItemId) {
        // The request's outcome is ignored: parseResults returns a fresh result, and loadIntoUI
        // does nothing, even though the row is already gone from the table.
        NetworkTask getTransaction = new NetworkTask(getContext(), "/croptracker/transaction/action/deleteTransactionLineItem?line_item_id=" + lineItemId, new AsyncInterface() {

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                return new NetworkResultSuccess();
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess results) {

            }
        });
        getTransaction.execute((Void) null);
    }
}
