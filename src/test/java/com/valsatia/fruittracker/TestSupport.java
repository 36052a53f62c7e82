package com.valsatia.fruittracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.uk.tsl.rfid.DeviceListActivity;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.warehouse.tagbotlistener.UDPListenerService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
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
    private static final long TIMEOUT_MS = 60000;
    private static StubServer server;
    private static int tagbotPort;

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
        // The runtime permissions the Dashboard asks for after each load, granted as the user would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        prefs().edit()
                .putString(LoginActivity.PREFS_EMAIL, email)
                .putString(LoginActivity.PREFS_PASSWORD, password)
                .commit();
        return server;
    }

    /** For punch tests, which set times of today and then punch now: it is early afternoon here until the next setUp. */
    public static void afternoonHere() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 13 - utcHour)));
    }

    /** Fresh server state and the app pointed at it (PREFS_CURRENT_URL and Utils.CURRENT_URL). */
    public static StubServer useServer() {
        // The machine's own time zone, in case a punch test moved it.
        TimeZone.setDefault(null);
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

    /**
     * The TSL reader's part: connects the reader from the screen's reader menu (Bluetooth on, the
     * reader picked in the device list), then a trigger pull reads these EPCs.
     */
    public static void readerReads(Activity screen, String... epcs) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen).clickMenuItem(R.id.insecure_connect_reader_menu_item);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:AA:BB:CC"));
        ((FruitTrackerApp) screen.getApplication()).getCommander().readTags(epcs);
    }

    /** The texts of the latest dialog (title, message, buttons), or "" when none was shown. */
    public static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || d.getWindow() == null ? "" : texts(d.getWindow().getDecorView());
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The camera's part: hands text, as a decoded QR code, to the screen's BarcodeCallback field. */
    public static void scan(Object screen, String text) {
        for (Field f : screen.getClass().getDeclaredFields()) {
            if (!BarcodeCallback.class.isAssignableFrom(f.getType())) continue;
            try {
                f.setAccessible(true);
                ((BarcodeCallback) f.get(screen)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        fail("No camera callback in " + screen);
    }

    /** Swipes row (a child of list) to the left as a finger does, then taps its menu button showing title. */
    public static void swipeAndTap(ListView list, View row, String title) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y, 0));
        for (int x = list.getWidth() - 25; x > 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
        for (View v : row.getTouchables()) {
            if (v.isShown() && texts(v).equals(title)) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No shown menu button " + title + " in " + texts(row));
    }

    /**
     * The tagbot listener a tagbot screen starts (Robolectric only records startService), on a
     * free UDP port set in its preference.
     */
    public static ServiceController<UDPListenerService> startTagbotListener() {
        try (DatagramSocket free = new DatagramSocket(0)) {
            tagbotPort = free.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putInt(UDPListenerService.PREFS_TAGBOT_UDP_PORT, tagbotPort).commit();
        return Robolectric.buildService(UDPListenerService.class).create().startCommand(0, 1);
    }

    /** A tagbot's UDP report to the listener: it read this device's tag (Cart 1) and epc just now; response is the driver's. */
    public static void sendTagbotPacket(String epc, String response) {
        long now = System.currentTimeMillis() / 1000;
        String tag = "{\"epc\":\"%s\",\"response\":%s,\"responseTime\":\"%d\",\"lastRead\":\"%d\",\"firstRead\":\"%d\",\"ant\":\"1\",\"lastSent\":\"%d\"}";
        String packet = "[{\"mac_addr\":\"00:11:22:33:44:01\",\"bot_name\":\"Gate Bot\",\"lastPing\":\"" + now + "\",\"tags\":["
                + String.format(tag, "E28011606000020000000001", "\"\"", 0, now, now, now) + ","
                + String.format(tag, epc, JSONObject.quote(response), now, now, now, now) + "]}]";
        byte[] data = packet.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket out = new DatagramSocket()) {
            out.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), tagbotPort));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while no progress dialog (the app's loading or saving notice) shows. */
    public static boolean noProgress() {
        Dialog d = ShadowDialog.getLatestDialog();
        return !(d instanceof ProgressDialog) || !d.isShowing();
    }

    /** Picks the item labelled label in a spinner and waits for what its listener loads. */
    public static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                // Told once, on the spinner's next layout, as on a device: the one-argument
                // setSelection of Robolectric's shadow would tell the listener a second time.
                spinner.setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                waitFor(label, TestSupport::noProgress);
                return;
            }
        }
        fail("No item " + label);
    }

    /** Taps the row showing title in the latest popup window (a PopupMenu's list). */
    public static void clickPopupItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        String[] roots = g.getViewRootNames();
        for (int r = roots.length - 1; r >= 0; r--) {
            ListView list = listIn(g.getRootView(roots[r]));
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).equals(title)) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("No popup item " + title);
    }

    /** The first ListView under v, or null. */
    public static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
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

    /** Starts (created, started, resumed) the activity that from asked to start next, checking its class. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("Expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row showing that text in the list of the dialog shown last. */
    public static void chooseDialogItem(String text) {
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).clickFirstItemContainingText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
