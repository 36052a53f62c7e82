/*
 * Shows the employees scanned so far in the host BulkPunchIn activity and lets the user remove one
 * after a confirmation dialog. The list belongs to the activity: refresh reads it through
 * getScannedEmployees, swaps it into the adapter, asks the activity to update its scan-more
 * button, and shows either the scan button (empty list) or the list. A "LIST_REFRESH" broadcast,
 * listened for between onResume and onPause, triggers the same refresh. Every access casts
 * getActivity() to BulkPunchIn, so the fragment only works inside that activity.
 */
package com.valsatia.fruittracker.punchclock;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

public class EmployeesFragment extends Fragment {
    private static final String TAG = "EmployeesFragment";

    private Button scanBadgesButton;
    private ListView scannedEmployeesListView;
    /**
     * Built in onCreate, before any view exists, and attached to each new ListView in
     * onCreateView.
     */
    private GenericArrayAdapter scannedEmployeesAdapter;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the fragment is
     * paused are not received.
     */
    private BroadcastReceiver refreshListReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts from the activity's current list; later changes reach it through
        // refresh.
        scannedEmployeesAdapter = new GenericArrayAdapter(getContext(), R.layout.bulk_punch_employee_list_cell_layout, ((BulkPunchIn) getActivity()).getScannedEmployees(), new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {

                // The row's employee is captured as final so the delete confirmation removes that
                // exact object even if the row is reused later.
                final CachedEmployee employee = (CachedEmployee) object;
                TextView employeeName = (TextView) v.findViewById(R.id.employeeName);
                employeeName.setText(employee.getName());
                ImageButton deleteButton = (ImageButton) v.findViewById(R.id.deleteButton);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.confirm)
                                .setMessage(R.string.remove_employee_confirmation)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ArrayList<CachedEmployee> scannedEmployees = ((BulkPunchIn) getActivity()).getScannedEmployees();
                                        // List.remove(Object) removes the first element equal to
                                        // this employee. The list is then written back to the
                                        // activity, and refresh redraws the view.
                                        scannedEmployees.remove(employee);
                                        ((BulkPunchIn) getActivity()).setScannedEmployees(scannedEmployees);
                                        refresh();
                                    }
                                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });
                return v;
            }
        });
        refreshListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");
                refresh();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bulk_punch_in_employee_fragment, container, false);
        scannedEmployeesListView = (ListView) view.findViewById(R.id.scannedBadgesListView);
        scanBadgesButton = (Button) view.findViewById(R.id.scanBadgesButton);

        scannedEmployeesListView.setAdapter(scannedEmployeesAdapter);

        scanBadgesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, not the fragment, so result code REQUEST_BULK_PUNCH_SCANNER is delivered to
                // BulkPunchIn's onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), BulkPunchScanner.class), Utils.REQUEST_BULK_PUNCH_SCANNER);
            }
        });
        // Refreshing here sets the first visibility of the scan button and list when the view is
        // created.
        refresh();
        return view;
    }

    private void refresh() {
        // Visibility follows the adapter's contents after the swap: an empty list shows only the
        // scan button, and a non-empty one shows only the list.
        scannedEmployeesAdapter.swapItems(((BulkPunchIn) getActivity()).getScannedEmployees());
        Log.d(TAG, "refresh: " + scannedEmployeesAdapter.getObjects().size());
        ((BulkPunchIn) getActivity()).refreshScanMoreButton();
        if (scannedEmployeesAdapter.getObjects().isEmpty()) {
            scanBadgesButton.setVisibility(View.VISIBLE);
            scannedEmployeesListView.setVisibility(View.GONE);
        } else {
            scanBadgesButton.setVisibility(View.GONE);
            scannedEmployeesListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // The refresh after registering catches any scans that happened while the fragment was
        // paused.
        getContext().registerReceiver(refreshListReceiver, new IntentFilter("LIST_REFRESH"));
        refresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch stops that from interrupting onPause.
            getContext().unregisterReceiver(refreshListReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
