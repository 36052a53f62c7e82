/*
 * Builds the Activity tab of the bulk punch screen: activity and category spinners, a farm node
 * button, an equipment multi-select and a start time button. Every list it shows is read from the
 * hosting BulkPunchIn by casting getActivity(), so it only works inside that activity and after
 * its form data has loaded. BulkPunchIn later reads the chosen values back through the getters
 * here. A receiver for the "LIST_REFRESH" broadcast is active only between onResume and onPause,
 * and it rewrites the farm node label whenever the host stores a new node.
 */
package com.valsatia.fruittracker.punchclock;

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
import android.widget.Button;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.utils.FarmNodeSingleSelector;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivityFragment extends Fragment {
    private static final String TAG = "ActivityFragment";

    /**
     * Built once in onCreate so that onResume and onPause register and unregister the same object.
     */
    private BroadcastReceiver refreshListReceiver;

    private SearchableSpinner activitySpinner;
    private SearchableSpinner categorySpinner;
    private Button farmNodeSelector;
    private MultiSelectSpinner<SpinnerListItem> equipmentSelector;
    private Button startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //define listener
        refreshListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_bulk_punch_in_activity_fragment, container, false);

        activitySpinner = view.findViewById(R.id.activitySpinner);
        categorySpinner = view.findViewById(R.id.categorySpinner);
        farmNodeSelector = view.findViewById(R.id.blockSelector);
        equipmentSelector = view.findViewById(R.id.equipmentSelector);
        startTime = view.findViewById(R.id.startTime);

        //customize
        activitySpinner.setTitle(getString(R.string.select_an_activity));
        activitySpinner.setPositiveButton(getString(R.string.ok));
        activitySpinner.setHideBlackBar(true);

        categorySpinner.setTitle(getString(R.string.select_a_category));
        categorySpinner.setPositiveButton(getString(R.string.ok));
        categorySpinner.setHideBlackBar(true);

        Calendar c = Calendar.getInstance();
        // The button's own text is the start time: BulkPunchIn parses it with
        // FTDateUtils.dateTimePickerToTimestamp into start_ts, so this pattern (day, short month
        // name, four-digit year, 24-hour time) is what that parse receives until the user picks
        // another time.
        startTime.setOnClickListener(Utils.dateTimePickerListener(getContext(), startTime));
        startTime.setText(new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(Calendar.getInstance().getTime()));

        farmNodeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The node list is filled by the host's form fetch; when it is empty the selector
                // is not opened and an error is shown instead.
                if (!((BulkPunchIn) getActivity()).getaFarmNodes().isEmpty()) {
                    Intent intent = new Intent(getContext(), FarmNodeSingleSelector.class);
                    intent.putExtra("EXTRA_ALL_NODES", ((BulkPunchIn) getActivity()).getaFarmNodes());
                    // Started from the activity rather than the fragment, so request REQUEST_FARM_NODE_LIST comes
                    // back to BulkPunchIn.onActivityResult. That method stores the node and
                    // broadcasts "LIST_REFRESH".
                    getActivity().startActivityForResult(intent, Utils.REQUEST_FARM_NODE_LIST);
                } else {
                    Utils.showErrorMessage(getContext(), getString(R.string.no_blocks), getString(R.string.no_blocks_message), false);
                }
            }
        });

        // The host's lists are handed to the widgets once, when the view is created.
        Utils.setDataInSpinner(activitySpinner, ((BulkPunchIn) getActivity()).getaActivities(), getContext(), null);
        Utils.setDataInSpinner(categorySpinner, ((BulkPunchIn) getActivity()).getaCategories(), getContext(), null);

        equipmentSelector.setItems(((BulkPunchIn) getActivity()).getaEquipment()).setItemStrings("equipment", "equipment"); //this needs to be set
        equipmentSelector.setThreshold(2);

        return view;
    }

    /**
     * Refresh the selected farm node text
     */
    public void refresh() {
        Log.d(TAG, "refresh");
        // With no node stored the prompt text is shown; otherwise the node name is shown followed
        // by the selected string.
        farmNodeSelector.setText(((BulkPunchIn) getActivity()).getSelectedFarmNode() == null ? getString(R.string.tap_to_select_a_block) : ((BulkPunchIn) getActivity()).getSelectedFarmNode().getFarmNodeName() + " " + getString(R.string.selected));
    }

    @Override
    public void onResume() {
        // Broadcasts sent while paused are missed, for example the one sent when the node selector
        // returns before this fragment resumes, so the label is redrawn here before listening
        // again.
        refresh();
        getContext().registerReceiver(refreshListReceiver, new IntentFilter("LIST_REFRESH"));
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught so super.onPause still runs.
        try {
            getContext().unregisterReceiver(refreshListReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * These getters are how BulkPunchIn reads the activity, category, equipment and start time
     * when it builds the punch-in request.
     */
    public SearchableSpinner getActivitySpinner() {
        return activitySpinner;
    }

    public void setActivitySpinner(SearchableSpinner activitySpinner) {
        this.activitySpinner = activitySpinner;
    }

    public SearchableSpinner getCategorySpinner() {

        return categorySpinner;
    }

    public void setCategorySpinner(SearchableSpinner categorySpinner) {
        this.categorySpinner = categorySpinner;
    }

    public Button getFarmNodeSelector() {
        return farmNodeSelector;
    }

    public void setFarmNodeSelector(Button farmNodeSelector) {
        this.farmNodeSelector = farmNodeSelector;
    }

    public MultiSelectSpinner<SpinnerListItem> getEquipmentSelector() {
        return equipmentSelector;
    }

    public void setEquipmentSelector(MultiSelectSpinner<SpinnerListItem> equipmentSelector) {
        this.equipmentSelector = equipmentSelector;
    }

    public Button getStartTime() {
        return startTime;
    }

    public void setStartTime(Button startTime) {
        this.startTime = startTime;
    }
}
