/*
 * Drives the repacking event list under Robolectric against the stub server that TestSupport.setUp
 * returns. The test waits for the first page, reads the row texts, presses load more, then taps
 * the leading placeholder row. It then checks that the wizard starts with an event id that the
 * server now holds. Loading is asynchronous, so each step polls with waitFor instead of asserting
 * at once.
 */
package com.valsatia.fruittracker.repacking;

import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RepackingEventListTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @Test
    public void listsEventsLoadsMoreAndCreatesOneFromThePlaceholder() {
        RepackingEventList list = Robolectric.setupActivity(RepackingEventList.class);
        // The item list holds the placeholder row at position 0 as an item, so 11 items here are
        // the placeholder plus the first ten events.
        waitFor("the first page", () -> list.getItemList().size() == 11);
        ListView view = (ListView) list.findViewById(android.R.id.list);
        String shown = texts(view);
        assertTrue(shown, shown.startsWith("Tap to create new repacking event..."));
        assertTrue(shown, shown.contains("9111\n1 in / 1 out"));

        list.findViewById(R.id.loadMoreButton).performClick();
        // Twelve items means exactly one more event came back, so position 11 is now the oldest
        // event.
        waitFor("the next page", () -> list.getItemList().size() == 12);
        // The placeholder counts in start: the 11th event (the oldest) is not skipped.
        assertTrue(texts(row(view, 11)), texts(row(view, 11)).contains("9101"));

        // Position 0 is the placeholder; tapping it creates an event before the wizard opens, so
        // the test polls for a started activity.
        view.performItemClick(view.getChildAt(0), 0, 0);
        waitFor("the wizard", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent wizard = shadowOf(list).getNextStartedActivity();
        String id = wizard.getStringExtra("com.valsatia.fruittracker.REPACK");
        assertEquals(RecordRepackingEvent.class.getName(), wizard.getComponent().getClassName());
        // The result is non-null only if the id passed in the intent extra names a row the server
        // stored.
        assertNotNull(server.find("repacking_events", "event_id", id));
    }

    /**
     * Builds the row through the adapter instead of getChildAt, so positions beyond the laid-out
     * children can be read; the null convertView forces a fresh view.
     */
    private static android.view.View row(ListView view, int position) {
        return view.getAdapter().getView(position, null, view);
    }
}
