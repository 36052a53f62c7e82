/*
 * Lists the masters stored on the device for this pallet that are still unsynced or failed to
 * sync, showing each one's scan code, sync message and packed time. Rows come from
 * ViewPallet.getUnsyncedMasters, a Realm query that runs again on every refresh. A refresh happens
 * when the view is created, after a delete, and when SYNC_FINISHED or LIST_REFRESH arrives while
 * the fragment is resumed. Tapping a row asks for confirmation and then deletes that master from
 * Realm, and the sync button asks the app's master sync handler to start a sync.
 */
package com.valsatia.fruittracker.fieldpack;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.models.CachedMaster;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;

import io.realm.Realm;

public class UnsyncedMastersFragment extends Fragment {
    private BroadcastReceiver refreshListReceiver;
    private ListView masterListView;
    private TextView noMasters;
    private Button syncNowButton;

    private GenericArrayAdapter masterAdapter;
    private ViewPallet activity;

    private static final String TAG = "UnsyncedMasters";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same precondition as the synced tab: a host other than ViewPallet makes this cast throw
        // ClassCastException.
        activity = (ViewPallet) getActivity();
        masterAdapter = new GenericArrayAdapter(getContext(), R.layout.unscyned_master_row_item, activity.getUnsyncedMasters(), new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                CachedMaster master = (CachedMaster) object;
                TextView scanCode = (TextView) v.findViewById(R.id.scan_code);
                TextView syncStatus = (TextView) v.findViewById(R.id.sync_status);
                TextView time = (TextView) v.findViewById(R.id.time);

                scanCode.setText(master.getScanCode());
                syncStatus.setText(master.getSyncMessage());
                time.setText(FTDateUtils.timestampToTime(master.getPackedTimestamp()));

                return v;
            }
        });
        refreshListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_unsynced_master_list, container, false);
        noMasters = (TextView) view.findViewById(R.id.noMasters);
        masterListView = (ListView) view.findViewById(R.id.master_list);
        syncNowButton = (Button) view.findViewById(R.id.syncNowButton);

        masterListView.setAdapter(masterAdapter);
        masterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final CachedMaster master = (CachedMaster) masterAdapter.getItem(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("Confirm");

                // The wording depends on the stored sync message. A message containing "Duplicate
                // scan" gets the longer text saying the master is already on the server, and an
                // empty, null or other message gets the plain question. The isEmpty check runs
                // first, so contains is never called on null.
                if (!TextUtils.isEmpty(master.getSyncMessage()) && master.getSyncMessage().contains("Duplicate scan")) {
                    builder.setMessage("This master can be safely deleted from your " +
                            "device, as it has already been synced to the server. Are you sure you want to delete?");
                } else {
                    builder.setMessage("Are you sure you want to delete?");
                }

                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens a separate Realm instance and closes it in finally, so the
                        // instance is released even if the lookup or the delete throws. The record
                        // is found again by scanCode in this instance and removed inside a write
                        // transaction.
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            CachedMaster cachedMaster = realm.where(CachedMaster.class).equalTo("scanCode", master.getScanCode()).findFirst();
                            realm.beginTransaction();
                            cachedMaster.removeFromRealm();
                            realm.commitTransaction();
                            dialog.dismiss();
                            // Runs the Realm query again so the deleted row disappears, and shows
                            // the empty-state text if it was the last row.
                            refresh();
                        } finally {
                            realm.close();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        syncNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Sync beginning...", Toast.LENGTH_SHORT).show();
                ((FruitTrackerApp) getContext().getApplicationContext()).getMasterSyncHandler().syncMasters(true);
            }
        });

        // Called last, after noMasters and masterListView are assigned, because refresh changes
        // their visibility. This is the load the list gets when the view is built, since onResume
        // here does not refresh.
        refresh();
        return view;
    }

    /**
     * Replaces the adapter's contents with a new query result and then notifies the list view. For
     * example, with two rows shown and one deleted, the query returns one row and one row is
     * shown; with zero rows, the empty-state text is shown instead.
     */
    private void refresh() {
        masterAdapter.clear();
        masterAdapter.addAll(activity.getUnsyncedMasters());
        masterAdapter.notifyDataSetChanged();
        if (masterAdapter.getObjects().isEmpty()) {
            noMasters.setVisibility(View.VISIBLE);
            masterListView.setVisibility(View.GONE);
        } else {
            noMasters.setVisibility(View.GONE);
            masterListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        IntentFilter filter = new IntentFilter();
        filter.addAction("SYNC_FINISHED");
        filter.addAction("LIST_REFRESH");
        // The receiver is registered only for the resumed period, so broadcasts refresh the list
        // only while the fragment is active.
        getContext().registerReceiver(refreshListReceiver, filter);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        try {
            // As in the synced tab, unregistering a receiver that is not registered throws
            // IllegalArgumentException, and the catch absorbs it.
            getContext().unregisterReceiver(refreshListReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
