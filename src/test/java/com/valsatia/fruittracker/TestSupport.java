package com.valsatia.fruittracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatia.fruittracker.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Shared test helper: starts the server stand-in once per JVM, resets it and points the app at it
 * per test, stores the remembered credentials, and waits for network replies.
 */
public final class TestSupport {
    /** The seed's user whose first organisation grants every dashboard permission. */
    public static final String EMAIL = "grower@orchard.test";
    public static final String PASSWORD = "apples123";
    /** The device id (GCM token) the seed links RFID tags to. */
    public static final String DEVICE_ID = "TEST-DEVICE";
    private static final long TIMEOUT_MS = 15000;
    private static StubServer server;

    private TestSupport() {
    }

    /** The server stand-in on a free port, started on first use. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start the server stand-in", e);
            }
        }
        return server;
    }

    /** Fresh server state, the app pointed at it and the seed's full-permission user remembered. */
    public static StubServer setUp() {
        return setUp(EMAIL, PASSWORD);
    }

    public static StubServer setUp(String email, String password) {
        useServer();
        prefs().edit()
                .putString(LoginActivity.PREFS_EMAIL, email)
                .putString(LoginActivity.PREFS_PASSWORD, password)
                .commit();
        return server;
    }

    /** Fresh server state and the app pointed at it (PREFS_CURRENT_URL and Utils.CURRENT_URL). */
    public static StubServer useServer() {
        try {
            server().reset();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot reload the seed", e);
        }
        Utils.CURRENT_URL = server.url();
        // The device id a push registration leaves (the seed links this device's tags to it).
        prefs().edit().putString(Utils.PREFS_CURRENT_URL, server.url()).putString("GCM_TOKEN", DEVICE_ID).commit();
        // The host plays the app's raw sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        return server;
    }

    /** The app's prefs file. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until condition holds; AsyncTask work runs on real threads meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what + ". Latest dialog: [" + latestDialogText()
                        + "], latest toast: [" + ShadowToast.getTextOfLatestToast() + "]");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the latest dialog (title, message, buttons), or "" when none was shown. */
    public static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || d.getWindow() == null ? "" : texts(d.getWindow().getDecorView());
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts under root, one per line; an empty field shows its hint in brackets. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) sb.append(t.getText()).append('\n');
            else if (t.getHint() != null) sb.append('[').append(t.getHint()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Taps the item titled title in the popup menu shown last (the app's support PopupMenus). */
    public static void clickPopupItem(String title) {
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("No popup item " + title);
    }

    /** The first ListView under v, or null. */
    public static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
