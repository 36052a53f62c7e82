/*
 * Drives BulkPunchIn, opened from ScanBadge's menu in punch-in or activity-switch mode, against
 * the StubServer seed. Employees are added through BulkPunchScanner, either by scanning badge
 * codes or by picking from its list, and scanBadges carries the scanner's result back to the
 * waiting screen. Each test then presses the punch-in button and reads back the punches and
 * activity_schedules rows or the refusal dialogs; the last test checks the tabs after the screen
 * is recreated. Selection, block picking and scanning come from the ActivityScreenTest and
 * ScanBadgeTest helpers.
 */
package com.valsatia.fruittracker.punchclock;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.addActivity;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.addPunch;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.clickDialogButton;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.next;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.select;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.tapRow;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.todayAt;
import static com.valsatia.fruittracker.punchclock.ScanBadgeTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.utils.FarmNodeSingleSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import server.StubServer;

/** Bulk punch in, and bulk activity switch, for scanned or listed employees. */
@RunWith(RobolectricTestRunner.class)
public class BulkPunchInTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Unlike ActivityScreenTest, nobody is punched in here; tests add the punches they need.
        server = TestSupport.setUp();
    }

    /** A screen opened from Scan Badge's menu. */
    static <T extends Activity> T openFromScanBadge(int menuItem, Class<T> type) {
        ScanBadge scanBadge = Robolectric.buildActivity(ScanBadge.class).setup().get();
        // The menu item picks the mode, bulk_punch_in or bulk_switch_activity; both open the same
        // screen type.
        scanBadge.onOptionsItemSelected(new RoboMenuItem(menuItem));
        return next(scanBadge, type);
    }

    /** Opens the badge scanner from the screen, lets scanOrPick fill it, and brings its list back. */
    static void scanBadges(Activity screen, ScannerUse scanOrPick) throws Exception {
        // The screen must have started the scanner for a result. The same request intent is passed
        // back below so that its request code matches.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        BulkPunchScanner scanner = Robolectric.buildActivity(BulkPunchScanner.class, request).setup().get();
        scanOrPick.use(scanner);
        // Save sets the scanner's result intent, which holds the list of employees that were
        // added.
        scanner.findViewById(R.id.save).performClick();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    /**
     * Lets the lambdas call scan, which can throw checked exceptions that a plain Consumer would
     * not allow.
     */
    interface ScannerUse {
        void use(BulkPunchScanner scanner) throws Exception;
    }

    private BulkPunchIn loaded(BulkPunchIn screen) {
        // Two tabs mean the form has loaded; the scan button is on the second tab, at index 1.
        waitFor("the form", () -> ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabCount() == 2);
        return screen;
    }

    @Test
    public void scannedEmployeesArePunchedInOnAnActivity() throws Exception {
        BulkPunchIn screen = loaded(openFromScanBadge(R.id.bulk_punch_in, BulkPunchIn.class));
        // Picking is saved as activity type 1, as the checks below expect.
        select((Spinner) screen.findViewById(R.id.activitySpinner), "Picking");
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        screen.findViewById(R.id.scanBadgesButton).performClick();
        scanBadges(screen, scanner -> {
            scan(scanner, "1001");
            scan(scanner, "1002");
            scan(scanner, "1001");
        });
        // The repeated 1001 is not added twice, so there are two employees.
        assertEquals(2, screen.getScannedEmployees().size());
        screen.findViewById(R.id.punchInButton).performClick();
        waitFor("the punch in", screen::isFinishing);

        for (String contactId : new String[]{"101", "102"}) {
            // Each scanned contact gets an open punch (out 0) and an open Picking activity.
            assertEquals("0", StubServer.str(server.find("punches", "contact_id", contactId), "punch_out_ts"));
            JsonObject activity = server.find("activity_schedules", "contact_id", contactId);
            assertEquals("1", StubServer.str(activity, "activity_type_id"));
            assertEquals("0", StubServer.str(activity, "end_ts"));
        }
    }

    @Test
    public void listedEmployeeSwitchesToAnActivityOnABlock() throws Exception {
        addPunch(server, 101, todayAt(0, 0), 0);
        // Contact 101 is punched in from midnight with a running type 2 activity on node 11, which
        // the switch has to end.
        addActivity(server, 101, "2", "11", todayAt(0, 0), 0);
        BulkPunchIn screen = loaded(openFromScanBadge(R.id.bulk_switch_activity, BulkPunchIn.class));
        select((Spinner) screen.findViewById(R.id.activitySpinner), "Thinning");
        screen.findViewById(R.id.blockSelector).performClick();
        FarmNodeSingleSelector blocks = next(screen, FarmNodeSingleSelector.class);
        tapRow(blocks, "Block B");
        shadowOf(screen).receiveResult(new Intent(screen, FarmNodeSingleSelector.class), Activity.RESULT_OK, shadowOf(blocks).getResultIntent());

        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        screen.findViewById(R.id.scanBadgesButton).performClick();
        scanBadges(screen, scanner -> {
            // select_list swaps scanning for an employee spinner, and the loop selects the
            // employee whose badge is 1001, contact 101 in the checks below.
            scanner.onOptionsItemSelected(new RoboMenuItem(R.id.select_list));
            Spinner employees = (Spinner) scanner.findViewById(R.id.employeeSpinner);
            for (int i = 0; i < employees.getCount(); i++) {
                if (((CachedEmployee) employees.getItemAtPosition(i)).getScanCode().equals("1001")) employees.setSelection(i);
            }
            scanner.findViewById(R.id.addEmployeeButton).performClick();
        });
        screen.findViewById(R.id.punchInButton).performClick();
        waitFor("the switch", screen::isFinishing);

        // A switch adds no punch, so 101 keeps only the one seeded above.
        assertEquals(1, server.filter("punches", "contact_id", "101").size());
        List<JsonObject> activities = server.filter("activity_schedules", "contact_id", "101");
        assertEquals(2, activities.size());
        // The rows come back in the order they were added: the old activity now has an end, and
        // the new one is Thinning (type 3) on Block B (node 14).
        assertTrue(Long.parseLong(StubServer.str(activities.get(0), "end_ts")) > 0);
        assertEquals("3", StubServer.str(activities.get(1), "activity_type_id"));
        assertEquals("14", StubServer.str(activities.get(1), "farm_node_id"));
    }

    @Test
    public void switchNeedsSomeoneAndAnActivity() throws Exception {
        BulkPunchIn screen = loaded(openFromScanBadge(R.id.bulk_switch_activity, BulkPunchIn.class));
        // With nobody scanned, the screen refuses before it checks the activity.
        screen.findViewById(R.id.punchInButton).performClick();
        assertTrue(latestDialogText().contains("Please scan at least one employee to switch."));
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        screen.findViewById(R.id.scanBadgesButton).performClick();
        scanBadges(screen, scanner -> scan(scanner, "1002"));
        // With 1002 scanned but no activity picked, the second check refuses; nothing is saved and
        // the screen stays open.
        screen.findViewById(R.id.punchInButton).performClick();
        assertTrue(latestDialogText().contains("Please select the activity to switch to."));
        assertFalse(screen.isFinishing());
        assertTrue(server.table("punches").isEmpty());
    }

    @Test
    public void refusedEmployeesAreListedAndTheOthersPunchedIn() throws Exception {
        // Seconds, like the server's stamps. 102's punch runs from an hour ago to an hour ahead,
        // so it already has an out time and is refused.
        long now = System.currentTimeMillis() / 1000;
        addPunch(server, 102, now - 3600, now + 3600);
        BulkPunchIn screen = loaded(openFromScanBadge(R.id.bulk_punch_in, BulkPunchIn.class));
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        screen.findViewById(R.id.scanBadgesButton).performClick();
        scanBadges(screen, scanner -> {
            scan(scanner, "1001");
            scan(scanner, "1002");
        });
        screen.findViewById(R.id.punchInButton).performClick();
        // The error dialog names the refused employee, while 101 is punched in anyway with an open
        // punch.
        waitFor("the punch errors", () -> latestDialogText().contains("John Smith was punched out at "));
        assertEquals("0", StubServer.str(server.find("punches", "contact_id", "101"), "punch_out_ts"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Closing the error dialog finishes the screen at once, so no wait is needed.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRotatedScreenShowsItsTabsAgain() {
        ActivityController<BulkPunchIn> controller = Robolectric.buildActivity(BulkPunchIn.class).setup();
        loaded(controller.get());
        // recreate rebuilds the activity as a rotation would, and the form has to load its two
        // tabs again.
        BulkPunchIn screen = loaded(controller.recreate().get());
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the second tab still shows the scan button after the rebuild.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scanBadgesButton).getVisibility());
    }
}
