/*
 * Seeds the stub server with ten extra March sprays, opens the spray event list and checks three
 * things in turn: its first page, the page added by the load-more button, and the delete flow
 * reached through a row's options popup. The server returned by TestSupport.setUp is seeded before
 * the activity starts and inspected again after the delete. The seeding loop must therefore run
 * before buildActivity.
 */
package com.valsatia.fruittracker.spray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SprayEventListTest {

    @Test
    public void listsLoadsMoreAndDeletes() {
        StubServer server = TestSupport.setUp();
        // Ten older sprays, so the list has a second page.
        for (int i = 1; i <= 10; i++) {
            // Each deep copy of event 902 gets id 1001 to 1010 and an early March date; for
            // example, i = 3 gives 03-Mar-2024 08:00. Being older than the April and May sprays,
            // these rows only appear once the second page is loaded.
            JsonObject e = server.find("spray_events", "event_id", "902").deepCopy();
            e.addProperty("event_id", String.valueOf(1000 + i));
            e.addProperty("date", String.format("%02d-Mar-2024 08:00", i));
            server.table("spray_events").add(e);
        }
        SprayEventList list = Robolectric.buildActivity(SprayEventList.class).setup().get();
        ListView lv = list.getListView();
        // Twelve rows: the create prompt comes first, followed by the newest events.
        TestSupport.waitFor("the first page", () -> lv.getAdapter().getCount() == 12);
        String screen = TestSupport.texts(lv);
        assertTrue(screen, screen.startsWith("Tap to create a new spray event...\n02-May-2024 06:30\nBlocks: Block C"));
        assertTrue(screen, screen.contains("10-Apr-2024 07:00\nBlocks: Block A, Block B\nChemicals: Captan fungicide"));

        list.findViewById(R.id.loadMoreButton).performClick();
        TestSupport.waitFor("the second page", () -> lv.getAdapter().getCount() == 14);
        assertEquals("01-Mar-2024 08:00", list.getItemList().get(12).getDate());

        // Adapter position 2 is the 10-Apr-2024 event, id 901. After the delete the list reloads
        // only its first page, so the count falls from 14 back to 12.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the refreshed list", () -> lv.getAdapter().getCount() == 12 && !TestSupport.texts(lv).contains("10-Apr-2024"));
        assertEquals("Event deleted", TestSupport.latestToast());
        assertNull(server.find("spray_events", "event_id", "901"));
    }
}
