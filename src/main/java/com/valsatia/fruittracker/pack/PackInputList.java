/*
 * Shows the inputs of one pack event as a list and offers three actions on them. setUp reads the
 * event id from the launching intent and sets the fetch URL, the empty-list texts and the row
 * adapter. The same event id goes into the list request, the earmarked-input dialog, the input
 * form and the barcode result dialog. A barcode scan starts from the menu and returns in
 * onActivityResult, which passes the scanned text on for lookup.
 */
package com.valsatia.fruittracker.pack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.MyIntentIntegrator;
import com.valsatia.fruittracker.utils.Utils;

/**
 * Lists the inputs of one pack event. Inputs are added from the event's earmarked inventory or
 * from a scanned harvest barcode, and a tap on an input edits its packed amount.
 */
public class PackInputList extends FTListActivity<PackReportData> {

    /**
     * Filled in setUp from the launching intent, and 0 when that extra is missing; every request
     * and dialog of this screen uses it.
     */
    private int packEventId;

    public PackInputList() {
        // Done in the constructor, so the row type is set before setUp runs.
        setType(PackReportData.class);
    }

    @Override
    protected void setUp() {
        packEventId = getIntent().getIntExtra("com.valsatia.fruittracker.PACK", 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pack Inputs");
        }
        // The event id in the query selects whose inputs are fetched, e.g. packEventId=42 gives
        // ...getPackingEventInputs?packEventId=42.
        setUrl("/croptracker/packing/action/getPackingEventInputs?packEventId=" + packEventId);
        setShowNoResultsScreen(true);
        setNoResultsMsg("No inputs found");
        setNoResultsInstructions("Tap <b>Earmarked</b> to add an earmarked input, or <b>Scan</b> to add one from a harvest barcode.");
        setLoadingMsg("Fetching pack inputs...");
        setHasLoadMore(false);
        // Input rows use the earmarked row: tracking code, amount, block and variety.
        setAdapter(new GenericArrayAdapter<PackReportData>(getxContext(), R.layout.pack_earmarked_list_cell_layout, getItemList(), new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                PackReportData input = (PackReportData) object;
                ((TextView) v.findViewById(R.id.PETrackingCode)).setText(input.getTrackingCode());
                ((TextView) v.findViewById(R.id.PEvolumeAvail)).setText(input.getPackedAmount() + " " + input.getUnits() + " packed");
                ((TextView) v.findViewById(R.id.PEfarmNodeName)).setText(input.getBlock());
                // This row is the earmarked list's layout, so its label view shows the variety
                // here and is made visible each time a row is bound.
                TextView variety = (TextView) v.findViewById(R.id.PErfidLabel);
                variety.setVisibility(View.VISIBLE);
                variety.setText(Html.fromHtml("<b>Variety:</b> " + input.getVariety()));
                return v;
            }
        }));
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The inventory id arrives as text; Integer.parseInt throws NumberFormatException
                // if it is not a plain integer.
                int farmNodeInvId = Integer.parseInt(getAdapter().getItem(position).getEventFarmNodeInventoryId());
                // The form is opened for this event and the tapped input's farm-node inventory id.
                new PackRecordInput(packEventId, farmNodeInvId, false, false, false, 0, null, getxContext()).displayForm();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pack_input_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_earmarked_input:
                new PackEarmarkedList(getxContext(), packEventId).showDialog();
                return true;
            case R.id.scan_harvest_code:
                // Devices without any camera get a toast instead of a scanner.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    // This request code is the one onActivityResult checks, so the two must match.
                    MyIntentIntegrator myIntentIntegrator = new MyIntentIntegrator(this).setRequestCode(Utils.REQUEST_BARCODE_SCANNER);
                    myIntentIntegrator.setBeepEnabled(false);
                    myIntentIntegrator.initiateTheScan();
                } else {
                    Toast.makeText(getxContext(), "Camera unavailable", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.pack_refresh:
                refresh(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, a missing intent or an empty result falls through the checks below and
        // does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner returns the decoded text as SCAN_RESULT.
        if (requestCode == Utils.REQUEST_BARCODE_SCANNER && resultCode == Activity.RESULT_OK
                && data != null && data.getStringExtra("SCAN_RESULT") != null) {
            new BarcodeScanResultList(packEventId, data.getStringExtra("SCAN_RESULT"), getxContext()).showDialog();
        }
    }
}
