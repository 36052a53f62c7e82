/*
 * Tests the bulk punch-out screen opened from Scan Badge. Setup seeds open punches for contacts
 * 101 and 102 that started at 06:00, plus an open activity for 102. It then opens the screen,
 * waits for its loading dialog to close, scans two badges and sets the punch-out time to 17:00, so
 * each test only changes the lunch fields before pressing punch out. The punchOut helper presses
 * the button, waits for the screen to finish and checks that both punches ended at 17:00. The
 * tests cover a lunch with start and duration, no lunch, and refusal when only one lunch field is
 * filled.
 */
package com.valsatia.fruittracker.punchclock;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.addActivity;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.addPunch;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.click;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.todayAt;
import static com.valsatia.fruittracker.punchclock.BulkPunchInTest.openFromScanBadge;
import static com.valsatia.fruittracker.punchclock.BulkPunchInTest.scanBadges;
import static com.valsatia.fruittracker.punchclock.ScanBadgeTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import server.StubServer;

/** Bulk punch out of scanned employees, with a lunch (start and duration) or none. */
@RunWith(RobolectricTestRunner.class)
public class BulkPunchOutTest {
    private StubServer server;
    private BulkPunchOut screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        // The last argument is the punch-out time, and 0 leaves the punch open, which is why an
        // untouched punch later reads "0".
        addPunch(server, 101, todayAt(6, 0), 0);
        addPunch(server, 102, todayAt(6, 0), 0);
        addActivity(server, 102, "1", "11", todayAt(6, 0), 0);
        screen = openFromScanBadge(R.id.bulk_punch_out, BulkPunchOut.class);
        // Scanning begins only after the dialog shown while employees load is gone, so the scanned
        // badges can be matched.
        waitFor("the employee cache", () -> !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.scanButton).performClick();
        scanBadges(screen, scanner -> {
            scan(scanner, "1001");
            scan(scanner, "1002");
        });
        // Every test starts with 17:00 as the punch-out time, and the helper's assertions rely on
        // that value.
        pickDateTime((Button) screen.findViewById(R.id.punchOutTime), 17, 0);
    }

    /** Picks a time today in the date-time picker that the button opens. */
    static void pickDateTime(Button button, int hour, int minute) {
        button.performClick();
        // Idling the main looper lets the dialog opened by the click be shown before it is fetched
        // as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        ((DatePicker) d.findViewById(R.id.NS_Date)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) d.findViewById(R.id.NS_Time);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        click(d, DialogInterface.BUTTON_POSITIVE);
    }

    private void punchOut() {
        screen.findViewById(R.id.punchOutButton).performClick();
        waitFor("the punch out", screen::isFinishing);
        // Both scanned employees must get the same punch-out time, read back as the string form of
        // the epoch value.
        for (String contactId : new String[]{"101", "102"}) {
            assertEquals(String.valueOf(todayAt(17, 0)), StubServer.str(server.find("punches", "contact_id", contactId), "punch_out_ts"));
        }
    }

    @Test
    public void punchesOutWithLunch() {
        // A 12:00 start with a 30-minute duration gives a lunch from 12:00 to 12:30.
        pickDateTime((Button) screen.findViewById(R.id.lunchStartTime), 12, 0);
        ((EditText) screen.findViewById(R.id.lunchDuration)).setText("30");
        punchOut();

        // One lunch row is written for each scanned employee, so two badges give two rows.
        assertEquals(2, server.table("lunches").size());
        assertEquals(String.valueOf(todayAt(12, 0)), StubServer.str(server.find("lunches", "contact_id", "101"), "start_ts"));
        // John's activity is split around his lunch and ends at the punch out.
        List<JsonObject> activities = server.filter("activity_schedules", "contact_id", "102");
        // Contact 102's activity from 06:00 becomes 06:00–12:00 and 12:30–17:00, where 12:30 is
        // the 12:00 start plus the 30-minute duration.
        assertEquals(String.valueOf(todayAt(12, 0)), StubServer.str(activities.get(0), "end_ts"));
        assertEquals(String.valueOf(todayAt(12, 30)), StubServer.str(activities.get(1), "start_ts"));
        assertEquals(String.valueOf(todayAt(17, 0)), StubServer.str(activities.get(1), "end_ts"));
    }

    @Test
    public void punchesOutWithoutLunch() {
        punchOut();
        assertTrue(server.table("lunches").isEmpty());
        // Without a lunch, the single open activity is just closed at the punch-out time.
        assertEquals(String.valueOf(todayAt(17, 0)), StubServer.str(server.find("activity_schedules", "contact_id", "102"), "end_ts"));
    }

    @Test
    public void lunchNeedsBothStartAndDuration() {
        ((EditText) screen.findViewById(R.id.lunchDuration)).setText("30");
        // A duration with no start time is refused first.
        screen.findViewById(R.id.punchOutButton).performClick();
        assertTrue(latestDialogText().startsWith("No start time"));

        ((EditText) screen.findViewById(R.id.lunchDuration)).setText("");
        pickDateTime((Button) screen.findViewById(R.id.lunchStartTime), 12, 0);
        screen.findViewById(R.id.punchOutButton).performClick();
        assertTrue(latestDialogText().startsWith("No duration"));
        // Neither refused attempt closes the screen or writes a punch-out, so contact 101's punch
        // stays at 0.
        assertFalse(screen.isFinishing());
        assertEquals("0", StubServer.str(server.find("punches", "contact_id", "101"), "punch_out_ts"));
    }
}
