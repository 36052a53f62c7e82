/*
 * Checks that DownloadImageTask with no network shows the network error dialog and still calls its
 * callback with a null bitmap.
 */
package com.valsatia.fruittracker.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.valsatia.fruittracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadImageTaskTest {

    @Test
    public void offlineShowsTheNetworkErrorOnTheScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A null active network is how the shadow reports being offline.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A one-element array lets the lambda record that the callback ran with null.
        final boolean[] handled = {false};
        new DownloadImageTask(screen, "/croptracker/contact/action/downloadImage?mediaId=1", bitmap -> handled[0] = bitmap == null).execute();

        // The dialog is built on the main thread, and the caller still gets its (null) image.
        TestSupport.waitFor("the image callback", () -> handled[0]);
        // The dialog text joins title, message and button label with newlines.
        assertEquals("Error\nNo network connection.\nOK", TestSupport.latestDialogText());
    }
}
