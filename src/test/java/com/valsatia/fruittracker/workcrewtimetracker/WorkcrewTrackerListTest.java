/*
 * Drives the work-crew time tracker against the stub server's punches table. openCrew starts the
 * screen, picks a crew from a spinner of three and waits for its two employees: Maria in row 0
 * (contact 101) and John Smith in row 1 (contact 102). chooseTime then fills in the clock dialog
 * that each punch action opens. Punches are seeded with addPunch, and its returned JsonObject
 * reflects the stored row, so assertions read timestamps straight from it.
 */
package com.valsatia.fruittracker.workcrewtimetracker;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.addPunch;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import server.StubServer;

/** The work-crew time tracker, started directly (DashboardTest taps its card). */
@RunWith(RobolectricTestRunner.class)
public class WorkcrewTrackerListTest {
    private StubServer server;
    private WorkcrewTrackerList screen;
    private ListView employees;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    /** The tracker with the crew picked and its employees listed. */
    private void openCrew(String crew) {
        screen = Robolectric.buildActivity(WorkcrewTrackerList.class).setup().get();
        Spinner crews = (Spinner) screen.findViewById(R.id.workcrewSpinner);
        waitFor("the crews", () -> crews.getAdapter() != null && crews.getAdapter().getCount() == 3);
        TestSupport.select(crews, crew);
        employees = (ListView) screen.findViewById(R.id.employeeListView);
        waitFor("the employees", () -> employees.getAdapter().getCount() == 2);
        // populateItems makes the list create its row views so getChildAt can reach them; it is
        // repeated after every refresh.
        shadowOf(employees).populateItems();
    }

    /** Sets the clock dialog to today at the given time and presses its positive button. */
    private void chooseTime(int hour, int minute) {
        // Idling first lets the clock dialog opened by the previous click appear before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        ((DatePicker) d.findViewById(R.id.CL_Date)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) d.findViewById(R.id.CL_Time)).setCurrentHour(hour);
        ((TimePicker) d.findViewById(R.id.CL_Time)).setCurrentMinute(minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void punchesSelectedEmployeesInAndOutAtTheChosenTime() {
        openCrew("Picking Crew A");
        employees.performItemClick(employees.getChildAt(0), 0, 0);
        employees.performItemClick(employees.getChildAt(1), 1, 1);
        screen.findViewById(R.id.punchSelectedIn).performClick();
        chooseTime(7, 0);
        waitFor("the punches", () -> server.table("punches").size() == 2);
        assertEquals(String.valueOf(todayAt(7, 0)), StubServer.str(server.find("punches", "contact_id", "101"), "punch_in_ts"));
        assertEquals(String.valueOf(todayAt(7, 0)), StubServer.str(server.find("punches", "contact_id", "102"), "punch_in_ts"));
        waitFor("the refreshed list", () -> texts(employees).contains("Punched In"));

        // Ticking every row ticked "select all", so the refreshed list comes back all ticked:
        // untick Maria and punch John out.
        shadowOf(employees).populateItems();
        assertTrue(((CheckBox) screen.findViewById(R.id.selectAll)).isChecked());
        employees.performItemClick(employees.getChildAt(0), 0, 0);
        screen.findViewById(R.id.punchSelectedOut).performClick();
        chooseTime(15, 30);
        waitFor("the punch out", () -> StubServer.str(server.find("punches", "contact_id", "102"), "punch_out_ts").equals(String.valueOf(todayAt(15, 30))));
        // A punch-out of "0" marks an open punch, so Maria is still punched in.
        assertEquals("0", StubServer.str(server.find("punches", "contact_id", "101"), "punch_out_ts"));
    }

    @Test
    public void adjustsAPunchInAndListsTheRefusal() {
        // John first gets a finished punch from 05:00 to 06:00, then an open punch from 07:00; the
        // long press adjusts the open one.
        addPunch(server, 102, todayAt(5, 0), todayAt(6, 0));
        JsonObject punch = addPunch(server, 102, todayAt(7, 0), 0);
        openCrew("Picking Crew A");
        employees.getOnItemLongClickListener().onItemLongClick(employees, employees.getChildAt(1), 1, 1);
        // Item 0 of the long-press menu adjusts the punch-in; item 1, used in the next test,
        // adjusts the punch-out.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // 06:30 is after the finished punch's 06:00 end, so the change is accepted.
        chooseTime(6, 30);
        waitFor("the adjusted punch", () -> StubServer.str(punch, "punch_in_ts").equals(String.valueOf(todayAt(6, 30))));

        // Before the previous punch: refused, and listed in the punch errors dialog.
        waitFor("the refreshed list", () -> texts(employees).contains("06:30 AM"));
        shadowOf(employees).populateItems();
        employees.getOnItemLongClickListener().onItemLongClick(employees, employees.getChildAt(1), 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // 05:30 falls before the older punch's 06:00 end, so the change is refused and listed in
        // the punch errors dialog. The stored punch-in stays at 06:30.
        chooseTime(5, 30);
        waitFor("the punch errors", () -> latestDialogText().contains("Tried to adjust punch-in to be earlier than an older punch-in"));
        assertTrue(latestDialogText().contains("Cannot adjust John Smith's start time to be earlier than 06:00 AM"));
        assertEquals(String.valueOf(todayAt(6, 30)), StubServer.str(punch, "punch_in_ts"));
    }

    @Test
    public void punchOutCannotBeAdjustedBeforeThePunchIn() {
        JsonObject punch = addPunch(server, 101, todayAt(7, 0), todayAt(15, 0));
        openCrew("Picking Crew A");
        employees.getOnItemLongClickListener().onItemLongClick(employees, employees.getChildAt(0), 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // 06:00 is before the 07:00 punch-in. The message is checked straight after the click with
        // no wait, and the punch-out stays at 15:00.
        chooseTime(6, 0);
        assertTrue(latestDialogText().contains("Please select a punch-out time later than Maria's punch-in time"));
        assertEquals(String.valueOf(todayAt(15, 0)), StubServer.str(punch, "punch_out_ts"));
    }

    @Test
    public void punchInCanBeAdjustedToThePunchOutMinute() {
        JsonObject punch = addPunch(server, 101, todayAt(7, 0), todayAt(15, 0));
        openCrew("Picking Crew A");
        employees.getOnItemLongClickListener().onItemLongClick(employees, employees.getChildAt(0), 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // A punch-in equal to the punch-out, 15:00, is accepted, so the bound is not strict.
        chooseTime(15, 0);
        waitFor("the adjusted punch", () -> StubServer.str(punch, "punch_in_ts").equals(String.valueOf(todayAt(15, 0))));
    }

    @Test
    public void theSearchStillAppliesAfterARefresh() {
        addPunch(server, 101, todayAt(7, 0), todayAt(15, 0));
        openCrew("Picking Crew A");
        ((EditText) screen.findViewById(R.id.employeeQueryEditText)).setText("Maria");
        waitFor("the search", () -> employees.getAdapter().getCount() == 1);
        shadowOf(employees).populateItems();
        employees.getOnItemLongClickListener().onItemLongClick(employees, employees.getChildAt(0), 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        chooseTime(6, 0);
        // The first wait proves the reload happened; only after it does the count check show that
        // the search survived the reload.
        waitFor("the refreshed list", () -> texts(employees).contains("06:00 AM"));
        waitFor("the search on the refreshed list", () -> employees.getAdapter().getCount() == 1);
    }
}
