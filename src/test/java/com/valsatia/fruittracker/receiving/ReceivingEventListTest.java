/*
 * Tests the receiving-events list. Nine extra events with ids 9100 to 9108 are added to the stub
 * server's table before the screen opens. The test waits for a first page of 10 rows and checks
 * the rows' text. It then presses the load-more button in the last row, which brings the list to
 * 11 items with 9100 last. Finally it deletes event 8102 through the row's options popup and a
 * confirmation, and checks that both the list and the server drop it.
 */
package com.valsatia.fruittracker.receiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The h2000dp qualifier gives the screen a 2000dp height, so more rows are laid out as list
 * children at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReceivingEventListTest {

    @Test
    public void listsLoadsMoreAndDeletesEvents() {
        StubServer server = TestSupport.setUp();
        for (int i = 0; i < 9; i++) {
            // Each added event gets a timestamp one second apart, starting from the same base, and
            // an empty transaction list.
            server.table("receiving_events").add(StubServer.obj("event_id", String.valueOf(9100 + i), "org_id", "1",
                    "reference_number", "R-30" + i, "event_timestamp", 1600000000 + i, "supplier_contact_id", "1", "transaction_ids", new JsonArray()));
        }
        ReceivingEventList screen = Robolectric.buildActivity(ReceivingEventList.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Waiting for the loading dialog to close as well keeps the following clicks from racing
        // the first load.
        TestSupport.waitFor("the receiving events", () -> screen.getItemList().size() == 10 && !ShadowDialog.getLatestDialog().isShowing());
        String rows = TestSupport.texts(list);
        assertTrue(rows, rows.startsWith("14-Nov-2023"));
        assertTrue(rows, rows.contains("8101\n• 1 of 3 pallets unloaded\n• Supplier: Acme Growers\n"));

        // The last adapter row holds the load-more button; getView with a null convert view builds
        // that row fresh so its button can be clicked.
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.loadMoreButton).performClick();
        TestSupport.waitFor("the next page", () -> screen.getItemList().size() == 11);
        assertEquals("9100", Utils.getJsonSafe(screen.getItemList().get(10), "event_id"));

        // 8102 is the second row.
        list.getChildAt(1).findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete the list refetches to 10 items, and the rows that follow move up, so
        // 8101 is still first.
        TestSupport.waitFor("the list without 8102", () -> screen.getItemList().size() == 10 && !ids(screen).contains("8102"));
        assertNull(server.find("receiving_events", "event_id", "8102"));
        assertEquals("8101", ids(screen).get(0));
    }

    /**
     * Collects the event_id of each loaded item, in list order.
     */
    private static List<String> ids(ReceivingEventList screen) {
        List<String> ids = new ArrayList<>();
        for (JSONObject e : screen.getItemList()) ids.add(Utils.getJsonSafe(e, "event_id"));
        return ids;
    }
}
