/*
 * Tests how unexpected server replies reach the screen, using the organisation switcher. One test
 * removes the user's membership of organisation 2 so that switching gets an error reply; the test
 * checks that the reply's message is shown and the current organisation stays 1. The other test
 * points the list at a URL that returns a JSON object and checks the resulting list error. Both
 * wait for the two organisations to load first.
 */
package com.valsatia.fruittracker.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valsatia.fruittracker.SwitchOrgs;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FruitTrackerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** How replies that are not what the caller expects reach the screen. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {
    private StubServer server;
    private SwitchOrgs screen;

    @Before
    public void openTheOrganisations() {
        server = TestSupport.setUp();
        screen = Robolectric.buildActivity(SwitchOrgs.class).setup().get();
        ListView list = screen.getListView();
        // Both organisations must be listed before a test taps row 1 or reloads.
        TestSupport.waitFor("the organisations", () -> list.getCount() == 2);
    }

    @Test
    public void aReplyWithAnExceptionFailsWithItsText() {
        // Without the membership row the stub answers the switch with an exception whose text
        // becomes the error message.
        server.remove("org_users", "org_id", "2");
        shadowOf(screen.getListView()).performItemClick(1);

        TestSupport.waitFor("the error", () -> TestSupport.latestDialogText().startsWith("Error\n"));
        assertEquals("Error\nError switching accounts. \nError message: You are not a member of organisation 2\nOK",
                TestSupport.latestDialogText());
        // The failed switch leaves the current organisation at 1.
        assertEquals(1, ((FruitTrackerApp) screen.getApplication()).getCurrentOrgId());
    }

    @Test
    public void anObjectForAListFails() {
        // The address form URL replies with an object, not the array a list expects;
        // refresh(false) reloads from it.
        screen.setUrl("/croptracker/address/action/getAddressForm");
        screen.refresh(false);

        TestSupport.waitFor("the error", () -> TestSupport.latestDialogText().startsWith("Error retrieving list"));
        assertTrue(TestSupport.latestDialogText().startsWith(
                "Error retrieving list\nError message: Received JSONObject instead of JSONArray: {\"countries\":"));
    }
}
