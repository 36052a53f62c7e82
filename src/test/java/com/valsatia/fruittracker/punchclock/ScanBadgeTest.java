/*
 * Tests the Scan Badge screen, which takes a badge from the camera or from the typed code field. A
 * known badge asks whether to punch in. Confirming records the punch and starts the activity
 * screen with the contact id, and a badge that is already punched in goes straight to the activity
 * screen. A crew leader's badge offers a crew, and confirming punches in the whole crew. The tests
 * also cover an unknown badge and a punch the server refuses. The static scan helper is shared
 * with the other punch-clock tests.
 */
package com.valsatia.fruittracker.punchclock;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.addPunch;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import server.StubServer;

/** Scan Badge finds the employee by badge, then punches in or opens the activity screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanBadgeTest {
    private StubServer server;
    private ScanBadge screen;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        screen = Robolectric.buildActivity(ScanBadge.class).setup().get();
    }

    /** Hands a badge the camera decoded to the screen's own barcode callback. */
    static void scan(Object screen, String badge) throws Exception {
        // getDeclaredField looks only at the object's own class, so the screen passed in must
        // declare a field named callback itself.
        Field f = screen.getClass().getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(screen)).barcodeResult(new BarcodeResult(new Result(badge, null, null, BarcodeFormat.QR_CODE), null));
    }

    /**
     * Typing a badge into the code field and pressing its button follows the same lookup as a
     * camera scan.
     */
    private void type(String badge) {
        ((EditText) screen.findViewById(R.id.employeeCode)).setText(badge);
        screen.findViewById(R.id.employeeCodeButton).performClick();
    }

    private Intent nextScreen() {
        // getNextStartedActivity consumes the intent, so a later call sees only activities started
        // after this one.
        waitFor("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityScreen.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void scannedBadgePunchesInThenOpensActivityScreen() throws Exception {
        scan(screen, "1002");
        // The first scan of an employee who is not punched in asks before punching in.
        waitFor("the punch-in question", () -> latestDialogText().startsWith("John Smith"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(102, nextScreen().getIntExtra("EXTRA_CONTACT_ID", 0));
        // The new punch is open, with a punch-out of 0.
        assertEquals("0", StubServer.str(server.find("punches", "contact_id", "102"), "punch_out_ts"));

        // Once in, the badge opens the activity screen straight away.
        scan(screen, "1002");
        // No question is asked this time, so no dialog button is clicked before reading the next
        // intent.
        assertEquals(102, nextScreen().getIntExtra("EXTRA_CONTACT_ID", 0));
        // Still one punch row: the second scan did not punch in again.
        assertEquals(1, server.filter("punches", "contact_id", "102").size());
    }

    @Test
    public void typedLeaderBadgePunchesInTheChosenCrew() {
        // Badge 1001 belongs to a crew leader, so the screen offers a crew instead of punching one
        // person in.
        type("1001");
        waitFor("the crew choice", () -> latestDialogText().contains("Picking Crew A"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latestDialogText().startsWith("Picking Crew A"));
        // The first confirmation picks the crew and the second punches it in; the started screen
        // then carries the crew id rather than a contact id.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, nextScreen().getIntExtra("EXTRA_WORKCREW_ID", 0));
        // Both members of the chosen crew, contacts 101 and 102, get open punches.
        assertEquals("0", StubServer.str(server.find("punches", "contact_id", "101"), "punch_out_ts"));
        assertEquals("0", StubServer.str(server.find("punches", "contact_id", "102"), "punch_out_ts"));
    }

    @Test
    public void unknownBadgeShowsTheServersError() {
        type("9999");
        // The dialog shows the server's message word for word, and no punch row is written.
        waitFor("the error", () -> latestDialogText().contains("No employee has the badge code \"9999\"."));
        assertTrue(server.table("punches").isEmpty());
    }

    @Test
    public void refusedPunchIsListedAndTheScreenStays() throws Exception {
        // John's last punch out lies later than now, so a punch in now is refused.
        long now = System.currentTimeMillis() / 1000;
        addPunch(server, 102, now - 3600, now + 3600);
        scan(screen, "1002");
        waitFor("the punch-in question", () -> latestDialogText().startsWith("John Smith"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The error dialog shows the server's refusal together with the employee's existing
        // punch-out time.
        waitFor("the punch errors", () -> latestDialogText().contains("Cannot select a punch-in time earlier than existing punch-out times."));
        assertTrue(latestDialogText().contains("John Smith was punched out at "));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the errors starts no activity, so the screen stays.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // Only the seeded punch remains.
        assertEquals(1, server.filter("punches", "contact_id", "102").size());
    }
}
