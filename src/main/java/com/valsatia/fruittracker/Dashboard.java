/*
 * Shows the app's main menu as a list of cards, one card per feature the signed-in account may
 * use. onCreate binds an empty card list to the list view and calls refresh. refresh clears the
 * list and asks the server for the account's permission names. It stores them as flags on the
 * shared application permissions object, then rebuilds the cards from those flags in a fixed
 * order. Two cards start child activities for a result, and onActivityResult reacts to them; after
 * each successful load, missing runtime permissions are requested and a denial ends the app.
 */
package com.valsatia.fruittracker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.valsatia.fruittracker.employeemanager.EmployeeList;
import com.valsatia.fruittracker.farmnodes.FarmNodeList;
import com.valsatia.fruittracker.fieldpack.FieldPackEventList;
import com.valsatia.fruittracker.gcm.GoogleCloudMessages;
import com.valsatia.fruittracker.growercommunication.GrowerCommunicationDashboard;
import com.valsatia.fruittracker.harvest.HarvestEventList;
import com.valsatia.fruittracker.harvest.RFIDScanTagObject;
import com.valsatia.fruittracker.harvest.RFIDTagEventList;
import com.valsatia.fruittracker.harvest.RFIDTagSelector;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.pack.PackEventList;
import com.valsatia.fruittracker.preferences.PreferencesActivity;
import com.valsatia.fruittracker.productionpractice.ProdPracEventList;
import com.valsatia.fruittracker.punchclock.ScanBadge;
import com.valsatia.fruittracker.receiving.ReceivingEventList;
import com.valsatia.fruittracker.repacking.RepackingEventList;
import com.valsatia.fruittracker.shipping.ShipEventList;
import com.valsatia.fruittracker.spray.SprayEventList;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.warehouse.WarehouseDashboard;
import com.valsatia.fruittracker.workcrewtimetracker.WorkcrewTrackerList;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Dashboard extends AppCompatActivity{

    /**
     * Tags returned by the tag selector activity, replaced on each OK scanner result and read only
     * to find the selected tag's EPC.
     */
    private ArrayList<RFIDScanTagObject> scannedTags;
    /**
     * Application object holding the permission flags that parseResults writes and loadIntoUI
     * reads, plus the logout and error-report hooks used here.
     */
    private FruitTrackerApp app;
    /**
     * Progress dialog opened by refresh and dismissed in loadIntoUI on both the success and the
     * failure branch.
     */
    private ProgressDialog dialog;
    private CardArrayAdapter cardAdapter;
    private CardListView listView;
    /**
     * Backing list of the card adapter; refresh clears and refills this same list object, so the
     * adapter must be notified after each change.
     */
    private List<Card> optionsArray;
    /**
     * Shown in place of the card list when the account has no card to show.
     */
    private RelativeLayout noPermsView;

    /**
     * Activity reference used as the Context inside anonymous listeners, where "this" would name
     * the listener instead of the activity.
     */
    public Context c = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cast holds only if the manifest declares FruitTrackerApp as the application class;
        // otherwise it throws ClassCastException.
        app = (FruitTrackerApp) getApplicationContext();
        // The action bar can be absent depending on the theme, in which case the logo setup is
        // skipped.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(ContextCompat.getDrawable(c,R.drawable.actionbar_logo));
        }
        listView = (CardListView) findViewById(R.id.cardListView);
        noPermsView = (RelativeLayout) findViewById(R.id.noPermsView);
        optionsArray = new ArrayList<Card>();
        // Adapter and list view are bound to the still-empty list before refresh fills it, so
        // later additions only need notifyDataSetChanged.
        cardAdapter = new CardArrayAdapter(c,optionsArray);
        listView.setAdapter(cardAdapter);
        refresh();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh rebuilds the cards from freshly downloaded permissions; unknown items go to the
        // superclass.
        switch(item.getItemId()){
            case R.id.refresh_dashboard:
                refresh();
                return true;
            case R.id.maptest:
                return true;
            case R.id.logout:
                // Login state is cleared first, then the login screen starts in a new task with
                // the old task cleared, so Back cannot return to this dashboard.
                app.onLoggedOut();
                startActivity(new Intent(Dashboard.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request code RFID_REQUEST_SCANNER comes from the Scan Harvest Tag card. Any other request code, and a
        // non-OK RFID_REQUEST_SCANNER result, falls through to the REQUEST_SWITCH_ORGS check.
        if(resultCode == RESULT_OK && requestCode == Utils.RFID_REQUEST_SCANNER){
            // The selector returns its tag list under this extra key; without it nothing happens.
            if(data.hasExtra("com.valsatia.fruittracker.AVAILABLE_TAGS")){
                scannedTags = new ArrayList<RFIDScanTagObject>();
                scannedTags = data.getParcelableArrayListExtra("com.valsatia.fruittracker.AVAILABLE_TAGS");
                // A dialog opens only if the list is non-empty and one tag is marked selected,
                // since getSelectedEPC returns an empty string when none is; for example, three
                // tags with only the second selected give the second tag's EPC.
                if(!scannedTags.isEmpty() && !getSelectedEPC(scannedTags).equals("")){
                    RFIDTagEventList eventList = new RFIDTagEventList(c,getSelectedEPC(scannedTags));
                    eventList.showDialog();
                }
            }
        }
        else if(requestCode == Utils.REQUEST_SWITCH_ORGS)
            refresh();
    }

    /**
     * Works in two phases of the network task: parseResults turns the server's JSON array of
     * permission names into flags, then loadIntoUI receives the parse outcome and builds the
     * cards. Clearing the list first means a failed load leaves an empty dashboard rather than
     * stale cards from the previous organisation.
     */
    public void refresh(){
        app.getPerms().invalidatePerms();//force redownload of perms
        optionsArray.clear();
        // Notified at once so the list view stops showing the cards just removed from the backing
        // list.
        cardAdapter.notifyDataSetChanged();
        // Indeterminate progress dialog, kept in a field so the loadIntoUI callback can dismiss
        // it.
        dialog = ProgressDialog.show(this, "Preparing dashboard...", "Please wait...", true);
        // The response body is parsed as a JSON array of permission name strings.
        NetworkTask getDashboard = new NetworkTask(c, "/croptracker/croptracker/action/getDashboardList", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    // A body that is not a JSON array throws here and goes to the catch below, so
                    // none of the setters run for this response.
                    ArrayList<String> resultArray = Utils.jsonToArrayList(new JSONArray(resultString));
                    // Each flag is true only if its exact name is in the array, compared with
                    // String.equals and so case-sensitive. Names absent from the response set
                    // their flag to false, so a permission removed on the server is turned off
                    // here. The farm manager name sets the farm nodes flag.
                    app.getPerms().setApp_farm_nodes(resultArray.contains("app_farm_manager"));
                    app.getPerms().setApp_spray(resultArray.contains("app_spray"));
                    app.getPerms().setApp_harvest(resultArray.contains("app_harvest"));
                    app.getPerms().setApp_scan_tag(resultArray.contains("app_scan_tag"));
                    app.getPerms().setApp_packing(resultArray.contains("app_packing"));
                    app.getPerms().setApp_repacking(resultArray.contains("app_repacking"));
                    app.getPerms().setApp_field_pack(resultArray.contains("app_field_pack"));
                    app.getPerms().setApp_shipping(resultArray.contains("app_shipping"));
                    app.getPerms().setApp_receiving(resultArray.contains("app_receiving"));
                    app.getPerms().setApp_production_practice(resultArray.contains("app_production_practice"));
                    app.getPerms().setApp_employee_mgr(resultArray.contains("app_employee_mgr"));
                    app.getPerms().setApp_workcrew_time_tracker(resultArray.contains("app_workcrew_time_tracker"));
                    app.getPerms().setApp_punch_clock(resultArray.contains("app_punch_clock"));
                    app.getPerms().setApp_tagbot_notification_dashboard(resultArray.contains("app_tagbot_notification_dashboard"));
                    // This flag alone controls the Switch accounts card.
                    app.getPerms().setCTaccountmgr_cmd_switch(resultArray.contains("ctaccountmgr_cmd_switch"));
                    app.getPerms().setApp_grower_communication(resultArray.contains("app_grower_communication"));
                    // These four grower communication sub-permissions are only stored here; no
                    // dashboard card depends on them.
                    app.getPerms().setAllowedGrowerCommunication_ShippingInfo(resultArray.contains("app_grower_comm_shipping_info"));
                    app.getPerms().setAllowedGrowerCommunication_CropEstimates(resultArray.contains("app_grower_comm_crop_estimates"));
                    app.getPerms().setAllowedGrowerCommunication_Transactions(resultArray.contains("app_grower_comm_transactions"));
                    app.getPerms().setAllowedGrowerCommunication_Messenger(resultArray.contains("app_grower_comm_messenger"));
                    app.getPerms().setApp_warehouse_management(resultArray.contains("app_warehouse_management"));
                }
                catch (Exception e){
                    // Any exception, not only a JSON error, is reported through the app, and its
                    // message is carried to loadIntoUI, which shows it in the error dialog.
                    app.sendErrorMessage(c,e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // Cards are added in the fixed order below, each guarded by its own flag, so the
                // card order never depends on the order of names in the response.
                if(resultSuccess.isSuccess()){
                    // The color index is the current card count, so the first card gets
                    // materialColors[0]. With up to 18 cards, Utils.materialColors needs at least
                    // 18 entries, or the last index overflows.
                    if(app.getPerms().hasApp_farm_nodes())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()], "Farm Manager", "View, create, and edit your farms, blocks, and rows.", "block_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,FarmNodeList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_spray())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()],"Spray","View and create spray events.","spray_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,SprayEventList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_harvest())
                        optionsArray.add(new DashboardObject(c,Utils.materialColors[optionsArray.size()],"Harvest", "View recent harvest events, handle harvest input lists, and manage RFID tag inputs", "harvest_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,HarvestEventList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_scan_tag())
                        optionsArray.add(new DashboardObject(c,Utils.materialColors[optionsArray.size()],"Scan Harvest Tag","Scan a harvest RFID tag or harvest barcode to view information about the item","scan_harvest_tag_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,RFIDTagSelector.class);
                                intent.putExtra("com.valsatia.fruittracker.CHECKING_STATUS",true);
                                // This request code must match the RFID_REQUEST_SCANNER check in onActivityResult.
                                // The CHECKING_STATUS extra is set to true for the selector.
                                startActivityForResult(intent,Utils.RFID_REQUEST_SCANNER);
                            }
                        }));
                    if(app.getPerms().hasApp_packing())
                        optionsArray.add(new DashboardObject(c,Utils.materialColors[optionsArray.size()],"Packing","View recent packing events, manage pack event input lists via scanning product barcodes","packing_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,PackEventList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_repacking())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()],"Repacking","Scan or select input pallets and create new output pallets.","repacking_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,RepackingEventList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_field_pack())
                        optionsArray.add(new DashboardObject(c,Utils.materialColors[optionsArray.size()],"Field Pack", "Harvest into masters and palletize them immediately.","field_pack_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,FieldPackEventList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_shipping())
                        optionsArray.add(new DashboardObject(c,Utils.materialColors[optionsArray.size()],"Shipping", "View/create shipping events, manage shipping input lists, and load pallets or harvests","shipping_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,ShipEventList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_receiving())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()],"Receiving", "Unload pallets from receiving events", "receiving_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,ReceivingEventList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_grower_communication())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()],"Communication Dashboard", "Manage orders and shipments with 3rd party shipper-dealers", "grower_communication_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,GrowerCommunicationDashboard.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_production_practice())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()],"Production Practice", "View/create production practice events", "prod_pract_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,ProdPracEventList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_employee_mgr())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()],"Employee Manager", "Add or update employees and photos", "employee_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c,EmployeeList.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_workcrew_time_tracker())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()], "Workcrew Time Tracker", "Punch the employees of a work crew in or out together", "workcrew_time_tracker_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c, WorkcrewTrackerList.class);
                                startActivity(intent);
                            }
                        }));
                    // The punch clock card reuses the work crew tracker icon and takes its title
                    // and description from string resources rather than literals.
                    if(app.getPerms().hasApp_punch_clock())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()], getString(R.string.punch_clock), getString(R.string.punch_clock_description), "workcrew_time_tracker_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c, ScanBadge.class);
                                startActivity(intent);
                            }
                        }));
                    if(app.getPerms().hasApp_warehouse_management())
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()], "Warehouse Management", "Warehouse management", "warehouse_management.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                startActivity(new Intent(c, WarehouseDashboard.class));
                            }
                        }));
                    if(app.getPerms().hasApp_tagbot_notification_dashboard()) {
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()], "Tagbot Notifications", "View information about scanned tags", "gcm.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c, GoogleCloudMessages.class);
                                startActivity(intent);
                            }
                        }));
                    }
                    if(app.getPerms().hasCTaccountmgr_cmd_switch()) {
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()], "Switch accounts", "Switch to a different organisation", "switch_accounts_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                Intent intent = new Intent(c, SwitchOrgs.class);
                                // This request code must match the REQUEST_SWITCH_ORGS check in onActivityResult,
                                // which rebuilds the dashboard when SwitchOrgs returns.
                                startActivityForResult(intent, Utils.REQUEST_SWITCH_ORGS);
                            }
                        }));
                    }
                    // Preferences appears when any one of four features is allowed: tag
                    // notifications, harvest, packing or shipping. An account allowed only spray,
                    // for example, gets no Preferences card.
                    if(app.getPerms().hasApp_tagbot_notification_dashboard() || app.getPerms().hasApp_harvest() || app.getPerms().hasApp_packing() || app.getPerms().hasApp_shipping()) {
                        optionsArray.add(new DashboardObject(c, Utils.materialColors[optionsArray.size()], "Preferences", "Manage device preferences such as autocompletes and tagbot notifications", "settings_icon.svg", new Card.OnCardClickListener() {
                            @Override
                            public void onClick(Card card, View view) {
                                startActivity(new Intent(c, PreferencesActivity.class));
                            }
                        }));
                    }
                    // The empty check chooses between the card list and the no-permissions view.
                    if(!optionsArray.isEmpty()){
                        cardAdapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        noPermsView.setVisibility(View.GONE);
                    }
                    else {
                        listView.setVisibility(View.GONE);
                        noPermsView.setVisibility(View.VISIBLE);
                    }
                    // Runtime permissions are requested only after a successful load, so every
                    // successful refresh can prompt again for any that are still missing.
                    requestPerms();
                }
                else{
                    // On failure the list stays empty from the clear in refresh, and neither
                    // view's visibility is changed.
                    Utils.showErrorMessage(c,"Error","Error retrieving dashboard list. \nError message: "+resultSuccess.getErrorMsg(),false);
                }
                dialog.dismiss();
                // Detection relies on the card's title string, so renaming the Switch accounts
                // card would stop this notice. A list holding only that card triggers the notice.
                if(optionsArray.size() == 1 && ((DashboardObject)optionsArray.get(0)).getActionTitle().equals("Switch accounts"))//for some accounts, switching accounts is the only thing they can do.
                    Utils.showErrorMessage(c,"Limited Functionality","Your account's subscription package does not support any app functionality. Please contact us to upgrade your account.",false);
            }
        });
        getDashboard.execute((Void) null);
    }

    /**
     * Scans in list order and returns the EPC of the first tag marked selected, or an empty string
     * if none is or the list is empty. onActivityResult calls it twice on the same list, and both
     * calls return the same EPC.
     */
    public String getSelectedEPC(ArrayList<RFIDScanTagObject> list){
        for(RFIDScanTagObject obj : list){
            if(obj.getSelected())
                return obj.getEpc();
        }
        return "";
    }

    /**
     * Request code that links requestPerms to onRequestPermissionsResult; it covers all seven
     * permissions below, not only storage.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 123;
    /**
     * Requested together as one group: if any single entry is missing, the whole array is
     * requested again. INTERNET and ACCESS_NETWORK_STATE are install-time permissions, granted
     * without a prompt.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Stops at the first permission not granted, then hands the full array to the system request.
     */
    private void requestPerms(){
        //Request all permissions if any of them is not granted yet
        boolean requestPerms = false;
        for(int x = 0; x<PERMISSIONS_STORAGE.length; x++){
            int permission = ContextCompat.checkSelfPermission(c, PERMISSIONS_STORAGE[x]);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPerms = true;
                break;
            }
        }
        if(requestPerms) {
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the code from requestPerms is handled; any other code goes straight to the
        // superclass call below.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                boolean allPermsGranted = true;
                // One denial is enough to fail. An empty grantResults array, which Android
                // delivers when the request is interrupted, counts as all granted here.
                for(int permGranted : grantResults){
                    if(permGranted != PackageManager.PERMISSION_GRANTED)
                        allPermsGranted = false;
                }
                if(!allPermsGranted) {
                    // The dialog's only button finishes the activity and then ends the whole
                    // process with System.exit, so the app cannot be used without every requested
                    // permission.
                    new AlertDialog.Builder(c)
                            .setTitle("Permission error")
                            .setMessage("Please grant the app the permissions it requires.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    System.exit(0);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
