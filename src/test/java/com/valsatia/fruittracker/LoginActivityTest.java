/*
 * Exercises LoginActivity. Signing in shows the unsupported-version dialog and logs nobody in,
 * five taps on a hidden button choose the server URL, and the dialog's positive button opens the
 * store page. A push-registration error broadcast shows a dialog whose OK finishes the screen.
 */
package com.valsatia.fruittracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.HttpUrl;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInStaysUnsupportedAndFiveTapsPickTheServer() {
        // setUp resets the server and remembers the seed account; the password field and
        // remember-me box are then filled as a user would.
        StubServer server = TestSupport.setUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FruitTrackerApp app = (FruitTrackerApp) login.getApplication();
        ((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(true);

        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Unsupported App\nThe 'appletracker' app version is no longer supported. Please install the "
                + "Croptracker app from the Play Store.\nCancel\nGo to Play Store", TestSupport.latestDialogText());
        // No login reaches the server: no session cookie arrives and Dashboard is not started.
        long start = System.currentTimeMillis();
        // Waits a full second while idling the main looper, so any login request would have had
        // time to return.
        TestSupport.waitFor("a second", () -> System.currentTimeMillis() - start > 1000);
        // An empty cookie jar for the server URL, current org id 0 and no started activity
        // together show that nobody was logged in.
        assertTrue(app.getClient().cookieJar().loadForRequest(HttpUrl.parse(server.url())).isEmpty());
        assertEquals(0, app.getCurrentOrgId());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Kept now, because the URL picker about to open becomes the latest alert dialog.
        AlertDialog unsupported = ShadowAlertDialog.getLatestAlertDialog();

        for (int i = 0; i < 5; i++) {
            // Each tap is a single ACTION_UP event, and five of them open the URL picker.
            login.findViewById(R.id.easterEggButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select a URL\nOK", TestSupport.latestDialogText());
        assertEquals(7, picker.getListView().getCount());
        // Item 3 is the fourth of the seven entries; the choice goes to both Utils.CURRENT_URL and
        // prefs.
        shadowOf(picker).clickOnItem(3);
        assertEquals("https://stage.tracker.example", Utils.CURRENT_URL);
        assertEquals("https://stage.tracker.example", TestSupport.prefs().getString(Utils.PREFS_CURRENT_URL, ""));

        // The check's only way on is the store page of the other app.
        unsupported.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's click is handled through a message on the main looper, so idle runs
        // it before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        // The started intent's data is the market URI of the other app's store page.
        assertEquals("market://details?id=com.valsatia.croptracker", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPushRegistrationErrorShowsOnTheLoginScreen() {
        // useServer resets the server and points the app at it, but stores no account.
        TestSupport.useServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // What RegistrationIntentService broadcasts when the device cannot get its token.
        LocalBroadcastManager.getInstance(login).sendBroadcast(
                new Intent(Utils.REGISTRATION_COMPLETE).putExtra(Utils.REGISTRATION_ERROR, "SERVICE_NOT_AVAILABLE"));
        // LocalBroadcastManager.sendBroadcast delivers later on the main thread, so idle runs the
        // receiver that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Error registering device for push notifications\nError message: SERVICE_NOT_AVAILABLE\nOK",
                TestSupport.latestDialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so the OK click's queued handling runs and finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }
}
