/*
 * Lets the user build a list of employees, either by scanning badge barcodes with the camera or by
 * picking names from a spinner, and returns their scan codes to the caller. Both inputs go through
 * onEmployeeScanned, which looks a code up among the cached employees in Realm and appends matches
 * not already listed to scannedEmployees. The Realm instance opened in onCreate stays open until
 * onDestroy because the spinner's results come from it. Leaving through finish always returns
 * RESULT_OK with the code list under SCANNED_EMPLOYEE_BADGES.
 */
package com.valsatia.fruittracker.punchclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTCompoundBarcodeView;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class BulkPunchScanner extends AppCompatActivity {

    private Context c = this;
    private String TAG = "BulkPunchScanner";
    public ArrayList<CachedEmployee> scannedEmployees;
    private FTCompoundBarcodeView barcodeView;
    private ListView scannedEmployeesListView;
    private Button saveButton;
    private Spinner employeeSpinner;
    private Button addButton;
    private Realm realm;
    private GenericArrayAdapter employeeListAdapter;
    private CardView listSelectLayout;
    private FruitTrackerApp app;

    /**
     * decodeSingle delivers one result and stops, so each result re-arms the scanner after 1000
     * ms, including results whose text is null. The delay also limits how often the same badge is
     * reread, and repeats are dropped in onEmployeeScanned anyway.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null) {
                Utils.playProcessSound(c);
                String resultStr = result.getText();
                onEmployeeScanned(resultStr);
            }
            //start the next single decode after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //if camera view has not been destroyed
                    if (barcodeView != null) {
                        barcodeView.decodeSingle(callback);
                    }
                }
            }, 1000);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            //No result points needed
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_punch_scanner);

        app = ((FruitTrackerApp) getApplicationContext());
        scannedEmployees = new ArrayList<>();
        this.realm = Realm.getDefaultInstance();
        scannedEmployeesListView = (ListView) findViewById(R.id.scanned_employees);
        saveButton = (Button) findViewById(R.id.save);
        barcodeView = (FTCompoundBarcodeView) findViewById(R.id.barcode_scanner);
        employeeSpinner = (Spinner) findViewById(R.id.employeeSpinner);
        addButton = (Button) findViewById(R.id.addEmployeeButton);
        listSelectLayout = (CardView) findViewById(R.id.list_select_layout);

        //Start barcode scanning process
        RealmResults<CachedEmployee> employees = realm.where(CachedEmployee.class).findAllSorted("name", Sort.ASCENDING);
        // The spinner lists every cached employee, sorted by name in ascending order.
        employeeSpinner.setAdapter(new GenericArrayAdapter(c, R.layout.employee_selector_cell, employees, getEmployeeAdapterViewInterface()));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual pick reuses the scan path through the employee's scan code, so it gets
                // the same duplicate check and list update.
                CachedEmployee selectedEmployee = (CachedEmployee) employeeSpinner.getSelectedItem();
                if (selectedEmployee != null) {
                    onEmployeeScanned(selectedEmployee.getScanCode());
                }
            }
        });
        barcodeView.setStatusText(getString(R.string.camera_instructions));
        barcodeView.decodeSingle(callback);
        // Tapping the camera view toggles it between paused and resumed.
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barcodeView.isPaused()) {
                    barcodeView.resume();
                } else {
                    barcodeView.pause();
                }
            }
        });

        // The spinner and the scanned list share the same cell layout and binder.
        employeeListAdapter = new GenericArrayAdapter(c, R.layout.employee_selector_cell, scannedEmployees, getEmployeeAdapterViewInterface());
        scannedEmployeesListView.setAdapter(employeeListAdapter);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BulkPunchScanner.this.finish();
            }
        });
    }

    /**
     * Fills a three-line cell: the name as title, then the punch and activity statuses rendered
     * from HTML. Each subtitle is hidden when its status is empty, so the cell shrinks.
     */
    private AdapterViewInterface getEmployeeAdapterViewInterface() {
        return new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                CachedEmployee employee = ((CachedEmployee) object);
                TextView title = (TextView) v.findViewById(R.id.title);
                TextView subtitle1 = (TextView) v.findViewById(R.id.subtitle1);
                TextView subtitle2 = (TextView) v.findViewById(R.id.subtitle2);

                title.setText(employee.getName());

                if (TextUtils.isEmpty(employee.getPunchStatus())) {
                    subtitle1.setVisibility(View.GONE);
                } else {
                    subtitle1.setVisibility(View.VISIBLE);
                    subtitle1.setText(Html.fromHtml(employee.getPunchStatus()));
                }

                if (TextUtils.isEmpty(employee.getActivityStatus())) {
                    subtitle2.setVisibility(View.GONE);
                } else {
                    subtitle2.setVisibility(View.VISIBLE);
                    subtitle2.setText(Html.fromHtml(employee.getActivityStatus()));
                }

                return v;
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera only in scan mode; in list-select mode the view is GONE and stays
        // paused.
        if (barcodeView.getVisibility() == View.VISIBLE) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void finish() {
        // The save button also ends here, so every finish reports RESULT_OK, with an empty list
        // when nothing was added; BulkPunchOut ignores an empty list.
        setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("SCANNED_EMPLOYEE_BADGES", getScannedBadges()));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Produces one code per listed employee, in the order they were added.
     */
    private ArrayList<String> getScannedBadges() {
        ArrayList<String> scannedBadges = new ArrayList<>();
        for (CachedEmployee employee : scannedEmployees) {
            scannedBadges.add(employee.getScanCode());
        }
        return scannedBadges;
    }

    private void onEmployeeScanned(String employeeCode) {
        // An unknown code is ignored and an employee already listed is not added twice. Otherwise
        // the employee is appended and the list scrolls to the new last row, whose index is
        // getCount() - 1.
        CachedEmployee scannedEmployee = realm.where(CachedEmployee.class).equalTo("scanCode", employeeCode).findFirst();
        if (scannedEmployee != null) {
            if (!scannedEmployees.contains(scannedEmployee)) {
                scannedEmployees.add(scannedEmployee);
                employeeListAdapter.notifyDataSetChanged();
                scannedEmployeesListView.smoothScrollToPosition(employeeListAdapter.getCount() - 1);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bulk_scanner_menu, menu);
        return true;
    }

    /**
     * scan_qr shows and resumes the camera and hides the picker. select_list pauses the camera
     * before hiding it so decoding stops. Any other item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.scan_qr:
                barcodeView.setVisibility(View.VISIBLE);
                barcodeView.resume();
                listSelectLayout.setVisibility(View.GONE);
                consumed = true;
                break;
            case R.id.select_list:
                barcodeView.pause();
                barcodeView.setVisibility(View.GONE);
                listSelectLayout.setVisibility(View.VISIBLE);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
}
