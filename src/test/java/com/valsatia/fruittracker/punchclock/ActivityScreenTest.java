/*
 * Tests the punch clock's activity screen for one employee (EXTRA_CONTACT_ID) or a crew
 * (EXTRA_WORKCREW_ID) against the StubServer's tables, driving it through its child screens and
 * dialogs: RecordActivity, EditActivity, the block selectors, and the lunch, crew switch, punch
 * out and confirm dialogs. Each test seeds rows with addPunch or addActivity, opens the screen,
 * acts on views, then reads back what the server stored. A child screen is reached with next,
 * which builds whatever the previous screen started, and a selector's result is handed back by
 * hand with receiveResult. BulkPunchInTest reuses the static helpers.
 */
package com.valsatia.fruittracker.punchclock;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FarmNodeSelector;
import com.valsatia.fruittracker.utils.FarmNodeSingleSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

/** The activity screen of an employee or a crew. */
@RunWith(RobolectricTestRunner.class)
public class ActivityScreenTest {
    /**
     * Replaced in setUp before every test; tests read and change its tables directly, and the
     * screens see those changes.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        TestSupport.afternoonHere();
        // Both punches have an out time of 0, so 101 and 102 start each test punched in; the
        // screen needs an open punch, since one with an out time makes it close, as the last test
        // shows.
        addPunch(server, 101, todayAt(6, 0), 0);
        addPunch(server, 102, todayAt(6, 0), 0);
    }

    /** A punch of an employee of the seed's first organisation, put in the stand-in's state. */
    public static JsonObject addPunch(StubServer server, int contactId, long in, long out) {
        // nextId gives the new punch_id. An out of 0 is how an open punch is stored, which is what
        // the bulk tests read back after a punch in.
        JsonObject punch = StubServer.obj("punch_id", server.nextId("punches", "punch_id"), "org_id", "1",
                "contact_id", contactId, "punch_in_ts", in, "punch_out_ts", out);
        server.table("punches").add(punch);
        return punch;
    }

    /** An employee's activity (an end of 0 while it runs), put in the stand-in's state. */
    static JsonObject addActivity(StubServer server, int contactId, String activityTypeId, String block, long start, long end) {
        // workcrew_id is 0, so a filter on workcrew_id "1" never counts these rows among the
        // crew's; aEquipment is added as an empty array beside the flat fields.
        JsonObject a = StubServer.obj("activity_schedule_id", server.nextId("activity_schedules", "activity_schedule_id"), "org_id", "1",
                "contact_id", contactId, "workcrew_id", 0, "activity_type_id", activityTypeId, "category_id", "1", "farm_node_id", block,
                "start_ts", start, "end_ts", end);
        a.add("aEquipment", new JsonArray());
        server.table("activity_schedules").add(a);
        return a;
    }

    /** Today at hour:minute, in seconds (the time pickers' own reading). */
    public static long todayAt(int hour, int minute) {
        // Tests compare String.valueOf of this with StubServer.str of the saved start_ts and
        // end_ts, so the helper and the screens must agree on seconds as the unit.
        return FTDateUtils.hoursMinutesToTimestamp(hour, minute);
    }

    /** Selects the spinner item that shows label. */
    static void select(Spinner spinner, String label) {
        // Matches the SpinnerListItem's label exactly and stops at the first hit; a label not
        // found fails the test here instead of leaving the default selection in place.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((SpinnerListItem) spinner.getAdapter().getItem(i)).getItem().equals(label)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(label + " is not in the spinner");
    }

