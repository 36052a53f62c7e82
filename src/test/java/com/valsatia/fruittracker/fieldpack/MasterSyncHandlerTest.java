/*
 * Tests how MasterSyncHandler sends masters cached in Realm. A background pass marks each master
 * synced, or in error with the server's message, and the pallet screen's Sync now button syncs its
 * masters straight away. Both tests put masters into Realm with
 * FieldPackPalletListTest.storeUnsyncedMaster and then read their status back by scan code.
 */
package com.valsatia.fruittracker.fieldpack;

import static com.valsatia.fruittracker.TestSupport.latestToast;
import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static com.valsatia.fruittracker.fieldpack.FieldPackPalletListTest.storeUnsyncedMaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.models.CachedMaster;
import com.valsatia.fruittracker.utils.FruitTrackerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MasterSyncHandlerTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    private static CachedMaster cached(String scanCode) {
        Realm realm = Realm.getDefaultInstance();
        // A new query runs on every call, so waitFor sees the status as the sync thread updates
        // it.
        CachedMaster master = realm.where(CachedMaster.class).equalTo("scanCode", scanCode).findFirst();
        realm.close();
        return master;
    }

    @Test
    public void sendsTheUnsyncedMastersAndMarksEachSyncedOrInError() {
        // MT-A-0001 already exists on the server on pallet P-0152, so sending it again is rejected
        // as a duplicate, while MT-A-0002 is new.
        storeUnsyncedMaster("MT-A-0002", 153);
        storeUnsyncedMaster("MT-A-0001", 152);
        ((FruitTrackerApp) RuntimeEnvironment.getApplication()).getMasterSyncHandler().startSyncThread();
        // The test waits for both outcomes together and does not depend on the order in which the
        // masters are sent.
        waitFor("the sync", () -> cached("MT-A-0002").getSyncStatus().equals("SYNC_STATUS_SYNCED")
                && cached("MT-A-0001").getSyncStatus().equals("SYNC_STATUS_ERROR"));
        assertEquals("Duplicate scan: MT-A-0001 is already on pallet P-0152", cached("MT-A-0001").getSyncMessage());
        // The accepted master lands on the server on the pallet it was stored with.
        assertEquals("153", StubServer.str(server.find("masters", "scan_code", "MT-A-0002"), "pallet_id"));
    }

    @Test
    public void syncNowOnThePalletSyncsItsMastersAtOnce() {
        // The PACK extra carries the event id. The screen opens before any local master exists.
        ViewPallet view = Robolectric.buildActivity(ViewPallet.class, new Intent().putExtra("EXTRA_PALLET", "153")
                .putExtra("com.valsatia.fruittracker.PACK", "612")).setup().get();
        waitFor("the pallet", () -> ((TextView) view.findViewById(R.id.pallet_header)).getText().toString().equals("P-0153"));
        // A master scanned meanwhile shows on the unsynced tab after a refresh.
        storeUnsyncedMaster("MT-A-0003", 153);
        // A refresh re-reads the local cache, so the master stored after the screen opened appears
        // on the unsynced tab.
        shadowOf(view).clickMenuItem(R.id.refresh);
        waitFor("the unsynced master", () -> texts(view.findViewById(R.id.pager)).contains("MT-A-0003\nWaiting to be synced"));
        view.findViewById(R.id.syncNowButton).performClick();
        waitFor("the sync", () -> "Sync complete".equals(latestToast()));
        // After the toast the screen refreshes again: the synced tab now starts with MT-A-0003 and
        // the unsynced tab is empty.
        waitFor("the refreshed pallet", () -> texts(view.findViewById(R.id.pager)).startsWith("MT-A-0003\n"));
        assertTrue(texts(view.findViewById(R.id.pager)).contains("No unsynced masters on this pallet"));
        assertEquals("SYNC_STATUS_SYNCED", cached("MT-A-0003").getSyncStatus());
    }
}
