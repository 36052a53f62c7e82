/*
 * Shows a pack event's output as rows of two kinds: grey product rows with a new-pallet button,
 * and indented pallet rows with an options menu. The product popup calls creatPallets, which posts
 * to the server and then refreshes the FieldPackPalletList that must be the context. The pallet
 * menu can open ViewPallet or EditPalletForm with the product, pallet and pack event ids, or print
 * a tag. Printing either downloads the tag as an image for a local printer or sends it to a chosen
 * cloud printer. The menu can also delete the pallet after confirmation. Server calls go through
 * NetworkTask or DownloadImageTask, each given callbacks that turn the response into a result and
 * update the screen.
 */
package com.valsatia.fruittracker.fieldpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.DownloadImageTask;
import com.valsatia.fruittracker.net.HandleImageInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.pack.EditPalletForm;
import com.valsatia.fruittracker.pack.PackOutputObject;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.OnPrinterSelected;
import com.valsatia.fruittracker.utils.PrinterHelper;
import com.valsatia.fruittracker.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FieldPackOutputArrayAdapter extends ArrayAdapter<PackOutputObject> {
    private List<PackOutputObject> objects;
    /**
     * Server id of the pack event these pallets belong to. It is sent with the delete and create
     * requests and passed to the view and edit screens.
     */
    private String packEventId;
    private Context context;
    /**
     * Kept as a field, not a local, because the download and delete callbacks that dismiss it run
     * outside the menu handler that shows it.
     */
    private ProgressDialog progressDialog;
    /**
     * Application object used to report exceptions caught while parsing server responses.
     */
    private FruitTrackerApp app;

    public FieldPackOutputArrayAdapter(Context context, int textViewResourceId, List<PackOutputObject> objects, String packEventId) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = objects;
        this.packEventId = packEventId;
        app = (FruitTrackerApp) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;


        // Recycled views are reused, which is why the type branches below reset visibility,
        // background and padding on every bind.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.pack_output_list_cell_layout, null);

        }
        TextView title = (TextView) v.findViewById(R.id.PO_title);
        TextView subTitle = (TextView) v.findViewById(R.id.PO_subtitle);
        final Button newPallet = (Button) v.findViewById(R.id.PO_new_pallet);
        final Button options = (Button) v.findViewById(R.id.options);

        final PackOutputObject packOutput = objects.get(position);
        if (packOutput != null) {
            // Product rows act as headers: light grey background, the new-pallet button and no
            // options. Pallet rows use the list selector background, are indented 25 pixels and
            // get the options button instead. A type matching neither leaves these settings as the
            // recycled view had them.
            if ("product".equals(packOutput.getType())) {
                newPallet.setVisibility(View.VISIBLE);
                v.setBackgroundColor(Color.LTGRAY);
                options.setVisibility(View.GONE);
                title.setPadding(0, 0, 0, 0);
                subTitle.setPadding(0, 0, 0, 0);
            } else if ("pallet".equals(packOutput.getType())) {
                newPallet.setVisibility(View.GONE);
                v.setBackgroundResource(android.R.drawable.list_selector_background);
                options.setVisibility(View.VISIBLE);
                title.setPadding(25, 0, 0, 0);
                subTitle.setPadding(25, 0, 0, 0);

            }
            // Title and subtitle are rendered from HTML markup for both row types.
            title.setText(Html.fromHtml(packOutput.getTitle()));
            subTitle.setText(Html.fromHtml(packOutput.getSubtitle()));

            // Listeners are attached to both buttons on every row; only the visible one can be
            // tapped.
            newPallet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, newPallet);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.pallet_select_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The chosen menu item's title text is turned into a pallet count by
                            // Utils.parsePalletMenuOption, and that many pallets are requested
                            // under this row's product.
                            creatPallets(packOutput.getProductId(), Utils.parsePalletMenuOption(item.getTitle().toString()));

                            return true;
                        }
                    });

                    popup.show();//showing popup menu
                }
            });

            options.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, options);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.pallet_options_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent intent;
                            switch (item.getItemId()) {
                                case R.id.view:
                                    intent = new Intent(context, ViewPallet.class);
                                    // View and edit send the same three extras: product id, pallet
                                    // id and pack event id; edit also passes
                                    // EXTRA_SHOW_PRODUCT_SELECT as false.
                                    intent.putExtra("EXTRA_PRODUCT", packOutput.getProductId());
                                    intent.putExtra("EXTRA_PALLET", packOutput.getPalletId());
                                    intent.putExtra("com.valsatia.fruittracker.PACK", packEventId);
                                    context.startActivity(intent);
                                    break;
                                case R.id.edit:
                                    intent = new Intent(context, EditPalletForm.class);
                                    intent.putExtra("EXTRA_PRODUCT", packOutput.getProductId());
                                    intent.putExtra("EXTRA_PALLET", packOutput.getPalletId());
                                    intent.putExtra("com.valsatia.fruittracker.PACK", packEventId);
                                    intent.putExtra("EXTRA_SHOW_PRODUCT_SELECT", false);
                                    context.startActivity(intent);
                                    break;
                                case R.id.fieldPrint:
                                    // The dialog goes into the shared field so handleImage can
                                    // reach it. It is dismissed before either printing or showing
                                    // the error.
                                    progressDialog = ProgressDialog.show(context, "Downloading pallet tag...", "Please wait...");
                                    // The tag image is requested with this pallet's id appended to
                                    // the query string.
                                    DownloadImageTask downloadTag = new DownloadImageTask(context,
                                            "/croptracker/packing/action/getPalletTagAsImage" +
                                                    "?pallet_id=" + packOutput.getPalletId(), new HandleImageInterface() {
                                        @Override
                                        public void handleImage(final Bitmap bitmap) {
                                            progressDialog.dismiss();
                                            // A null bitmap is treated as a failed download and
                                            // reported instead of printed.
                                            if (bitmap != null) {
                                                PrinterHelper printerHelper = new PrinterHelper(context);
                                                printerHelper.print(bitmap);
                                            } else {
                                                Utils.showErrorMessage(context, "Error fetching pallet tag", "An unknown error occurred while attempting to download the pallet tag", false);
                                            }
                                        }
                                    });
                                    downloadTag.execute((Void) null);
                                    break;
                                case R.id.print:
                                    // No request is built until the user picks a printer; the
                                    // selected printer id arrives in this callback.
                                    Utils.displayCloudPrinters(context, new OnPrinterSelected() {
                                        @Override
                                        public void handlePrinterSelected(String printerId) {
                                            //show dialog loader
                                            final ProgressDialog progress = ProgressDialog.show(context, "Sending Job To Printer...", "Please wait...");
                                            // Created with an empty URL. The setUrl call below
                                            // supplies the address with the printer and pallet ids
                                            // and has to come before execute.
                                            NetworkTask cloudPrintHarvestTag = new NetworkTask(context, "", new AsyncInterface() {
                                                @Override
                                                public NetworkResultSuccess parseResults(String resultString) {
                                                    NetworkResultSuccess success = new NetworkResultSuccess();
                                                    try {
                                                        Log.v("result", resultString);
                                                        JSONObject resultObj = new JSONObject(resultString);
                                                        // A missing status counts as failure, with the raw
                                                        // response in the message. A status other than
                                                        // "success" fails with the server's message field.
                                                        if (resultObj.has("status")) {
                                                            if (!resultObj.getString("status").equals("success")) {
                                                                success.setSuccess(false);
                                                                success.setErrorMsg(resultObj.getString("message"));
                                                            }
                                                        } else {
                                                            success.setSuccess(false);
                                                            success.setErrorMsg("Server did not return a status. returnString: " + resultString);
                                                        }

                                                    } catch (Exception e) {
                                                        app.sendErrorMessage(context, e);
                                                        success.setErrorMsg(e.getMessage());
                                                        success.setSuccess(false);
                                                    }


                                                    return success;
                                                }

                                                @Override
                                                public void loadIntoUI(NetworkResultSuccess success) {
                                                    // This dialog is a local captured by the callback,
                                                    // so it is dismissed whatever the outcome before the
                                                    // result is shown.
                                                    progress.dismiss();
                                                    //display a success or an error message
                                                    if (success.isSuccess()) {
                                                        Utils.showInfo(context, "Success", "Pallet tag has been sent to printer", null);
                                                    } else {
                                                        Utils.showErrorMessage(context, "Error printing pallet tag", "Error message: " + success.getErrorMsg(), false);
                                                    }
                                                }
                                            });

                                            cloudPrintHarvestTag.setUrl("/croptracker/packing/action/cloudPrintPalletTag" +
                                                    "?printer_id=" + printerId + "&pallet_id=" + packOutput.getPalletId());
                                            cloudPrintHarvestTag.execute((Void) null);
                                        }
                                    });

                                    break;
                                case R.id.delete:
                                    removeItem(packOutput);
                                    break;
                            }
                            return true;
                        }
                    });

                    popup.show();//showing popup menu
                }
            });
        }


        return v;
    }

    /**
     * Asks for confirmation first. Only the positive button sends the request, and the row leaves
     * the list only after the server reports success.
     */
    public void removeItem(final PackOutputObject item) {
        new AlertDialog.Builder(context)
                .setTitle("Delete pallet")
                .setMessage("Are you sure you want to delete this pallet?")

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Indeterminate dialog stored in the shared field so loadIntoUI can
                        // dismiss it.
                        progressDialog = ProgressDialog.show(context, "Loading...", "Please wait...", true);
                        // The event id and pallet id travel in the query string.
                        NetworkTask deleteInput = new NetworkTask(context, "/croptracker/packing/action/deletePallet" +
                                "?event_id=" + packEventId + "&pallet_id=" + item.getPalletId(), new AsyncInterface() {
                            @Override
                            public NetworkResultSuccess parseResults(String resultString) {
                                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                                try {
                                    JSONObject resultObject = new JSONObject(resultString);
                                    // A status other than "success" marks the result failed and
                                    // uses the status text itself as the error message.
                                    if (resultObject.has("status")) {
                                        String status = resultObject.getString("status");
                                        if (!status.equals("success"))//something went wrong
                                        {
                                            resultSuccess.setSuccess(false);
                                            resultSuccess.setErrorMsg(resultObject.getString("status"));
                                        }

                                    }

                                } catch (Exception e) {
                                    // Parse errors are reported to the app and printed, then
                                    // become a failure carrying the exception message.
                                    app.sendErrorMessage(context, e);
                                    e.printStackTrace();
                                    resultSuccess.setErrorMsg(e.getMessage());
                                    resultSuccess.setSuccess(false);
                                }

                                return resultSuccess;
                            }

                            @Override
                            public void loadIntoUI(NetworkResultSuccess result) {
                                // On success the row is dropped through the overridden remove,
                                // which acts only on pallet entries, and then the dialog closes.
                                // On failure the dialog closes before the error is shown.
                                if (result.isSuccess()) {
                                    Toast.makeText(context, "Pallet deleted", Toast.LENGTH_SHORT).show();
                                    remove(item);
                                    notifyDataSetChanged();
                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                    //show error
                                    Utils.showErrorMessage(context, "Unable to delete this pallet", result.getErrorMsg(), false);
                                }
                            }
                        });

                        deleteInput.execute((Void) null);

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Sends the new-pallet request as name-value pairs: the count, the pack event, the current
     * time in whole seconds, zero units and the product id. parseResults returns null without
     * reading the response. loadIntoUI refreshes the pallet list, so the context must be a
     * FieldPackPalletList or the cast throws ClassCastException.
     */
    protected void creatPallets(String productId, int numberOfPallets) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number_of_pallets", String.valueOf(numberOfPallets));
        params.put("event_id", packEventId);
        // Milliseconds are converted to seconds by integer division, which drops the remainder;
        // for example 5,250 ms becomes "5".
        params.put("added_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("units", "0");
        params.put("product_id", productId);
        NetworkTask createPallets = new NetworkTask(context, "/croptracker/packing/action/insertPallets", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                return null;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                ((FieldPackPalletList) context).refresh(false);
            }
        });
        createPallets.setNameValuePairs(params);
        createPallets.execute((Void) null);
    }

    /**
     * Only entries whose type is "pallet" are removed from the backing list, so product headers
     * cannot be deleted this way. getType must not return null here, since equals is called on it.
     */
    @Override
    public void remove(PackOutputObject object) {
        if (object.getType().equals("pallet")) {
            objects.remove(object);
            notifyDataSetChanged();
        }
    }
}