    /** Picks a time in the time picker that the button opens. */
    static void pickTime(Button button, int hour, int minute) {
        // The click must open a TimePickerDialog, which ShadowDialog then reports as the latest
        // dialog; its positive button hands the time back to the screen.
        button.performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void clickDialogButton(int which) {
        click((AlertDialog) ShadowDialog.getLatestDialog(), which);
    }

    /** Clicks a dialog's button once its on-show listener has run, and lets the click be handled. */
    static void click(AlertDialog d, int which) {
        // Idling first lets the on-show listener run before the click, and idling afterwards runs
        // whatever work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the given one started, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // is claimed once; building from the same intent keeps its extras.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Taps the row of a block selector's list that shows the given name. */
    static void tapRow(Activity selector, String name) {
        ListView list = (ListView) selector.findViewById(R.id.farmNodeListView);
        // populateItems lays out the rows; without it the list has no child views for getChildAt
        // to search.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // startsWith is used because a row's text can carry more after the block's name.
            if (texts(list.getChildAt(i)).startsWith(name)) {
                // The row's index is passed as both the position and the id.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    ActivityScreen open(String extra, int id) {
        ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class,
                new Intent().putExtra(extra, id)).setup().get();
        // The title stays empty until the activities have loaded, so a non-empty title is taken as
        // the screen being ready.
        waitFor("the activities", () -> ((TextView) screen.findViewById(R.id.title)).length() > 0);
        return screen;
    }

    /** RecordActivity opened with the screen's "+", its form loaded, and Blocks A and B picked. */
    private RecordActivity recordOnBlocksAAndB(ActivityScreen screen) {
        screen.findViewById(R.id.addActivityButton).performClick();
        RecordActivity record = next(screen, RecordActivity.class);
        Spinner category = (Spinner) record.findViewById(R.id.categorySpinner);
        // A count above 1 is taken as the categories having arrived from the server, so the
        // spinners can be used.
        waitFor("the form", () -> category.getAdapter() != null && category.getAdapter().getCount() > 1);
        record.findViewById(R.id.blockSelector).performClick();
        FarmNodeSelector blocks = next(record, FarmNodeSelector.class);
        tapRow(blocks, "Block A");
        tapRow(blocks, "Block B");
        // Saving sets the selector's result intent, but Robolectric does not deliver it, so
        // receiveResult passes it to record as a RESULT_OK return.
        blocks.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        shadowOf(record).receiveResult(new Intent(record, FarmNodeSelector.class), Activity.RESULT_OK, shadowOf(blocks).getResultIntent());
        return record;
    }

    @Test
    public void crewRecordsActivityOnBlocksWithinWorkSchedule() {
        // The controller is kept so the same screen can be cycled through pause and resume at the
        // end.
        ActivityController<ActivityScreen> controller = Robolectric.buildActivity(ActivityScreen.class,
                new Intent().putExtra("EXTRA_WORKCREW_ID", 1)).setup();
        ActivityScreen screen = controller.get();
        waitFor("the crew", () -> texts(screen.findViewById(android.R.id.content)).contains("Picking Crew A"));
        RecordActivity record = recordOnBlocksAAndB(screen);
        select((Spinner) record.findViewById(R.id.categorySpinner), "Harvest");
        select((Spinner) record.findViewById(R.id.activitySpinner), "Picking");
        // The label counts the two blocks picked in recordOnBlocksAAndB.
        assertEquals("Tap to select blocks (2 selected)", ((Button) record.findViewById(R.id.blockSelector)).getText().toString());

        // Two blocks of a crew with a work schedule: the time is shared within the crew's hours.
        CheckBox useWorkSchedule = (CheckBox) record.findViewById(R.id.useWorkSchedule);
        assertTrue(useWorkSchedule.isShown());
        // The box is visible here only because this is a crew with a work schedule; the employee
        // test expects its layout to be GONE.
        useWorkSchedule.setChecked(true);
        pickTime((Button) record.findViewById(R.id.startTime), 6, 0);
        pickTime((Button) record.findViewById(R.id.endTime), 10, 0);
        record.findViewById(R.id.saveButton).performClick();
        waitFor("the save", record::isFinishing);

        List<JsonObject> saved = server.filter("activity_schedules", "workcrew_id", "1");
        assertEquals(2, saved.size());
        // Worked example: with the schedule on, the picked 6:00 to 10:00 is saved as one row per
        // block starting at 7:00, and the three hours are shared evenly: Block A (node 11) gets
        // 7:00 to 8:30 and the second row gets 8:30 to 10:00.
        assertEquals("11", StubServer.str(saved.get(0), "farm_node_id"));
        assertEquals(String.valueOf(todayAt(7, 0)), StubServer.str(saved.get(0), "start_ts"));
        assertEquals(String.valueOf(todayAt(8, 30)), StubServer.str(saved.get(1), "start_ts"));
        assertEquals(String.valueOf(todayAt(10, 0)), StubServer.str(saved.get(1), "end_ts"));

        // Going back through pause, stop, restart and resume on the same screen must refresh its
        // list, because the wait below looks for the new Block B rows without the screen being
        // reopened.
        controller.pause().stop().restart().start().resume();
        waitFor("the new rows", () -> texts(screen.findViewById(R.id.activityListView)).contains("Block B | Harvest"));
    }

    @Test
    public void employeeEditsActivityOnOneBlock() {
        // A running activity (end 0) of employee 102 on farm node 11, which the edit screen shows
        // as Block A.
        addActivity(server, 102, "1", "11", todayAt(8, 0), 0);
        ActivityScreen screen = open("EXTRA_CONTACT_ID", 102);
        ListView list = (ListView) screen.findViewById(R.id.activityListView);
        shadowOf(list).populateItems();
        // Only the seeded activity is listed, so row 0 is that activity, and clicking it starts
        // EditActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        EditActivity edit = next(screen, EditActivity.class);
        Button block = (Button) edit.findViewById(R.id.blockSelector);
        // The block label is filled only after the activity loads, so it serves as the ready
        // signal.
        waitFor("the activity", () -> block.getText().toString().equals("Block A selected"));
        // A running activity comes without end_ts, so the end stays open.
        assertEquals("Tap to select", ((Button) edit.findViewById(R.id.endTime)).getText().toString());

        block.performClick();
        FarmNodeSingleSelector blocks = next(edit, FarmNodeSingleSelector.class);
        tapRow(blocks, "Block B");
        // As with the multi-block selector, the single selector's result is delivered by hand.
        shadowOf(edit).receiveResult(new Intent(edit, FarmNodeSingleSelector.class), Activity.RESULT_OK, shadowOf(blocks).getResultIntent());
        pickTime((Button) edit.findViewById(R.id.startTime), 7, 30);
        edit.findViewById(R.id.saveButton).performClick();
        waitFor("the save", edit::isFinishing);

        JsonObject saved = server.find("activity_schedules", "contact_id", "102");
        // Node 14 is Block B; end_ts stays 0 because no end was picked, so the activity is still
        // running.
        assertEquals("14", StubServer.str(saved, "farm_node_id"));
        assertEquals(String.valueOf(todayAt(7, 30)), StubServer.str(saved, "start_ts"));
        assertEquals("0", StubServer.str(saved, "end_ts"));
    }

    /** The text view under root that shows text, shown or not. */
    static TextView find(View root, String text) {
        // Depth-first, returning the first TextView whose text matches exactly; visibility is not
        // checked, so hidden swipe menu buttons are found too. If nothing matches, the result is
        // null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a button of a row's swipe menu. */
    static void tapSwipeButton(ListView list, int position, String title) {
        ((View) find(list.getAdapter().getView(position, null, list), title).getParent()).performClick();
    }

    @Test
    public void employeeStopsRunningActivityAndDeletesFinishedOne() {
        // The swipe taps assume the finished row (7:00 to 8:00) is at position 0 and the running
        // one (from 8:00) at 1.
        JsonObject finished = addActivity(server, 102, "1", "11", todayAt(7, 0), todayAt(8, 0));
        JsonObject running = addActivity(server, 102, "1", "14", todayAt(8, 0), 0);
        ActivityScreen screen = open("EXTRA_CONTACT_ID", 102);
        ListView list = (ListView) screen.findViewById(R.id.activityListView);

        tapSwipeButton(list, 1, "Stop");
        // The wait watches the held JsonObject, so it relies on the server updating that row in
        // place instead of replacing it.
        waitFor("the stop", () -> !StubServer.str(running, "end_ts").equals("0"));

        tapSwipeButton(list, 0, "Delete");
        // Delete asks for confirmation; the positive button goes ahead.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // contains compares JsonObjects by their members, so the finished row must be gone from
        // the table, not just changed.
        waitFor("the delete", () -> !server.table("activity_schedules").contains(finished));
        // Once the delete is done, only the stopped activity is left in the list.
        waitFor("the list without it", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void employeeRecordsLunch() {
        JsonObject running = addActivity(server, 102, "1", "11", todayAt(8, 0), 0);
        ActivityScreen screen = open("EXTRA_CONTACT_ID", 102);
        // The lunch menu item opens a dialog that has a start time picker and a duration field in
        // minutes.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.lunch));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        pickTime((Button) d.findViewById(R.id.lunchStartTime), 12, 0);
        ((TextView) d.findViewById(R.id.lunchDuration)).setText("30");
        // The click helper is needed because the dialog's button handling is only ready once the
        // on-show listener has run.
        click(d, DialogInterface.BUTTON_POSITIVE);
        waitFor("the lunch", () -> !d.isShowing());

        JsonObject saved = server.find("lunches", "contact_id", "102");
        assertEquals(String.valueOf(todayAt(12, 0)), StubServer.str(saved, "start_ts"));
        // The duration is stored as a decimal string, so the 30 typed in comes back as 30.0.
        assertEquals("30.0", StubServer.str(saved, "duration"));
        // The lunch is cut out of the running activity.
        assertEquals(String.valueOf(todayAt(12, 0)), StubServer.str(running, "end_ts"));
        // The running 8:00 activity now ends at the lunch's 12:00, and 102 has two activity rows
        // instead of the one seeded.
        assertEquals(2, server.filter("activity_schedules", "contact_id", "102").size());
    }

    @Test
    public void employeeSwitchesWorkCrew() {
        ActivityScreen screen = open("EXTRA_CONTACT_ID", 102);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.switch_workcrew));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner crews = (Spinner) d.findViewById(R.id.workcrewSpinner);
        // The spinner opens on the crew that 102 already belongs to in the seed.
        assertEquals("Picking Crew A", ((SpinnerListItem) crews.getSelectedItem()).getItem());
        select(crews, "Pruning Crew");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the switch", () -> !d.isShowing());

        // The switch adds 102 to crew 2's contact_ids and records a workcrew_switches row for it.
        assertTrue(server.find("workcrews", "workcrew_id", "2").getAsJsonArray("contact_ids").toString().contains("102"));
        assertEquals("2", StubServer.str(server.find("workcrew_switches", "contact_id", "102"), "workcrew_id"));
    }

    @Test
    public void employeePunchesOut() {
        ActivityScreen screen = open("EXTRA_CONTACT_ID", 102);
        screen.findViewById(R.id.punchOutButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the punch out", screen::isFinishing);
        // Matching on "unched out" accepts the toast whether the word starts with an upper or
        // lower case p.
        assertTrue(TestSupport.latestToast().contains("unched out"));
        // The punch that setUp left open now has an out time.
        assertTrue(Long.parseLong(StubServer.str(server.find("punches", "contact_id", "102"), "punch_out_ts")) > 0);
    }

    @Test
    public void recordActivityRefusesSeveralBlocksWithoutEndAndAnEndBeforeStart() {
        ActivityScreen screen = open("EXTRA_CONTACT_ID", 102);
        RecordActivity record = recordOnBlocksAAndB(screen);
        // An employee's activity never offers the crew's work schedule.
        assertEquals(View.GONE, record.findViewById(R.id.useWorkScheduleLayout).getVisibility());

        // With two blocks and no end, the save is refused by a dialog before the times are
        // compared.
        record.findViewById(R.id.saveButton).performClick();
        assertTrue(latestDialogText().contains("An end time is needed when more than one block is selected"));
        pickTime((Button) record.findViewById(R.id.startTime), 10, 0);
        // An end of 9:00 before a start of 10:00 gives the second refusal; after both refusals the
        // table must still be empty.
        pickTime((Button) record.findViewById(R.id.endTime), 9, 0);
        record.findViewById(R.id.saveButton).performClick();
        assertTrue(latestDialogText().contains("The end time cannot be before the start time."));
        assertTrue(server.table("activity_schedules").isEmpty());
    }

    @Test
    public void screenOfSomeoneAlreadyPunchedOutCloses() {
        // Giving the seeded punch an out time of 7:00 makes 102 already punched out, so the screen
        // closes by itself and its toast shows that time.
        server.find("punches", "contact_id", "102").addProperty("punch_out_ts", todayAt(7, 0));
        ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class, new Intent().putExtra("EXTRA_CONTACT_ID", 102)).setup().get();
        waitFor("the screen to close", screen::isFinishing);
        assertTrue(TestSupport.latestToast().startsWith("Punched out at 7:00"));
    }
}
