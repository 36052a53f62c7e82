/*
 * Tests kiosk mode, the scanning screen opened from Scan Badge. The test sets the clock to
 * afternoon, seeds an open punch for contact 101, and registers a back camera as id 0 and a front
 * camera as id 1. It then checks that the kiosk asks for camera id 1. Badge 1001 is scanned twice
 * in a row and badge 1002 once: the first scan punches 101 out, the immediate repeat changes
 * nothing, and 1002 punches 102 in. The recent-scans list ends with two entries, newest first.
 */
package com.valsatia.fruittracker.punchclock;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.addPunch;
import static com.valsatia.fruittracker.punchclock.ActivityScreenTest.todayAt;
import static com.valsatia.fruittracker.punchclock.BulkPunchInTest.openFromScanBadge;
import static com.valsatia.fruittracker.punchclock.ScanBadgeTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FTCompoundBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import server.StubServer;

/** Kiosk mode punches each badge the opposite way and ignores the same badge for 10 s. */
@RunWith(RobolectricTestRunner.class)
public class KioskPunchClockTest {

    @Test
    public void badgePunchesTheOppositeWayAndRepeatsAreIgnored() throws Exception {
        StubServer server = TestSupport.setUp();
        TestSupport.afternoonHere();
        addPunch(server, 101, todayAt(6, 0), 0);
        // Two cameras facing opposite ways let the test show which one the kiosk picks; id 1 is
        // the front-facing one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        KioskPunchClock kiosk = openFromScanBadge(R.id.kiosk_mode, KioskPunchClock.class);
        FTCompoundBarcodeView camera = (FTCompoundBarcodeView) kiosk.findViewById(R.id.barcode_scanner);
        assertEquals(1, camera.getBarcodeView().getCameraSettings().getRequestedCameraId());
        ListView recent = (ListView) kiosk.findViewById(R.id.recentScans);

        scan(kiosk, "1001");
        waitFor("the goodbye", () -> latestDialogText().startsWith("Goodbye Maria Lopez"));
        // Repeating the same badge right away falls inside the window in which that badge is
        // ignored.
        scan(kiosk, "1001");
        scan(kiosk, "1002");
        waitFor("the hello", () -> latestDialogText().startsWith("Hello John Smith"));

        // A single punch row for 101 shows that the repeated scan did not punch the employee back
        // in.
        assertEquals(1, server.filter("punches", "contact_id", "101").size());
        assertTrue(Long.parseLong(StubServer.str(server.find("punches", "contact_id", "101"), "punch_out_ts")) > 0);
        // Contact 102 had no punch before, so the scan opened a new punch with punch-out 0.
        assertEquals("0", StubServer.str(server.find("punches", "contact_id", "102"), "punch_out_ts"));
        // The ignored repeat adds no entry, and item 0 holds the latest scan.
        assertEquals(2, recent.getAdapter().getCount());
        assertTrue(recent.getAdapter().getItem(0).toString().startsWith("John Smith punched in at "));
    }
}
