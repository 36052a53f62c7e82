/*
 * Tests the harvest event list screen against the StubServer: paging, refreshing, releasing an
 * event's tags and deleting an event. Each test builds the list itself and waits for a first page
 * of 11 items, the create entry followed by events. It then drives the screen through its
 * listeners, popups and dialogs, and checks the server's harvest_events and org_rfidtags tables.
 * The last step uses RFIDTagSelectorTest's helpers to show that a bin freed by the delete can be
 * earmarked again.
 */
package com.valsatia.fruittracker.harvest;

import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** The harvest event list loads, refreshes and pages on; deleting an event releases its tags. */
@RunWith(RobolectricTestRunner.class)
public class HarvestEventListTest {
    /**
     * Set fresh for each test by TestSupport.setUp; the tests read and change its tables directly.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @Test
    public void listLoadsRefreshesAndLoadsMore() {
        HarvestEventList list = Robolectric.buildActivity(HarvestEventList.class).setup().get();
        // The 11 items are the create entry at index 0 plus ten events, and event 401 comes first
        // after the entry.
        waitFor("the first page", () -> list.getItemList().size() == 11);
        assertEquals("Tap to create a new harvest event...", list.getItemList().get(0).getDate());
        assertEquals("401", list.getItemList().get(1).getEventId());

        list.findViewById(R.id.loadMoreButton).performClick();
        // Load more appends two events, so the count reaches 13 and event 412 ends up at index 12.
        waitFor("the next page", () -> list.getItemList().size() == 13);
        assertEquals("412", list.getItemList().get(12).getEventId());

        // An event saved elsewhere shows after a refresh, which starts again from the first page.
        server.find("harvest_events", "event_id", "402").addProperty("comments", "Bartlett pick, rows 1-4");
        // The menu handler is called directly with a RoboMenuItem, without going through the
        // toolbar.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.harvest_refresh));
        // Going back to 11 items shows that the refresh dropped the extra page; event 402 sits at
        // index 2.
        waitFor("the refreshed list", () -> list.getItemList().size() == 11
                && "Bartlett pick, rows 1-4".equals(list.getItemList().get(2).getComments()));
        ListView lv = list.getListView();
        // populateItems makes the ListView build its row views so that their texts can be read.
        shadowOf(lv).populateItems();
        assertTrue(TestSupport.texts(lv).contains("Bartlett pick, rows 1-4"));
    }

    @Test
    public void deleteEventAndReleaseItsRemainingTags() {
        HarvestEventList list = Robolectric.buildActivity(HarvestEventList.class).setup().get();
        waitFor("the first page", () -> list.getItemList().size() == 11);
        ListView lv = list.getListView();
        shadowOf(lv).populateItems();

        // Long-press event 401: its earmarks' tags (5 and 6 on earmark 1, 7 on earmark 2) are let go.
        int pos401 = shadowOf(lv).findIndexOfItemContainingText("15-Sep-2016 08:00");
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos401), pos401, 0);
        // The long-press opens an options dialog, and its first item (index 0) starts the release.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the release", () -> "Tags released successfully".equals(TestSupport.latestToast()));
        for (String tag : new String[]{"5", "6", "7"}) {
            // A released tag has an empty payload_id.
            assertEquals("", StubServer.str(server.find("org_rfidtags", "org_rfidtag_id", tag), "payload_id"));
        }
        // Tag 9 stays on payload 3, so only the tags on event 401's earmarks were released.
        assertEquals("3", StubServer.str(server.find("org_rfidtags", "org_rfidtag_id", "9"), "payload_id"));

        // Delete event 402 from its row's options, after the confirmation; the list reloads without it.
        waitFor("the reloaded list", () -> list.getItemList().size() == 11);
        shadowOf(lv).populateItems();
        int pos402 = shadowOf(lv).findIndexOfItemContainingText("12-Sep-2016 07:30");
        lv.getChildAt(pos402).findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> "Event deleted".equals(TestSupport.latestToast()));
        assertNull(server.find("harvest_events", "event_id", "402"));
        // After the reload, index 2 holds 403, the event that followed 402.
        waitFor("the reloaded list", () -> list.getItemList().size() == 11 && list.getItemList().get(2).getEventId().equals("403"));

        // Bin 105 was on the deleted event's earmark: it is free to earmark again.
        RFIDTagSelector selector = RFIDTagSelectorTest.selectorFor(401, 11, 1);
        RFIDTagSelectorTest.readWithTslReader(selector, "E2801160600002000000A105");
        // checked returns the selector's shown text for what it read, and Bin 105 must now show as
        // Available.
        String shown = RFIDTagSelectorTest.checked(selector);
        assertTrue(shown, shown.contains("Bin 105\nAvailable"));
    }
}
