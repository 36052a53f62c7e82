/*
 * Grants user 1 three grower communication permissions and opens the Dashboard. From there it
 * opens Communication Dashboard and checks that only the permitted cards appear. Messenger shows a
 * "Coming soon" toast and starts nothing, while Shipping Info starts GrowerEstimate. card finds a
 * row by the start of its text.
 */
package com.valsatia.fruittracker.growercommunication;

import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.valsatia.fruittracker.Dashboard;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.growercommunication.ShippingInfo.GrowerEstimate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GrowerCommunicationDashboardTest {

    @Test
    public void showsTheCardsTheAccountMayUseAndMessengerIsComingSoon() {
        StubServer server = TestSupport.setUp();
        JsonArray perms = new JsonArray();
        for (String p : new String[]{"app_grower_communication", "app_grower_comm_shipping_info", "app_grower_comm_messenger"}) perms.add(p);
        // The permissions go on the first org_users row of user 1, before the Dashboard loads
        // them.
        server.filter("org_users", "usr_id", "1").get(0).add("permissions", perms);

        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        View list = dashboard.findViewById(R.id.cardListView);
        waitFor("the dashboard", () -> texts(list).contains("Communication Dashboard"));
        card(list, "Communication Dashboard").performClick();

        Activity comm = Robolectric.buildActivity(GrowerCommunicationDashboard.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        View cards = comm.findViewById(R.id.cardListView);
        String shown = texts(cards);
        assertTrue(shown, shown.contains("Shipping Info") && shown.contains("Messenger"));
        // Cards with no granted permission must not show.
        assertFalse(shown, shown.contains("Daily Crop Estimates") || shown.contains("Transactions"));

        // Clearing the started activities makes the null check after the Messenger click depend
        // only on that click.
        shadowOf(comm).clearNextStartedActivities();
        card(cards, "Messenger").performClick();
        assertEquals("Coming soon", TestSupport.latestToast());
        assertEquals(null, shadowOf(comm).getNextStartedActivity());
        card(cards, "Shipping Info").performClick();
        assertEquals(GrowerEstimate.class.getName(), shadowOf(comm).getNextStartedActivity().getComponent().getClassName());
    }

    /** The card row of the list that shows title. */
    static View card(View list, String title) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            // The first row whose text starts with the title wins, so a title that is a prefix of
            // an earlier row's title would match that row.
            if (texts(group.getChildAt(i)).startsWith(title)) return group.getChildAt(i);
        }
        // The failure message includes all the list's text.
        throw new AssertionError("No card " + title + " in " + texts(list));
    }
}
