/*
 * Host start class: the host's part only, standing in for a device. Under Robolectric it starts
 * the server stand-in, points the app at it, lets Robolectric create FruitTrackerApp and the
 * manifest's launcher activity, and prints what the screen shows. Run it with
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valsatia.fruittracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = TestSupport.useServer();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("The manifest names no launcher activity", launch);
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application " + app.getClass().getName() + ", server stand-in at " + server.url());
        System.out.println("Screen " + screen.getClass().getName() + " shows:");
        System.out.println(TestSupport.texts(screen.getWindow().getDecorView()));
        String dialog = TestSupport.latestDialogText();
        if (!dialog.isEmpty()) System.out.println("Dialog shows:\n" + dialog);
    }
}
