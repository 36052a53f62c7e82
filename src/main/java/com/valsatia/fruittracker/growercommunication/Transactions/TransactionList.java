/*
 * Shows the grower's transactions as a list of raw JSON objects and lets the user open, delete or
 * add transactions. The overrides give the FTList base its endpoint, messages, row adapter and
 * click handler. Each row shows the display text, the type name and the contact. Tapping a
 * consignment order or consignment sale opens its record screen for that transaction. A row's
 * popup menu asks for confirmation, then calls the delete endpoint and refreshes the list. The add
 * action first fetches the type names, keeps them in a name-to-id map, and then starts the chosen
 * record screen without a transaction id.
 */
package com.valsatia.fruittracker.growercommunication.Transactions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valsatia.fruittracker.FTList;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TransactionList extends FTList<JSONObject> {

    private static final String TAG = TransactionList.class.getSimpleName();

    /**
     * Type ids are strings because they are compared, through String switches, with values read by
     * Utils.getJsonSafe and with the ids held as map values in addTransaction.
     */
    public static final String TRANSACTION_TYPE_SALES_ORDER = "1";
    public static final String TRANSACTION_TYPE_PURCHASE_ORDER = "2";
    public static final String TRANSACTION_TYPE_CONSIGNMENT_ORDER = "3";
    public static final String TRANSACTION_TYPE_CONSIGNMENT_SALE = "4";
    public static final String TRANSACTION_TYPE_TRANSFER = "5";
    public static final String TRANSACTION_TYPE_RETURN = "6";


    @Override
    protected String getUrl() {
        // Relative endpoint that lists the transactions; it carries no query parameters.
        return "/croptracker/transaction/action/getTransactions";
    }

    @Override
    protected boolean shouldShowNoResultsScreen() {
        return true;
    }

    @Override
    protected String getLoadingMsg() {
        return "Loading transactions...";
    }

    @Override
    protected boolean hasLoadMore() {
        // Reports that the list has no "load more" paging.
        return false;
    }

    @Override
    protected String getNoResultsMsg() {
        return "No transactions recorded";
    }

    @Override
    protected String getNoResultsInstructions() {
        return "Tap the + in the top right corner to add a new transaction";
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the adapter's items, and each item is the raw
                // transaction JSON.
                final JSONObject transaction = (JSONObject)getAdapter().getItem(position);
                final String transactionTypeId = Utils.getJsonSafe(transaction, "transaction_type_id");


                // Only consignment orders and consignment sales open a screen; the other known ids
                // and any unlisted id fall through and do nothing.
                switch(transactionTypeId){
                    case TRANSACTION_TYPE_SALES_ORDER:
                        break;
                    case TRANSACTION_TYPE_PURCHASE_ORDER:
                        break;
                    case TRANSACTION_TYPE_CONSIGNMENT_ORDER:
                        // Passing transaction_id as EXTRA_TRANSACTION_ID makes the record screen
                        // open this existing transaction; addTransaction starts the same
                        // activities without the extra.
                        Intent i = new Intent(getContext(), RecordConsignmentOrder.class);
                        i.putExtra("EXTRA_TRANSACTION_ID", Utils.getJsonSafe(transaction, "transaction_id"));
                        startActivity(i);
                        break;
                    case TRANSACTION_TYPE_CONSIGNMENT_SALE:
                        // Reuses the variable declared in the earlier case, because all cases of a
                        // switch share one scope.
                        i = new Intent(getContext(), RecordConsignmentSale.class);
                        i.putExtra("EXTRA_TRANSACTION_ID", Utils.getJsonSafe(transaction, "transaction_id"));
                        startActivity(i);
                        break;
                    case TRANSACTION_TYPE_TRANSFER:
                        break;
                    case TRANSACTION_TYPE_RETURN:
                        break;
                }
            }
        };
    }

    @Override
    protected AdapterView.OnItemLongClickListener onLongItemClick() {
        // Returning null means rows have no long-press handler.
        return null;
    }

    @Override
    protected Class<JSONObject> getItemType() {
        return JSONObject.class;
    }

    @Override
    public JSONObject parseItemFromJSON(JSONObject json) {
        // Items are kept as the server's JSON unchanged, so row binding and click handling read
        // fields by key through Utils.getJsonSafe.
        return json;
    }

    @Override
    protected GenericArrayAdapter getAdapter() {
        // Builds the row adapter over the list from getItemList, using the transaction_list_item
        // layout and binding fields in the callback below.
        return new GenericArrayAdapter(getContext(), R.layout.transaction_list_item, getItemList(),
                new AdapterViewInterface() {
                    @Override
                    public View getView(View v, Object object) {
                        final JSONObject event = (JSONObject) object;

                        TextView title = (TextView) v.findViewById(R.id.title);
                        TextView subtitle1 = (TextView) v.findViewById(R.id.subtitle1);
                        TextView subtitle2 = (TextView) v.findViewById(R.id.subtitle2);
                        final ImageButton options = (ImageButton) v.findViewById(R.id.options);

                        title.setText(Utils.getJsonSafe(event, "display"));
                        subtitle1.setText(Utils.getJsonSafe(event, "transaction_type_name"));
                        subtitle2.setText(Utils.getJsonSafe(event, "contact_name"));
                        // Hides the contact line when contact_name is empty, so rows without a
                        // contact take less space; visibility is set for both outcomes.
                        subtitle2.setVisibility(TextUtils.isEmpty(subtitle2.getText().toString())? View.GONE: View.VISIBLE);

                        options.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is anchored to the row's own options button.
                                PopupMenu popup = new PopupMenu(getContext(), options);
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.transaction_select_menu, popup.getMenu());
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // The id comes from the JSON captured for this row, so the
                                        // menu acts on the row it was opened from.
                                        final String transactionId = Utils.getJsonSafe(event, "transaction_id");
                                        switch (item.getItemId()) {
                                            case R.id.delete:
                                                deleteTransaction(transactionId);
                                                break;
                                        }
                                        // Returns true for every menu item, which marks the click
                                        // as handled.
                                        return true;
                                    }
                                });
                                popup.show();
                            }
                        });

                        return v;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.transaction_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here and otherwise takes the superclass's answer.
        boolean success = true;

        switch (item.getItemId()) {
            case R.id.refresh:
                refresh(false);
                break;
            case R.id.add_transaction:
                addTransaction();
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    /**
     * Deletes in three stages: a confirmation dialog, a network request on "Yes", then a list
     * refresh or an error dialog.
     */
    private void deleteTransaction(final String transactionId){
        Utils.showSimpleDialog(getContext(), "Confirm deletion", "Are you sure you want to delete this transaction?",
                "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog opened here is dismissed as the first step of
                        // loadIntoUI, on both success and failure.
                        showProgressDialog("Deleting transaction", "Please wait...");
                        // Sends the id to the delete endpoint as the transaction_id query
                        // parameter.
                        NetworkTask deleteTransaction = new NetworkTask(getContext(), "/croptracker/transaction/action/deleteTransaction?transaction_id=" + transactionId,
                                new AsyncInterface() {
                                    @Override
                                    public NetworkResultSuccess parseResults(String resultString) {
                                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                                        try {
                                            // The response must be a JSON object with a "status"
                                            // key; if the key is missing, getString throws and the
                                            // catch below records the failure.
                                            JSONObject successObject = new JSONObject(resultString);
                                            String status = successObject.getString("status");
                                            // Only the exact status "success" counts as success;
                                            // any other status text becomes the error message the
                                            // user sees, e.g. {"status":"not found"} shows "not
                                            // found".
                                            if(status.equals("success")){
                                                //nothing to do really
                                            }else{
                                                //error message
                                                resultSuccess.setErrorMsg(status);
                                                resultSuccess.setSuccess(false);
                                            }
                                        }catch(Exception e) {
                                            // A parse failure is reported through the app, and the
                                            // exception message becomes the error text.
                                            getApp().sendErrorMessage(getContext(), e);
                                            e.printStackTrace();
                                            resultSuccess.setErrorMsg(e.getMessage());
                                            resultSuccess.setSuccess(false);
                                        }
                                        return resultSuccess;
                                    }

                                    @Override
                                    public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                                        dismissProgressDialog();
                                        // On success the list is reloaded so the deleted row
                                        // disappears.
                                        if(resultSuccess.isSuccess()){
                                            //refresh the list
                                            refresh(false);
                                        }else{
                                            Utils.showErrorMessage(getContext(), "Error deleting transaction", resultSuccess.getErrorMsg(), false);
                                        }
                                    }
                                });
                        deleteTransaction.execute((Void)null);
                    }
                });
    }

    private void addTransaction(){
        // Keyed by type name so the chooser can list names and map the picked name back to its id;
        // parseResults fills it and the dialog reads it, so it must be filled before the chooser
        // is built.
        final HashMap<String, String> transactionTypeIdsByName = new HashMap<>();
        showProgressDialog("Loading transaction types", "Please wait...");

        //load transaction types
        NetworkTask getTransactionTypes = new NetworkTask(getContext(), "/croptracker/transaction/action/getTransactionTypeNames",
                new AsyncInterface() {
                    @Override
                    public NetworkResultSuccess parseResults(String resultString) {
                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                        try {
                            JSONObject resultObj = new JSONObject(resultString);
                            // The response is one object whose keys are type ids and whose values
                            // are names, e.g. {"3":"Consignment Order"} stores "Consignment Order"
                            // -> "3"; if two ids share a name, the one iterated later overwrites
                            // the earlier.
                            Iterator<String> transactionTypeIds = resultObj.keys();
                            while(transactionTypeIds.hasNext()){
                                String transactionTypeId = transactionTypeIds.next();
                                String transactionType = resultObj.getString(transactionTypeId);
                                transactionTypeIdsByName.put(transactionType, transactionTypeId);
                            }
                        }catch(Exception e) {
                            getApp().sendErrorMessage(getContext(), e);
                            e.printStackTrace();
                            resultSuccess.setErrorMsg(e.getMessage());
                            resultSuccess.setSuccess(false);
                        }

                        return resultSuccess;
                    }

                    @Override
                    public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                        dismissProgressDialog();
                        // On failure the error is shown and no chooser opens.
                        if(!resultSuccess.isSuccess()){
                            Utils.showErrorMessage(getContext(), "Error loading transaction types", resultSuccess.getErrorMsg(), false);
                            return;
                        }
                        // Labels follow the HashMap's key order, not the server's order; the same
                        // array is indexed by "which" below, so each label still maps back to its
                        // own id.
                        String[] items = transactionTypeIdsByName.keySet().toArray(new String[0]);


                        //prompt for type of transaction
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("What type of transaction?");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                String transactionTypeId = transactionTypeIdsByName.get(items[which]);
                                switch(transactionTypeId){
                                    case TRANSACTION_TYPE_SALES_ORDER:
                                        break;
                                    case TRANSACTION_TYPE_PURCHASE_ORDER:
                                        break;
                                    case TRANSACTION_TYPE_CONSIGNMENT_ORDER:
                                        // Starts a new consignment order, with no transaction id
                                        // extra.
                                        startActivity(new Intent(getContext(), RecordConsignmentOrder.class));
                                        break;
                                    case TRANSACTION_TYPE_CONSIGNMENT_SALE:
                                        startActivity(new Intent(getContext(), RecordConsignmentSale.class));
                                        break;
                                    case TRANSACTION_TYPE_TRANSFER:
                                        break;
                                    case TRANSACTION_TYPE_RETURN:
                                        break;
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // A touch outside the dialog does not close it; the user picks a type or
                        // presses Cancel.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
        getTransactionTypes.execute((Void)null);

    }
}
