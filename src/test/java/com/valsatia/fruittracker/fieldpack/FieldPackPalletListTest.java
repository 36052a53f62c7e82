/*
 * Tests the pallet list and the single-pallet screen for seed event 612, and provides helpers that
 * the other test classes reuse. openList opens the loaded list. storeUnsyncedMaster writes a
 * CachedMaster straight into the default Realm marked unsynced, so the screens and the sync
 * handler see local data without any scanning. viewPallet152 opens pallet P-0152's screen. The
 * tests cover listing and adding pallets, showing a pallet's synced and unsynced masters, keeping
 * both tabs after the activity is recreated, and making sure a refresh replaces the synced list
 * only on the main thread.
 */
package com.valsatia.fruittracker.fieldpack;

import static android.os.Looper.getMainLooper;
import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.models.CachedMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import io.realm.Realm;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FieldPackPalletListTest {

    /** The field pack pallet list of seed event 612, loaded. */
    static FieldPackPalletList openList() {
        FieldPackPalletList list = Robolectric.buildActivity(FieldPackPalletList.class,
                new Intent().putExtra("com.valsatia.fruittracker.FIELD_PACK", "612")).setup().get();
        // The four rows are, for each of the two products, a product header row followed by its
        // pallet row.
        waitFor("the pallets", () -> list.getItemList().size() == 4);
        return list;
    }

    /** A master scanned on this device and not synced yet. */
    static void storeUnsyncedMaster(String scanCode, int palletId) {
        Realm realm = Realm.getDefaultInstance();
        // Realm writes must happen inside a transaction. Committing before close makes the row
        // visible to other Realm instances, such as the one the sync thread uses.
        realm.beginTransaction();
        CachedMaster master = realm.createObject(CachedMaster.class);
        master.setScanCode(scanCode);
        master.setOrgId(1);
        // Farm node 11 and event 612 match the seed data, so the server accepts these masters when
        // they sync.
        master.setFarmNodeId(11);
        master.setPalletId(palletId);
        master.setEventId(612);
        master.setPackedTimestamp(1475600000L);
        master.setSyncStatus("SYNC_STATUS_UNSYNCED");
        master.setSyncMessage("Waiting to be synced");
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void listsPalletsAddsOneAndViewsAPallet() {
        StubServer server = TestSupport.setUp();
        FieldPackPalletList list = openList();
        ListView lv = list.getListView();
        // Rows alternate: a product header (name, pallet count, New pallet) and then a pallet row
        // (tag, units, Options).
        assertEquals("Gala 40lb\n1 pallet\nNew pallet\nPallet P-0152\n1 units\nOptions\n"
                + "Honeycrisp 20lb\n1 pallet\nNew pallet\nPallet P-0153\n0 units\nOptions", texts(lv));

        // Row 2 is the Honeycrisp header. Its "x1 pallet" popup entry creates one pallet for
        // product 2.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.PO_new_pallet).performClick();
        TestSupport.clickPopupItem("x1 pallet");
        waitFor("the new pallet", () -> list.getItemList().size() == 5);
        // The server now holds three pallets for 612, and the new one, listed last, has zero
        // units.
        List<JsonObject> pallets = server.filter("pallets", "event_id", "612");
        assertEquals(3, pallets.size());
        assertEquals("2", StubServer.str(pallets.get(2), "product_id"));
        assertEquals("0", StubServer.str(pallets.get(2), "units"));

        // The master is stored before the pallet screen opens so that its unsynced tab picks it
        // up.
        storeUnsyncedMaster("MT-A-0009", 152);
        // Row 1 is pallet P-0152.
        lv.performItemClick(null, 1, 1);
        ViewPallet view = Robolectric.buildActivity(ViewPallet.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor("the pallet", () -> ((TextView) view.findViewById(R.id.pallet_header)).getText().toString().equals("P-0152"));
        // Units are shown as the count over 48. The one synced master on the server gives 1/48.
        assertEquals("1/48", ((TextView) view.findViewById(R.id.units)).getText().toString());
        String tabs = texts(view.findViewById(R.id.pager));
        // The pager renders both tabs: the synced tab shows the tag and contact name, and the
        // unsynced tab shows Sync now and the local master's message.
        assertTrue(tabs, tabs.contains("MT-A-0001\nMaria Lopez\n") && tabs.contains("Sync now\nMT-A-0009\nWaiting to be synced\n"));
    }

    /** Pallet P-0152's screen, loaded. */
    static ActivityController<ViewPallet> viewPallet152() {
        ActivityController<ViewPallet> screen = Robolectric.buildActivity(ViewPallet.class,
                new Intent().putExtra("EXTRA_PALLET", "152")).setup();
        waitFor("the pallet", () -> ((TextView) screen.get().findViewById(R.id.pallet_header)).getText().toString().equals("P-0152"));
        return screen;
    }

    @Test
    public void aRotatedPalletScreenShowsBothTabsAgain() {
        TestSupport.setUp();
        // recreate tears the activity down and builds it again, as a configuration change such as
        // rotation would.
        ViewPallet view = viewPallet152().recreate().get();
        waitFor("the pallet", () -> ((TextView) view.findViewById(R.id.pallet_header)).getText().toString().equals("P-0152"));
        String tabs = texts(view.findViewById(R.id.pager));
        // This test stores no local master, so the unsynced tab shows its empty-state text.
        assertTrue(tabs, tabs.contains("MT-A-0001\nMaria Lopez\n") && tabs.contains("Sync now\nNo unsynced masters on this pallet"));
    }

    @Test
    public void aRefreshChangesTheSyncedTabsListOnlyOnTheMainThread() throws InterruptedException {
        StubServer server = TestSupport.setUp();
        ViewPallet view = viewPallet152().get();
        assertEquals(1, view.syncedMasters.size());
        // The second master for pallet 152 is added straight to the server table so that only a
        // refresh can reveal it.
        server.table("masters").add(StubServer.obj("master_id", "2", "org_id", "1", "pallet_id", "152", "event_id", "612",
                "scan_code", "MT-A-0010", "contact_id", "101", "packed_timestamp", "1475571900"));
        // The server answers only once the screen has shown its progress dialog.
        synchronized (server) {
            // The click and the looper idle both run while the server's lock is held, so any
            // main-thread work queued by the click runs before the background fetch can answer.
            shadowOf(view).clickMenuItem(R.id.refresh);
            shadowOf(getMainLooper()).idle();
        }
        // Polls for up to 250 × 20 ms, about five seconds, until the fetch posts work to the main
        // looper. The looper has not run that work yet, so the size must still be 1, which shows
        // the background thread did not change syncedMasters itself.
        for (int i = 0; i < 250 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(20);
        assertEquals(1, view.syncedMasters.size());
        waitFor("the new master", () -> view.syncedMasters.size() == 2);
        // Once the posted work runs, the unit count follows the new synced list: 2/48.
        assertEquals("2/48", ((TextView) view.findViewById(R.id.units)).getText().toString());
    }
}
