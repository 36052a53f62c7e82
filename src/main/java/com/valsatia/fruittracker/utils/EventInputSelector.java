/*
 * Activity that shows the record_event_inputs layout and, in onCreate, builds a fixed in-memory
 * list of two events, a storage event and a harvest event. Each event holds two ObjArea entries
 * made from literal values. The list is kept in eventList, and the result table is looked up into
 * resultTableLayout.
 */
package com.valsatia.fruittracker.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableLayout;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

public class EventInputSelector extends AppCompatActivity {
    private FruitTrackerApp app;

    private ProgressDialog progressDialog;

    private ArrayList<ObjEvent> eventList = new ArrayList<>();
    private Context c = this;
    private TableLayout resultTableLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_event_inputs);
        // The cast requires the manifest's application class to be FruitTrackerApp or a subclass;
        // otherwise it throws ClassCastException when the activity is created.
        app = (FruitTrackerApp)getApplicationContext();


        resultTableLayout = (TableLayout) findViewById(R.id.resultTableLayout);
        ArrayList<ObjArea> storageAreas = new ArrayList<>(),
                harvestAreas = new ArrayList<>();

        // Each area's first literal equals the first argument of the ObjEvent it is later attached
        // to: 20895 for storage and 20897 for harvest.
        storageAreas.add(new ObjArea("20895", "23764",
                "Greenwood Park", "19JUN2015-GREENWOODPARK-0001",
                "My Cold Shed, a, 11", "0.00 bin(s)",
                false, false));
        storageAreas.add(new ObjArea("20895", "31162",
                "Peach7", "19JUN2015-PEACH7-0001",
                "finished room, R875", "0.00 6 L Basket(s)",
                true, false));

        harvestAreas.add(new ObjArea("20897", "23765",
                "Peach1", "19JUN2015-PEACH1",
                "My Cold Shed, A87, 14", "54.00 2 L basket(s)",
                true, false));
        harvestAreas.add(new ObjArea("20897", "31162",
                "Peach7", "19JUN2015-PEACH7",
                "My Cold Shed, A1, R2", "34.00 M26-FV(s)",
                true, false));

        // Events are appended storage first, then harvest, which fixes their positions in
        // eventList.
        eventList.add(new ObjEvent("20895", "19-Jun-2015", "Storage", storageAreas, false));
        eventList.add(new ObjEvent("20897", "19-Jun-2015", "Harvest", harvestAreas, false));

    }



}
