/*
 * Feeds push payloads into GCMListener.onMessageReceived as Bundles and checks what follows.
 * Depending on the payload, that is the posted notification, the text of the
 * FamousPalletNotificationReceiver screen a tap opens, or the pages of an open GoogleCloudMessages
 * screen. pallet and tagbot build flat key/value arrays; push pairs them into a Bundle and then
 * idles the main looper so posted work has run before any assertion. Every test starts from a
 * fresh StubServer through setUp.
 */
package com.valsatia.fruittracker.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.preferences.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

/** Pushes from Google's servers, delivered through GCMListener.onMessageReceived. */
@RunWith(RobolectricTestRunner.class)
public class GCMListenerTest {

    /**
     * The application is the source of both the notification manager's shadow and the activities
     * started by tapping a notification.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @Test
    public void aPalletNotificationOpensItsOldAndNewValuesOnTap() throws Exception {
        push(pallet("FP-0042", "false"));

        Notification notification = notifications().get(0);
        assertEquals("Famous Pallet Notification", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Famous Pallet FP-0042 has been updated for Valley Orchards", notification.extras.getString(Notification.EXTRA_TEXT));
        // The tapped screen lists the tag, a Before/After header, an old/new pair for units, label
        // and source customer, and ends with the Done button text.
        assertEquals("The following Famous Tag has been updated for Valley Orchards\nTag\nFP-0042\nBefore\nAfter\nUnits\n40\n36\n"
                + "Label\nGala 80\nGala 88\nSource customer\nFreshCo\nOrchard Direct\nDone", tap(notification.contentIntent));
    }

    @Test
    public void tagbotAndRefreshPushesReachTheOpenTagbotScreen() {
        // The screen must already show its first queue fetch, 1 of 1, before pushes arrive.
        GoogleCloudMessages screen = GoogleCloudMessagesTest.openScreen("1 of 1");

        push(tagbot("1", "harvest", "Bin 101"));
        // The placeholder hides as soon as one tagbot message is accepted.
        assertEquals(View.GONE, screen.findViewById(R.id.placeholderView).getVisibility());
        // The card shows the tag, the message and the parts of driver_message as separate text
        // lines.
        assertEquals("Bin 101\nHarvest Input\n12 Bin(s)\nNorth Block\n03-Oct-2016", TestSupport.texts(screen.findViewById(R.id.viewPager)));

        // Bin 105 is added last in the queue, so only a refetch can raise the count to 1 of 2.
        GoogleCloudMessagesTest.queueLot(server, "Bin 105", false);
        // A REFRESH_INPUT_QUEUE push makes the open screen fetch the queue again; waitForQueue
        // then sees 2 entries.
        push("stream", "trigger_refresh", "type", "REFRESH_INPUT_QUEUE");
        GoogleCloudMessagesTest.waitForQueue(screen, "1 of 2");
    }

    @Test
    public void theNotificationPreferencesTurnEachPushOff() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Each of the four boxes is clicked once; the assertions below show that this blocks every
        // pallet push and every tagbot type.
        for (int box : new int[]{R.id.prefFamousPalletChangeNotifications, R.id.prefPackNotifications,
                R.id.prefHarvestNotifications, R.id.prefStorageNotifications}) {
            settings.findViewById(box).performClick();
        }
        GoogleCloudMessages screen = GoogleCloudMessagesTest.openScreen("1 of 1");

        push(pallet("FP-0042", "false"));
        for (String type : new String[]{"packing", "harvest", "storage"}) {
            push(tagbot("1", type, "Bin 101"));
        }
        // No pallet notification is posted and no tagbot page is added: one preference gates each
        // of the three tagbot types and another gates pallet pushes.
        assertTrue(notifications().isEmpty());
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void aTagbotPushForAnotherOrganisationIsIgnored() {
        GoogleCloudMessages screen = GoogleCloudMessagesTest.openScreen("1 of 1");

        // Other tests in this file push with org_id "1"; a push for org "2" leaves the pager empty
        // and the placeholder visible.
        push(tagbot("2", "harvest", "Hill cart"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.placeholderView).getVisibility());
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void aRemovedPalletShowsNoChanges() throws Exception {
        push(pallet("FP-0042", "true"));

        // With removed "true", the screen shows the tag but no Before/After rows.
        assertEquals("The following Famous Tag has been removed for Valley Orchards\nTag\nFP-0042\nDone",
                tap(notifications().get(0).contentIntent));
    }

    @Test
    public void eachPalletNotificationOpensItsOwnPallet() throws Exception {
        push(pallet("FP-0042", "false"));
        // Pushes arrive apart: a notification's id is the time in milliseconds.
        SystemClock.sleep(5);
        push(pallet("FP-0043", "true"));

        for (Notification notification : notifications()) {
            // Word 2 of "Famous Pallet FP-0042 has been …" is the tag.
            String tag = notification.extras.getString(Notification.EXTRA_TEXT).split(" ")[2];
            // Each tap must show its own tag, which fails if the later push's intent also carries
            // the earlier one's data.
            assertTrue(tap(notification.contentIntent).contains("\n" + tag + "\n"));
        }
    }

    /**
     * removed is a string flag, "true" or "false"; every other value is fixed, so only the tag
     * differs between notifications.
     */
    private static String[] pallet(String tag, String removed) {
        return new String[]{"stream", "pallet_notification", "pallet_tag", tag, "removed", removed, "org_name", "Valley Orchards",
                "old_units", "40", "new_units", "36", "old_label", "Gala 80", "new_label", "Gala 88",
                "old_source_customer", "FreshCo", "new_source_customer", "Orchard Direct"};
    }

    /**
     * driver_message carries <br> separators, which the card splits into lines.
     */
    private static String[] tagbot(String orgId, String type, String tag) {
        return new String[]{"stream", "tagbot", "org_id", orgId, "type", type, "message", "Harvest Input",
                "driver_message", "<br>12 Bin(s)<br>North Block, 03-Oct-2016", "org_rfidtag_label", tag};
    }

    /** What Google's servers hand the app for one push: the payload's keys and values. */
    private void push(String... keyValues) {
        Bundle data = new Bundle();
        // Keys sit at even positions and values at odd ones; an odd-length array throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // A new service instance is created for each push.
        Robolectric.buildService(GCMListener.class).create().get().onMessageReceived("sender", data);
        // Runs the main-looper work the listener posted, so notifications and screen updates exist
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps a notification: the screen its intent starts, and what that screen shows. */
    private String tap(PendingIntent contentIntent) throws Exception {
        // Sending the content intent records the started activity on the application's shadow,
        // which the next line takes.
        contentIntent.send();
        FamousPalletNotificationReceiver screen = Robolectric.buildActivity(FamousPalletNotificationReceiver.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Gathers every text under the screen's root view and drops the title line, leaving only
        // the body lines.
        return TestSupport.texts(screen.findViewById(R.id.title).getRootView()).replace("\nFamous Pallet Notification", "");
    }
}
