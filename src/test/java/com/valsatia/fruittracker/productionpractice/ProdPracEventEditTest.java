/*
 * Tests the production practice event editor on event 951 and its activity list. That list has a
 * row per work crew, showing minutes used against minutes available, with the crew's activity rows
 * under it. `open` starts the screen and waits for loading and any duration calculation to end.
 * `rows` flattens the list to one line per row, for whole-list comparisons. `row` finds the row to
 * tap, and `addActivity` fills in the add-activity dialog. Edits are stored only through the save
 * button, which refuses a crew whose used minutes exceed its available minutes.
 */
package com.valsatia.fruittracker.productionpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FarmNodeSelector;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.ArrayList;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProdPracEventEditTest {
    private StubServer server;
    private ProdPracEventEdit screen;
    private ListView list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    private void open(String eventId) {
        screen = Robolectric.buildActivity(ProdPracEventEdit.class, new Intent().putExtra("EXTRA_PROD_PRAC_EVENT_ID", eventId)).setup().get();
        list = (ListView) screen.findViewById(R.id.activityList);
        // The wait ends once no progress is showing and no row still says "calculating".
        TestSupport.waitFor("the event", () -> TestSupport.noProgress() && !rows().contains("calculating"));
    }

    /** The texts of every row of the activity list (headers and activities), one row per line. */
    private String rows() {
        // List header views are skipped by starting at `getHeaderViewsCount`. The crew and
        // activity rows remain.
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            sb.append(TestSupport.texts(adapter.getView(i, null, list)).replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    /**
     * Returns the first row whose text contains the given text. If no row matches, the test fails.
     */
    private View row(String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (TestSupport.texts(v).contains(text)) return v;
        }
        throw new AssertionError("No row " + text);
    }

    /**
     * The blocks are varargs. With none given, the activity has no block and shows "N/A".
     */
    private void addActivity(String activity, String crewId, String... blockIds) {
        screen.findViewById(R.id.addActivityButton).performClick();
        // Running the main looper lets the add dialog show before it is read.
        shadowOf(getMainLooper()).idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.select((Spinner) form.findViewById(R.id.production_practice_spinner), "Orchard care");
        TestSupport.select((Spinner) form.findViewById(R.id.activity_spinner), activity);
        ((MultiSelectSpinner<SpinnerListItem>) form.findViewById(R.id.workcrew_spinner)).setSelectionByIdList(new ArrayList<>(Arrays.asList(crewId)));
        ((MultiSelectSpinner<SpinnerListItem>) form.findViewById(R.id.block_spinner)).setSelectionByIdList(new ArrayList<>(Arrays.asList(blockIds)));
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editsAnEventAndRefusesASaveOverTheCrewsTime() {
        open("951");
        // The crew has 200 and 250 minutes of thinning, 450 in all, out of 510 available.
        assertEquals("Picking Crew A 450 / 510 minutes Use payroll schedule Calculate durations\n"
                + "Activity: Thinning Category: Orchard care Equipment: Ladder Block: Block A Duration (minutes) 200\n"
                + "Activity: Thinning Category: Orchard care Equipment:  Block: Block B Duration (minutes) 250\n", rows());

        // The crew's day now ends at noon: 300 minutes of its work schedule.
        screen.findViewById(R.id.PPEndDate).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.NS_Time)).setCurrentHour(12);
        ((TimePicker) picker.findViewById(R.id.NS_Time)).setCurrentMinute(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the day ending at 12:00 the crew has 300 minutes, and its 450 used minutes are over
        // that.
        TestSupport.waitFor("the crew's time", () -> rows().startsWith("Picking Crew A 450 / 300 minutes"));

        screen.findViewById(R.id.loadFarmNodeList).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        FarmNodeSelector selector = Robolectric.buildActivity(FarmNodeSelector.class, pick).setup().get();
        ListView blocks = (ListView) selector.findViewById(R.id.farmNodeListView);
        for (int i = 0; i < blocks.getAdapter().getCount(); i++) {
            View row = blocks.getAdapter().getView(i, null, blocks);
            // Block C is added to the event's two blocks, which makes the 3 shown below.
            if (((TextView) row.findViewById(R.id.farmNodeName)).getText().toString().equals("Block C")) blocks.performItemClick(row, i, i);
        }
        shadowOf(selector).clickMenuItem(R.id.save);
        // The selector's result is returned to the screen, as the system would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("Tap to select blocks (3 selected)", ((TextView) screen.findViewById(R.id.loadFarmNodeList)).getText().toString());

        addActivity("Irrigation", "1", "21");
        // Irrigation on block C adds 60 minutes, so 450 + 60 = 510. The new row is listed first
        // under the crew.
        assertTrue(rows(), rows().startsWith("Picking Crew A 510 / 300 minutes Use payroll schedule Calculate durations\n"
                + "Activity: Irrigation Category: N/A Equipment:  Block: Block C Duration (minutes) 60\n"));

        screen.findViewById(R.id.activitySaveButton).performClick();
        // The save is refused while 510 > 300, and the stored end time is still the original
        // 15:30.
        assertTrue(TestSupport.latestDialogText().startsWith("Error\nOne or more work crews are exceeding their available minutes"));
        assertEquals("15-Apr-2024 15:30", StubServer.str(server.find("prodprac_events", "event_id", "951"), "end_date"));

        // The crew's 300 minutes split by block area: 4.5, 6.25 and 3 acres.
        row("Picking Crew A").findViewById(R.id.calculate_durations).performClick();
        // 300 × 4.5 / 13.75 = 98.18, 300 × 6.25 / 13.75 = 136.36 and 300 × 3 / 13.75 = 65.45. Each
        // row shows the whole minutes: 98, 136 and 65. These add up to 299, one short of 300.
        TestSupport.waitFor("the durations", () -> rows().startsWith("Picking Crew A 299 / 300 minutes"));
        assertTrue(rows(), rows().contains("Block: Block C Duration (minutes) 65\n") && rows().contains("Block: Block A Duration (minutes) 98\n")
                && rows().contains("Block: Block B Duration (minutes) 136\n"));
        screen.findViewById(R.id.activitySaveButton).performClick();
        TestSupport.waitFor("the save", screen::isFinishing);
        assertEquals("Production practice event saved successfully", TestSupport.latestToast());
        JsonObject saved = server.find("prodprac_events", "event_id", "951");
        assertEquals("15-Apr-2024 12:00", StubServer.str(saved, "end_date"));
        // Node 21 is block C. Node 11 is block A, as the second test shows.
        assertEquals("[\"11\",\"14\",\"21\"]", saved.get("selected_nodes").toString());
        // The irrigation schedule is first in the list. It carries the calculated 65 minutes for
        // crew 1 on node 21.
        JsonObject irrigation = saved.getAsJsonArray("schedules").get(0).getAsJsonObject();
        assertEquals("Irrigation 21 1 65", StubServer.str(irrigation, "activity_type_label") + " " + StubServer.str(irrigation, "farm_node_id")
                + " " + StubServer.str(irrigation, "workcrew_id") + " " + StubServer.str(irrigation, "duration"));
    }

    /** An activity added twice for the same crew without a block is one "N/A" row, as with a block. */
    @Test
    public void addsARepeatedActivityWithoutABlockOnce() {
        open("951");
        addActivity("Pruning", "1");
        addActivity("Pruning", "1");
        // Thinning block 11 again for the same crew also adds no row. Block A's thinning stays at
        // 200, so the crew's total is 60 + 200 + 250 = 510.
        addActivity("Thinning", "1", "11");
        assertEquals("Picking Crew A 510 / 510 minutes Use payroll schedule Calculate durations\n"
                + "Activity: Pruning Category: N/A Equipment:  Block: N/A Duration (minutes) 60\n"
                + "Activity: Thinning Category: Orchard care Equipment: Ladder Block: Block A Duration (minutes) 200\n"
                + "Activity: Thinning Category: Orchard care Equipment:  Block: Block B Duration (minutes) 250\n", rows());
    }
}
