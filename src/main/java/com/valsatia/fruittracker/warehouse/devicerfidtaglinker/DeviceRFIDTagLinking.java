/*
 * Lets the user collect RFID tags and link the selected ones to this device on the server. At
 * start it downloads the tags already linked to this device and lists them as selected and linked.
 * Tags read by the scanner are added as pending entries. A countdown then repeatedly sends the
 * EPCs of every unlinked entry to the server and replaces matching entries with the server's data.
 * The list rfidTags is shared by the adapter, the network callbacks, the scanner callback and the
 * buttons, and notifyAdapter redraws it after each change. The countdown only restarts while the
 * screen is resumed.
 */
package com.valsatia.fruittracker.warehouse.devicerfidtaglinker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.rfid.CommandError;
import com.valsatia.fruittracker.rfid.RFIDManager;
import com.valsatia.fruittracker.rfid.TagScanInterface;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceRFIDTagLinking extends FTActivity {

    private static final String TAG = "RFIDLinking";
    /**
     * Starting value of the countdown; because startCountdown's first tick decrements at once, a
     * refresh fires about 7 seconds (8 minus 1) after each start.
     */
    private static final int REFRESH_INTERVAL_SECONDS = 8;
    private GenericArrayAdapter adapter;
    private ListView tagListView;
    /**
     * Backing list of the adapter, so any change to it must be followed by notifyAdapter to show
     * up on screen.
     */
    private ArrayList<DeviceRFIDTag> rfidTags;
    /**
     * Seconds left before the next refresh; it is 0 from the moment a refresh is sent until its
     * callback restarts the countdown.
     */
    private int countdown = REFRESH_INTERVAL_SECONDS;
    private TextView countdownLabel, noTags;
    private Handler countdownHandler;
    private Runnable countdownTick;
    private RFIDManager rfidManager;
    /**
     * Id this device is known by on the server, read from shared preferences under GCM_TOKEN with
     * an empty string as default; it filters downloaded tags and is sent when unlinking.
     */
    private String deviceId;
    private ProgressBar progress;
    /**
     * True between onResume and onPause; the refresh callback checks it so that a refresh
     * finishing while the screen is paused does not restart the timer.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_rfidtag_linker);
        tagListView = (ListView) findViewById(R.id.tagList);
        noTags = (TextView) findViewById(R.id.noTags);
        countdownLabel = (TextView) findViewById(R.id.countdown);
        progress = (ProgressBar) findViewById(R.id.progress);
        deviceId = getSharedPreferences("com.valsatia.fruittracker", MODE_PRIVATE).getString("GCM_TOKEN", "");

        // The adapter, reader and timer must exist before the download and startCountdown below,
        // because their callbacks write to rfidTags and the timer handler.
        initAdapter();
        initRFIDManager();
        initCountdownTimer();
        setLinkTagsButtonClickListener();
        setClearButtonClickListener();

        // The download callback starts the first refresh itself once the device's tags are listed.
        Utils.downloadMyEPCs(c, onEPCsDownloaded());
        // onResume calls startCountdown again right after this; startCountdown clears any pending
        // tick first, so only one tick chain runs.
        startCountdown();
    }

    /**
     * Callback which is executed when all device EPCs have been downloaded.
     */
    private AsyncInterface onEPCsDownloaded() {
        return new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONArray deviceRFIDTags = new JSONArray(resultString);
                    for (int i = 0; i < deviceRFIDTags.length(); i++) {
                        DeviceRFIDTag deviceTag = new Gson().fromJson(deviceRFIDTags.getJSONObject(i).toString(), DeviceRFIDTag.class);
                        // Only tags whose device id equals this device's id are kept; they are
                        // pre-selected and marked linked, so refresh never sends their EPCs and
                        // linkTags skips them.
                        if (!TextUtils.isEmpty(deviceTag.getDeviceId()) && deviceTag.getDeviceId().equals(deviceId)) {
                            deviceTag.setSelected(true);
                            deviceTag.setLinked(true);
                            deviceTag.setEpc(Utils.formatEPC(deviceTag.getEpc()));
                            rfidTags.add(deviceTag);
                        }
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
                // The first refresh runs even when the download failed, so scanned tags still get
                // looked up.
                refresh();
                if (!resultSuccess.isSuccess()) {
                    Utils.showErrorMessage(c, "Error downloading device EPCs", resultSuccess.getErrorMsg(), true);
                }
            }
        };
    }

    /**
     * Refresh all listed rifd tags
     */
    private void refresh() {
        progress.setVisibility(View.VISIBLE);
        AsyncInterface onRefreshComplete = new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    // The literal body "false" is the server's failure signal; anything else must
                    // parse as a JSON array or the catch below marks the refresh as failed.
                    if (!resultString.trim().equals("false")) {
                        JSONArray jsonArray = new JSONArray(resultString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject updatedRFIDTag = jsonArray.getJSONObject(i);
                            // Each returned object is matched by its epc through indexOf on the
                            // object returned by DeviceRFIDTag.search; objects with no matching
                            // entry (-1) are ignored, so the server cannot add rows.
                            int indexOfEPC = rfidTags.indexOf(DeviceRFIDTag.search(updatedRFIDTag.getString("epc")));
                            if (indexOfEPC != -1) {
                                DeviceRFIDTag oldTag = rfidTags.get(indexOfEPC);
                                // Every field of the replacement comes from the server's JSON
                                // except two: pending is cleared, and the user's checkbox state is
                                // copied from the old entry so a refresh does not undo a
                                // selection.
                                DeviceRFIDTag newTag = new Gson().fromJson(updatedRFIDTag.toString(), DeviceRFIDTag.class);
                                newTag.setPending(false);
                                newTag.setSelected(oldTag.isSelected());
                                rfidTags.set(indexOfEPC, newTag);
                            }
                        }
                    } else if (resultString.trim().equals("false")) {
                        resultSuccess.setErrorMsg("refresh error");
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
                // This runs on success and failure alike, so the countdown resumes while the
                // screen is resumed and refresh errors are never shown to the user.
                notifyAdapter();
                if (resumed) {
                    startCountdown();
                }
                progress.setVisibility(View.GONE);
            }
        };

        // Only unlinked entries are sent; for example, 3 downloaded linked tags plus 2 scanned
        // ones send just the 2 scanned EPCs.
        ArrayList<String> aEPCs = new ArrayList<>();
        for (DeviceRFIDTag tag : rfidTags) {
            if (!tag.isLinked()) {
                aEPCs.add(tag.getEpc());
            }
        }

        NetworkTask readHarvestEarmarkTags = new NetworkTask(c, "/croptracker/harvest/action/readHarvestEarmarkTags", onRefreshComplete);
        readHarvestEarmarkTags.addParam("aEPC", aEPCs);
        // Both ids are sent as "0" on every refresh.
        readHarvestEarmarkTags.addParam("farmNodeId", "0");
        readHarvestEarmarkTags.addParam("harvestEventId", "0");
        readHarvestEarmarkTags.execute((Void) null);
    }

    /**
     * Initializes the list adapter and list view
     */
    private void initAdapter() {
        rfidTags = new ArrayList<>();

        // Rows are drawn from the same rfidTags list that the network and scanner callbacks
        // modify.
        adapter = new GenericArrayAdapter(c, R.layout.selectable_rfidtag_row, rfidTags, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                DeviceRFIDTag rfidTag = (DeviceRFIDTag) object;

                TextView title = (TextView) v.findViewById(R.id.title);
                TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);

                title.setText(rfidTag.getTitle());
                subtitle.setText(rfidTag.getSubtitle());
                // The old listener is removed before setChecked because a recycled row view still
                // carries the listener of the tag it showed before; otherwise setting the state
                // would write that state into the wrong tag.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(rfidTag.isSelected());
                // A tag that is not selectable gets a disabled checkbox, and onItemClick below
                // also ignores it.
                checkBox.setEnabled(rfidTag.isSelectable());
                checkBox.setOnCheckedChangeListener(getCheckboxListener(rfidTag));

                return v;
            }
        });

        tagListView.setAdapter(adapter);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceRFIDTag tag = rfidTags.get(position);
                if (tag.isSelectable()) {
                    CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
                    // Toggling the checkbox fires its listener, which stores the new state in the
                    // tag; row clicks and checkbox taps therefore update the model the same way.
                    cb.setChecked(!cb.isChecked());
                }
            }
        });
        tagListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final DeviceRFIDTag tag = rfidTags.get(position);
                // Pending tags, i.e. scanned but not yet answered by a refresh, ignore long
                // presses. A tag that is neither initialized nor linked can be named and
                // registered. A linked tag can be unlinked. Any other tag does nothing.
                if(!tag.isPending()){
                    if (!tag.isInitialized() && !tag.isLinked()) {
                        initializeTag(tag.getEpc());
                    }else if(tag.isLinked()){
                        showUnlinkDialog(tag);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Displays an alert asking user if they wish to unlink the selected RFID from this device
     */
    private void showUnlinkDialog(final DeviceRFIDTag tag) {
        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        alert.setTitle("Unlink Tag");
        alert.setMessage("Are you sure you want to unlink tag "+tag.getLabel()+" from this device?");
        alert.setPositiveButton("Unlink", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                showProgressDialog("Unlinking tag...","Please wait...");

                NetworkTask unlink = new NetworkTask(c, "/croptracker/croptracker/action/unlinkDeviceRFIDTag", new AsyncInterface() {
                    @Override
                    public NetworkResultSuccess parseResults(String resultString) {
                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                        try {
                            JSONObject resultObj = new JSONObject(resultString);
                            // Only a JSON object whose status is exactly "success" counts; a
                            // missing status or any other value is an error that includes the raw
                            // response.
                            if (!resultObj.has("status") || !resultObj.getString("status").equals("success")) {
                                resultSuccess.setErrorMsg("Error unlinking tag. \n\nDebug: " + resultString);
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
                        if(resultSuccess.isSuccess()){
                            // The tag is removed locally only after the server confirms, so a
                            // failed unlink leaves the row and its linked state unchanged.
                            rfidTags.remove(tag);
                            notifyAdapter();
                        }else{
                            Utils.showErrorMessage(c,"Unable to unlink tag",(!resultSuccess.getErrorMsg().equals(""))?resultSuccess.getErrorMsg():"An error occured while unlinking tag.",false);
                        }
                    }
                });

                // The server identifies the link by the tag's org id together with this device's
                // id.
                unlink.addParam("org_rfidtag_id",tag.getOrgRfidtagId());
                unlink.addParam("device_id",deviceId);
                unlink.execute((Void)null);
                // The dialog closes as soon as the request is sent; the progress dialog shown
                // above covers the wait until loadIntoUI dismisses it.
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Presents the user with a textbox requesting the identification name of an EPC of an uninitialized tag and
     * if successful, attempts to initialize the tag with the supplied identification name.
     */
    private void initializeTag(final String epc) {
        AlertDialog.Builder alert = new AlertDialog.Builder(c);

        alert.setTitle("Adding New RFID Tag");
        alert.setMessage("Please enter the identification name for this EPC to add it to the system.");

// Set an EditText view to get user input
        final EditText input = new EditText(c);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager in = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard opened for the EditText is hidden before the dialog closes.
                in.hideSoftInputFromWindow(input.getWindowToken(), 0);

                String value = input.getText().toString();
                // The EPC goes into the query string as is, and only the typed name is passed
                // through Utils.encode.
                NetworkTask addNew = new NetworkTask(c, "/croptracker/rfid/action/addNewRFID?epcCode="+epc+"&epcName="+Utils.encode(value), new AsyncInterface() {
                    @Override
                    public NetworkResultSuccess parseResults(String resultString) {
                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                        try {
                            // A body of "false", or a JSON object with no status field, is treated
                            // as success; only a status other than "ok" or an unparsable body is
                            // an error.
                            if (!resultString.trim().equals("false")) {
                                JSONObject resultObj = new JSONObject(resultString);
                                if (resultObj.has("status") && !resultObj.getString("status").equals("ok")) {
                                    resultSuccess.setErrorMsg(" Unable to add tag. Please ensure no tag with that label already exists.");
                                    resultSuccess.setSuccess(false);
                                }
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
                        if (resultSuccess.isSuccess()) {
                            // Pulling the next refresh forward lets the server's details for the
                            // newly registered tag replace the row within about two seconds.
                            expediteCountdown();
                        } else {
                            Utils.showErrorMessage(c,"Error",(!resultSuccess.getErrorMsg().equals(""))?resultSuccess.getErrorMsg():"An error occured while adding a new RFID.",false);
                        }
                    }
                });

                addNew.execute((Void)null);
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Initialize the rfid manager which receives the scanned tags.
     */
    private void initRFIDManager(){
        // Only the end-of-scan callback acts; single reads, barcodes and command errors are
        // ignored on this screen.
        rfidManager = new RFIDManager(c, new TagScanInterface() {
            @Override
            public void onTagRead(TransponderData tag) {
            }

            @Override
            public void onScanFinished(ArrayList<TransponderData> allTagsRead) {
                for (TransponderData transponder : allTagsRead) {
                    // EPCs already listed, whether pending, linked or refreshed, are not added
                    // again, so repeated scans of the same tag keep one row.
                    if (!rfidTags.contains(DeviceRFIDTag.search(transponder.getEpc()))) {
                        rfidTags.add(DeviceRFIDTag.getPendingTag(transponder.getEpc()));
                    }
                }

                notifyAdapter();
                // New pending rows are looked up on the next refresh, which this pulls forward to
                // at most two seconds away.
                expediteCountdown();
            }

            @Override
            public void onBarcodeRead(String barcode) {
            }

            @Override
            public void onCommandError(CommandError error) {
            }
        });
    }

    /**
     * Shows the empty-list label instead of the list when rfidTags is empty, then redraws the
     * rows.
     */
    private void notifyAdapter() {
        noTags.setVisibility((rfidTags.isEmpty())?View.VISIBLE:View.GONE);
        tagListView.setVisibility((!rfidTags.isEmpty())?View.VISIBLE:View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * The tick reschedules itself every second until the count drops below 1. At that point it
     * stops and starts a refresh, and that refresh's callback restarts the cycle.
     */
    private void initCountdownTimer() {
        countdownHandler = new Handler();
        countdownTick = new Runnable() {
            @Override
            public void run() {
                // The decrement happens before the label update, so startCountdown's immediate
                // first tick shows 7, not 8.
                countdown--;
                updateRefreshLabel();
                if (countdown < 1) {
                    stopCountdown();
                    refresh();
                } else {
                    countdownHandler.postDelayed(countdownTick, 1000);
                }
            }
        };
    }

    private void startCountdown() {
        // Clearing pending ticks first keeps repeated calls (onCreate, onResume and each refresh
        // callback) from running several tick chains at once, which would count down faster.
        stopCountdown();
        countdown = REFRESH_INTERVAL_SECONDS;
        countdownTick.run();
    }

    private void stopCountdown() {
        countdownHandler.removeCallbacks(countdownTick);
    }

    /**
     * Shortens the wait without starting a new tick chain. From 2 the next ticks go to 1, then 0,
     * and trigger a refresh about two seconds later. At 2 or below, including 0 while a refresh is
     * in flight, nothing changes.
     */
    private void expediteCountdown() {
        if (countdown > 2) {
            countdown = 2;
            updateRefreshLabel();
        }
    }

    private void updateRefreshLabel() {
        countdownLabel.setText("Next refresh in " + countdown + " secs...");
    }

    /**
     * Each row's listener is bound to the tag object it was drawn for, so checkbox changes go
     * straight into that tag's selected flag.
     */
    private CompoundButton.OnCheckedChangeListener getCheckboxListener(final DeviceRFIDTag rfidTag) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rfidTag.setSelected(isChecked);
            }
        };
    }

    private ArrayList<DeviceRFIDTag> getSelectedTags() {
        ArrayList<DeviceRFIDTag> selectedTags = new ArrayList<>();
        for (DeviceRFIDTag tag : rfidTags) {
            if (tag.isSelected()) {
                selectedTags.add(tag);
            }
        }
        return selectedTags;
    }

    private void setLinkTagsButtonClickListener() {
        findViewById(R.id.linkTagsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check only catches an empty selection; linkTags filters again and rejects a
                // selection made up only of already linked tags.
                final ArrayList<DeviceRFIDTag> selectedTags = getSelectedTags();
                if (selectedTags.isEmpty()) {
                    Utils.showErrorMessage(c, "Unable to link tags", "Please select at least one RFID tag to link", false);
                } else {
                    linkTags();
                }
            }
        });

    }

    private void setClearButtonClickListener() {
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear keeps the selected rows, including the pre-selected linked tags, and drops
                // every unselected one.
                ArrayList<DeviceRFIDTag> tagsToRemove = new ArrayList<>();
                for (DeviceRFIDTag tag : rfidTags) {
                    if (!tag.isSelected()) {
                        tagsToRemove.add(tag);
                    }
                }
                rfidTags.removeAll(tagsToRemove);
                notifyAdapter();
            }
        });
    }

    /**
     * Links all selected, not yet linked tags to this device on the server
     */
    private void linkTags() {
        ArrayList<String> aOrgRFIDTagIds = new ArrayList<>();
        for (DeviceRFIDTag tag : rfidTags) {
            // Linked tags are skipped even when selected, because the server already holds those
            // links.
            if (tag.isSelected() && !tag.isLinked()) {
                aOrgRFIDTagIds.add(tag.getOrgRfidtagId());
            }
        }
        if (aOrgRFIDTagIds.isEmpty()) {
            Utils.showErrorMessage(c, "No Tags Selected", "Please select at least one tag to pair", false);
        } else {
            showProgressDialog("Linking tags", "Please wait...");
            NetworkTask linkDeviceRFIDTags = new NetworkTask(c, "/croptracker/croptracker/action/linkDeviceRFIDTags", new AsyncInterface() {
                @Override
                public NetworkResultSuccess parseResults(String resultString) {
                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                    try {
                        JSONObject result = new JSONObject(resultString);
                        // As with unlinking, only a status of exactly "success" counts; anything
                        // else reports the raw server response.
                        if (!result.has("status") || !result.getString("status").equals("success")) {
                            resultSuccess.setErrorMsg("Error linking RFID tags. \n\nResult from server: " + resultString);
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
                        // On success the screen closes; the toast is shown after finish is called,
                        // so it can appear over the previous screen.
                        finish();
                        Toast.makeText(c, "Tags linked successfully", Toast.LENGTH_LONG).show();
                    } else {
                        Utils.showErrorMessage(DeviceRFIDTagLinking.this.c, "Error linking tags", resultSuccess.getErrorMsg(), false);
                    }
                }
            });

            // The id is read again from the same preference key that filled deviceId in onCreate,
            // so it matches the id used for downloading and unlinking.
            String token = getSharedPreferences("com.valsatia.fruittracker", MODE_PRIVATE).getString("GCM_TOKEN", "");
            linkDeviceRFIDTags.addParam("device_id", token);
            linkDeviceRFIDTags.addParam("aOrgRFIDTagIds", aOrgRFIDTagIds);
            linkDeviceRFIDTags.execute((Void) null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The reader adds its own menu items after the base class; returning true keeps the menu
        // shown.
        rfidManager.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        rfidManager.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item is first offered to the reader, then to the base class, whose return
        // value is used.
        rfidManager.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // The reader is disconnected and the timer stopped while paused. A refresh already in
        // flight still updates the list, but it sees resumed as false and does not restart the
        // timer.
        rfidManager.disconnect();
        stopCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Restarts the full interval, which is the only way refreshing resumes after a pause.
        startCountdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the reader after the base class handles them.
        rfidManager.onActivityResult(requestCode, resultCode, data);
    }
}
