/*
 * Drives the production practice event list against the StubServer seed. It waits for the seeded
 * event to load and checks the text of every row. It then deletes the event through its options
 * popup and a confirm dialog, and checks both the toast and that the server's prodprac_events
 * table is left empty.
 */
package com.valsatia.fruittracker.productionpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProdPracEventListTest {

    @Test
    public void listsAndDeletes() {
        StubServer server = TestSupport.setUp();
        ProdPracEventList list = Robolectric.buildActivity(ProdPracEventList.class).setup().get();
        ListView lv = list.getListView();
        TestSupport.waitFor("the events", () -> TestSupport.texts(lv).contains("15-Apr-2024"));
        // Row 0 is the add prompt and the last row is Load more, so the single seeded event sits
        // between them at adapter position 1.
        assertEquals("Tap to add a production practice event...\n15-Apr-2024 07:00 to 15-Apr-2024 15:30\n"
                + "Blocks: Block A, Block B\nActivities: Thinning - Picking Crew A (200 min), Thinning - Picking Crew A (250 min)\nOptions\nLoad more",
                TestSupport.texts(lv));

        // getView with a null convert view builds a fresh row for position 1, and its options
        // button opens the popup whose Delete item clickPopupItem then taps.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends only once the date text is gone from the list, so the toast and table
        // checks below run after the reload that follows the delete.
        TestSupport.waitFor("the refreshed list", () -> !TestSupport.texts(lv).contains("15-Apr-2024"));
        assertEquals("Event deleted", TestSupport.latestToast());
        assertTrue(server.table("prodprac_events").isEmpty());
    }
}
