/*
 * Shows the pallet's synced masters, one row per MasterObject with scan code, contact name and
 * packed time, drawn from the hosting ViewPallet's syncedMasters list. The activity refills that
 * list from the server and then broadcasts LIST_REFRESH. The fragment's receiver is registered
 * only between onResume and onPause, and it answers that broadcast and SYNC_FINISHED by rebinding
 * the adapter and switching between the list and the empty-state text. onResume also refreshes, so
 * the list is current whenever the tab becomes active.
 */
package com.valsatia.fruittracker.fieldpack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;

public class SyncedMastersFragment extends Fragment {
    private BroadcastReceiver refreshListReceiver;
    private ListView masterListView;
    private TextView noMasters;

    private GenericArrayAdapter masterAdapter;
    private ViewPallet activity;

    private static final String TAG = "SyncedMasters";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires that only ViewPallet hosts this fragment; any other activity throws
        // ClassCastException here. The adapter starts out bound to the same syncedMasters instance
        // that the activity later clears and refills.
        activity = (ViewPallet) getActivity();
        masterAdapter = new GenericArrayAdapter(getContext(), R.layout.master_row_item, activity.syncedMasters, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                MasterObject master = (MasterObject) object;
                TextView scanCode = (TextView) v.findViewById(R.id.scan_code);
                TextView employee = (TextView) v.findViewById(R.id.employee);
                TextView time = (TextView) v.findViewById(R.id.time);

                scanCode.setText(master.getScanCode());
                employee.setText(master.getContactName());
                time.setText(FTDateUtils.timestampToTime(master.getPackedTimestamp()));

                return v;
            }
        });

        refreshListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive");
                refresh();
            }
        };
    }

    /**
     * Both callers, onResume and the receiver, come after onCreateView in the lifecycle, so
     * noMasters and masterListView are already set. For example, an empty syncedMasters shows the
     * noMasters text and hides the list, while one or more masters does the reverse.
     */
    private void refresh() {
        Log.d(TAG, "refresh");

        masterAdapter.swapItems(activity.syncedMasters);
        if (masterAdapter.getObjects().isEmpty()) {
            noMasters.setVisibility(View.VISIBLE);
            masterListView.setVisibility(View.GONE);
        } else {
            noMasters.setVisibility(View.GONE);
            masterListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_master_list, container, false);
        noMasters = (TextView) view.findViewById(R.id.noMasters);

        masterListView = (ListView) view.findViewById(R.id.master_list);
        masterListView = (ListView) view.findViewById(R.id.master_list);
        masterListView.setAdapter(masterAdapter);
        masterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick: " + masterAdapter.getItem(position).toString());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        refresh();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SYNC_FINISHED");
        filter.addAction("LIST_REFRESH");
        // Both actions lead to refresh. ViewPallet sends LIST_REFRESH after it reloads the pallet,
        // and SYNC_FINISHED arrives directly when a sync ends.
        getContext().registerReceiver(refreshListReceiver, filter);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the catch keeps onPause from failing in that case.
            getContext().unregisterReceiver(refreshListReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
