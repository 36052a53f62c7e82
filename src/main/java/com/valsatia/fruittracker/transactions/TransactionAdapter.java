/*
 * Binds a list of transaction JSON objects to spinner rows, for both the closed view and the
 * dropdown, using one row layout. getView finds each row's fields and then takes one of two paths.
 * For a placeholder it shows the HTML "display" text and hides the detail table. For a real
 * transaction it fills the header, labels and values, choosing labels and source keys by
 * "transaction_type_id". The static factories build the three placeholder objects that
 * isPlaceHolderTransaction recognizes, and indexOfTransaction maps a "transaction_id" back to a
 * list position.
 */
package com.valsatia.fruittracker.transactions;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;

import java.util.List;

import org.json.JSONObject;

import static com.valsatia.fruittracker.utils.Utils.getJsonSafe;

public class TransactionAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Holds the list given to the constructor, which is also passed to the superclass; getView and
     * indexOfTransaction read positions from it directly.
     */
    private List<JSONObject> transactions;

    public TransactionAdapter(Context context, List<JSONObject> objects) {
        super(context, R.layout.transaction_spinner_item, objects);

        transactions = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A row is inflated only when there is no recycled one, so every field below must be
            // rewritten on each call or it would keep another transaction's values.
            v = vi.inflate(R.layout.transaction_spinner_item, null);
        }

        //Variables
        TextView header = (TextView) v.findViewById(R.id.header);
        TextView customerLabel = (TextView) v.findViewById(R.id.customerLabel);
        TextView customer = (TextView) v.findViewById(R.id.customer);
        TextView destinationLabel = (TextView) v.findViewById(R.id.destinationLabel);
        TextView destination = (TextView) v.findViewById(R.id.destination);
        TextView transactionNumberLabel = (TextView) v.findViewById(R.id.transactionNumberLabel);
        TextView transactionNumber = (TextView) v.findViewById(R.id.transactionNumber);
        TextView referenceNumberLabel = (TextView) v.findViewById(R.id.referenceNumberLabel);
        TextView referenceNumber = (TextView) v.findViewById(R.id.referenceNumber);
        TextView shipDate = (TextView) v.findViewById(R.id.shipDate);
        TableLayout table = (TableLayout) v.findViewById(R.id.table);

        //Grab the json object
        final JSONObject transaction = transactions.get(position);

        //Check if this is a 'please select' type place holder
        if (isPlaceHolderTransaction(transaction)) {
            // Hides the detail table so a placeholder shows only its header; the other branch sets
            // it visible again because the same row view may be reused for either kind.
            table.setVisibility(View.GONE);

            // Html.fromHtml renders the <b> and <br> tags in the auto and none placeholders'
            // display text as a bold title over a second line.
            header.setText(Html.fromHtml(getJsonSafe(transaction, "display")));
            // A recycled row may still carry the bold typeface set by the real-data branch;
            // creating a NORMAL variant of the current typeface removes it.
            header.setTypeface(Typeface.create(header.getTypeface(), Typeface.NORMAL));
        } else {//Showing real data
            table.setVisibility(View.VISIBLE);
            header.setTypeface(header.getTypeface(), Typeface.BOLD);

            String transactionType = getJsonSafe(transaction, "transaction_type", "N/A"),
                    drop = getJsonSafe(transaction, "order_id");
            // Example: type "Transfer" with order_id "12" gives "Transfer  |  Drop #12", while an
            // empty order_id gives just "Transfer".
            header.setText(transactionType + (TextUtils.isEmpty(drop) ? "" : "  |  Drop #" + drop));
            // Each case sets all four labels and both the customer and destination values, so
            // nothing from a previously shown row survives. Ids are compared as strings, so the
            // value must be exactly "1" to "6". The key feeding the customer field varies: case 2
            // reads customer_name under the Supplier label, and cases 3 and 6 read supplier_name.
            switch (getJsonSafe(transaction, "transaction_type_id")) {
                case "2":
                    transactionNumberLabel.setText("Transaction #");
                    referenceNumberLabel.setText("Reference #");
                    customerLabel.setText("Supplier");
                    customer.setText(getJsonSafe(transaction, "customer_name", "N/A"));
                    destinationLabel.setText("Receiving Loc.");
                    destination.setText(getJsonSafe(transaction, "shipping_location_name", "N/A"));
                    break;
                case "3"://Consignment
                    transactionNumberLabel.setText("Consignment Order #");
                    referenceNumberLabel.setText("Reference #");
                    customerLabel.setText("Supplier");
                    customer.setText(getJsonSafe(transaction, "supplier_name", "N/A"));
                    destinationLabel.setText("Receiving Loc.");
                    destination.setText(getJsonSafe(transaction, "shipping_location_name", "N/A"));
                    break;
                case "6":
                    transactionNumberLabel.setText("Transaction #");
                    referenceNumberLabel.setText("Reference #");
                    customerLabel.setText("Supplier");
                    customer.setText(getJsonSafe(transaction, "supplier_name", "N/A"));
                    destinationLabel.setText("Shipping Address");
                    destination.setText(getJsonSafe(transaction, "shipping_address_name", "N/A"));
                    break;
                case "4":
                    transactionNumberLabel.setText("Transaction #");
                    referenceNumberLabel.setText("Reference #");
                    customerLabel.setText("Customer");
                    customer.setText(getJsonSafe(transaction, "customer_name", "N/A"));
                    destinationLabel.setText("Customer Address");
                    destination.setText(getJsonSafe(transaction, "shipping_address_name", "N/A"));
                    break;
                case "5"://Transfer
                    transactionNumberLabel.setText("Transfer #");
                    referenceNumberLabel.setText("Reference #");
                    customerLabel.setText("Customer");
                    customer.setText(getJsonSafe(transaction, "customer_name", "N/A"));
                    destinationLabel.setText("Destination");
                    destination.setText(getJsonSafe(transaction, "shipping_location_name", "N/A"));
                    break;
                case "1":
                    transactionNumberLabel.setText("Sales Order #");
                    referenceNumberLabel.setText("Purchase Order #");
                    customerLabel.setText("Customer");
                    customer.setText(getJsonSafe(transaction, "customer_name", "N/A"));
                    destinationLabel.setText("Destination");
                    destination.setText(getJsonSafe(transaction, "shipping_address_name", "N/A"));
                    break;
                // Any type id not listed above gets the generic labels, with customer_name under
                // the Supplier label and shipping_address_name as the destination.
                default:
                    transactionNumberLabel.setText("Transaction #");
                    referenceNumberLabel.setText("Reference #");
                    destinationLabel.setText("Destination");
                    destination.setText(getJsonSafe(transaction, "shipping_address_name", "N/A"));
                    customerLabel.setText("Supplier");
                    customer.setText(getJsonSafe(transaction, "customer_name", "N/A"));
                    break;
            }

            // These three fields are read the same way for every type, which is why they sit
            // outside the switch.
            transactionNumber.setText(getJsonSafe(transaction, "transaction_number", "N/A"));
            referenceNumber.setText(getJsonSafe(transaction, "reference_number", "N/A"));
            shipDate.setText(getJsonSafe(transaction, "transaction_ship_date", "N/A"));
        }

        return v;
    }

    /**
     * Returns the position of the first item whose "transaction_id" equals the argument, or -1. A
     * null or empty id returns -1 before the loop, so placeholders, whose id is "", can't be found
     * this way.
     */
    public int indexOfTransaction(@Nullable String transaction_id) {
        if (!TextUtils.isEmpty(transaction_id)) {
            for (int i = 0; i < transactions.size(); i++) {
                if (getJsonSafe(transactions.get(i), "transaction_id").equals(transaction_id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Both tests must hold: an empty id and a "type" containing "placeholder". The types
     * "placeholder", "auto_placeholder" and "none_placeholder" from the factories below all match,
     * while any item with a non-empty id counts as real data.
     */
    public boolean isPlaceHolderTransaction(JSONObject transaction) {
        return TextUtils.isEmpty(getJsonSafe(transaction, "transaction_id"))
                && getJsonSafe(transaction, "type", "").contains("placeholder");
    }

    public static JSONObject getPlaceholderTransaction() {
        JSONObject object;
        // put declares JSONException, so the chain is wrapped, and on failure an empty JSONObject
        // is returned instead.
        try {
            object = new JSONObject().put("transaction_id", "")
                    .put("display", "Please choose")
                    .put("type", "placeholder");
        } catch (Exception e) {
            object = new JSONObject();
        }
        return object;
    }

    public static JSONObject getAutoPlaceholderTransaction() {
        JSONObject object;
        try {
            // Same shape as the plain placeholder, differing only in its two-line HTML display and
            // its type, which still contains "placeholder".
            object = new JSONObject().put("transaction_id", "")
                    .put("display", "<b>Auto Link Pallet Transactions</b><br>Pallets loaded while this option is selected will have their transactions linked to this shipping event.")
                    .put("type", "auto_placeholder");
        } catch (Exception e) {
            object = new JSONObject();
        }
        return object;
    }

    public static JSONObject getNonePlaceholderTransaction() {
        JSONObject object;
        try {
            // Built like the auto placeholder; only the display text and the "none_placeholder"
            // type differ.
            object = new JSONObject().put("transaction_id", "")
                    .put("display", "<b>Select NO Transaction</b><br>Pallets loaded while this option is selected will have their transactions unset.")
                    .put("type", "none_placeholder");
        } catch (Exception e) {
            object = new JSONObject();
        }
        return object;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Delegating gives dropdown rows the same layout and placeholder handling as the closed
        // spinner view.
        return getView(position, convertView, parent);
    }
}
