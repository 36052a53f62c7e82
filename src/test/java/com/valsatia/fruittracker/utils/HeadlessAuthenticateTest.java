/*
 * Checks that the dashboard, opened with only stored credentials, logs in without showing a login
 * screen, and that wrong stored credentials send the user to LoginActivity instead.
 * TestSupport.setUp takes the credentials to store. The first test uses its defaults; the second
 * keeps the email but stores another password.
 */
package com.valsatia.fruittracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valsatia.fruittracker.Dashboard;
import com.valsatia.fruittracker.LoginActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens behind the login check log in again by themselves with the remembered credentials. */
@RunWith(RobolectricTestRunner.class)
public class HeadlessAuthenticateTest {

    @Test
    public void dashboardLoadsAfterTheRememberedLogin() {
        TestSupport.setUp();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView cards = (ListView) dashboard.findViewById(R.id.cardListView);

        TestSupport.waitFor("the dashboard cards", () -> cards.getCount() > 0);
        assertTrue(TestSupport.texts(cards).startsWith("Farm Manager\nView, create, and edit your farms, blocks, and rows.\nSpray"));
        // Eighteen cards are expected, and the background login must have set the app's current
        // org to 1.
        assertEquals(18, cards.getCount());
        assertEquals(1, ((FruitTrackerApp) dashboard.getApplication()).getCurrentOrgId());
    }

    @Test
    public void aWrongStoredPasswordEndsOnTheLoginScreen() {
        TestSupport.setUp(TestSupport.EMAIL, "not-the-password");
        Robolectric.buildActivity(Dashboard.class).setup();

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        TestSupport.waitFor("the login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the very intent the dashboard started. Its text must open
        // with the timeout notice followed by the stored email.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(TestSupport.texts(login.getWindow().getDecorView())
                .startsWith("Your session has timed out. Please log back in.\n" + TestSupport.EMAIL));
    }
}
