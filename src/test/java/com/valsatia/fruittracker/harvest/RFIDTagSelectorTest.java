/*
 * Tests of the RFID tag selector: reading tags from the TSL Bluetooth reader, the camera, a typed
 * label and the audio-jack reader; naming unknown tags; releasing tags from other earmarks; and
 * saving the chosen tags back to the input form. readWithTslReader connects the reader through the
 * menu and a simulated device pick, then pushes EPCs through the app's commander. checked() polls
 * the list until no row reads "Checking", and tapTag and longPressTag act on rows found by text.
 * These static helpers are also used by HarvestRulesTest and ScanHarvestTagTest. tearDown closes
 * the RcpApi2 singleton so that an open reader does not carry into the next test.
 */
package com.valsatia.fruittracker.harvest;

import static android.os.Looper.getMainLooper;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.talvivan.rcp.RcpApi2;
import com.uk.tsl.rfid.DeviceListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FruitTrackerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.time.Duration;

import server.StubServer;

/** The tag selector's readers, naming and releasing tags, and Save back to the input form. */
@RunWith(RobolectricTestRunner.class)
public class RFIDTagSelectorTest {
    /**
     * Replaced before every test, so rows changed by one test do not affect the next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // RcpApi2 is a process-wide singleton; leaving it open would make the next test's
        // open/closed assertions start from the wrong state.
        if (RcpApi2.getInstance().isOpen()) RcpApi2.getInstance().close();
    }

    /** The TSL reader: connected from the selector's menu, then one trigger pull that reads epcs. */
    static void readWithTslReader(RFIDTagSelector selector, String... epcs) {
        // Bluetooth is switched on before the connect item is pressed; the picker's intent is then
        // taken and answered with a device address.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(selector).clickMenuItem(R.id.insecure_connect_reader_menu_item);
        Intent pick = shadowOf(selector).getNextStartedActivity();
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:06:66:1A:2B:3C"));
        ((FruitTrackerApp) selector.getApplication()).getCommander().readTags(epcs);
        checked(selector);
    }

    /** Waits until no listed tag is still being checked with the server (a refresh runs every 8 s). */
    static String checked(RFIDTagSelector selector) {
        ListView tags = (ListView) selector.findViewById(R.id.tagList);
        // Each poll advances the main looper one second, so the 8-second refresh fires within a
        // few polls; the rows are repopulated each time because their text changes as checks
        // finish.
        waitFor("the tags' states", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(tags).populateItems();
            return !TestSupport.texts(tags).contains("Checking");
        });
        // Returns every row's text, so callers can check several states at once.
        return TestSupport.texts(tags);
    }

    static void tapTag(RFIDTagSelector selector, String label) {
        ListView tags = (ListView) selector.findViewById(R.id.tagList);
        shadowOf(tags).populateItems();
        // Clicks the first matching row, so a label that also matches an earlier row would click
        // the wrong tag.
        shadowOf(tags).clickFirstItemContainingText(label);
    }

    private static void longPressTag(RFIDTagSelector selector, String label) {
        ListView tags = (ListView) selector.findViewById(R.id.tagList);
        shadowOf(tags).populateItems();
        // The long-click listener is called directly with the found row's view, passing the index
        // as both position and id.
        int pos = shadowOf(tags).findIndexOfItemContainingText(label);
        tags.getOnItemLongClickListener().onItemLongClick(tags, tags.getChildAt(pos), pos, pos);
    }

    /**
     * Opens the selector on its own, without an input form, for the given event, farm node and
     * payload.
     */
    static RFIDTagSelector selectorFor(int event, int node, int payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RFIDTagSelector.class)
                .putExtra("com.valsatia.fruittracker.HARVEST", event).putExtra("com.valsatia.fruittracker.FARM_NODE", node)
                .putExtra("com.valsatia.fruittracker.PAYLOAD", payload);
        return Robolectric.buildActivity(RFIDTagSelector.class, intent).setup().get();
    }

    @Test
    public void tagsFromReaderCameraAndLabelGoBackToTheForm() {
        // Earmark 1 of event 401 (Block A) holds Bin 101 and Bin 102.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), HarvestRecordInput.class)
                .putExtra("com.valsatia.fruittracker.HARVEST", 401).putExtra("com.valsatia.fruittracker.FARM_NODE", 11)
                .putExtra("com.valsatia.fruittracker.PAYLOAD", 1).putExtra("com.valsatia.fruittracker.CALLED_FROM", "RFIDInputs");
        HarvestRecordInput form = Robolectric.buildActivity(HarvestRecordInput.class, edit).setup().get();
        Button scanTags = (Button) form.findViewById(R.id.HRScanTags);
        // Waiting for "2 tags" makes sure the earmark's existing two tags are loaded before more
        // are added.
        waitFor("the earmark", () -> scanTags.getText().toString().startsWith("2 tags"));
        scanTags.performClick();
        // Scan Tags only records a started intent; startNext builds the selector from it.
        RFIDTagSelector selector = TestSupport.startNext(form, RFIDTagSelector.class);

        // Three sources follow: the reader gives A106, the camera scan gives A104, and the typed
        // label "Spare tag" is looked up on the server.
        readWithTslReader(selector, "E2801160600002000000A106");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(selector).clickMenuItem(R.id.rfid_qr_code);
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "E2801160600002000000A104"));
        shadowOf(selector).clickMenuItem(R.id.manual_input);
        AlertDialog byLabel = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) byLabel.findViewById(android.R.id.custom).findViewWithTag("label")).setText("Spare tag");
        byLabel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The label lookup is done once its tag's EPC is in the list; only then is the state check
        // started.
        waitFor("the labelled tag", () -> selector.containsEPC("E28011606000020000000003"));
        String shown = checked(selector);
        assertTrue(shown, shown.contains("Bin 106\nAvailable") && shown.contains("Bin 104\nAvailable") && shown.contains("Spare tag\nAvailable"));

        // Only Bin 106 and Bin 104 are tapped; Spare tag stays listed but unchosen.
        tapTag(selector, "Bin 106");
        tapTag(selector, "Bin 104");
        selector.findViewById(R.id.rfid_save_button).performClick();
        // The selector's result is handed to the form by hand, as Robolectric does not deliver it.
        shadowOf(form).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // 2 existing tags plus the 2 newly tapped ones gives 4.
        assertEquals("4 tags. Tap to select more.", scanTags.getText().toString());
        form.findViewById(R.id.HRSaveButton).performClick();
        waitFor("the save", form::isFinishing);
        // After the form is saved, the four tags ids 5, 6, 8 and 10 point at payload 1; each id is
        // the message if its check fails.
        for (String tag : new String[]{"5", "6", "8", "10"}) {
            assertEquals(tag, "1", StubServer.str(server.find("org_rfidtags", "org_rfidtag_id", tag), "payload_id"));
        }
        // Tag 3 ends with an empty payload_id.
        assertEquals("", StubServer.str(server.find("org_rfidtags", "org_rfidtag_id", "3"), "payload_id"));
    }

    @Test
    public void unknownTagIsNamedAndTagEarmarkedElsewhereIsReleased() {
        RFIDTagSelector selector = selectorFor(401, 11, 1);
        readWithTslReader(selector, "E2000017220A0123456789AB", "E2801160600002000000A105");
        String shown = checked(selector);
        // The unread EPC has no tag row and so shows as Uninitialized; Bin 105 belongs to another
        // earmark.
        assertTrue(shown, shown.contains("Uninitialized") && shown.contains("Bin 105\nAlready Earmarked Elsewhere"));

        // A long press on an Uninitialized row offers a name for it; saving the name creates an
        // org_rfidtags row that holds the EPC.
        longPressTag(selector, "Uninitialized");
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Adding New EPC Code", shadowOf(naming).getTitle().toString());
        ((EditText) shadowOf(naming).getView()).setText("Bin 107");
        naming.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the named tag", () -> server.find("org_rfidtags", "org_rfidtag_label", "Bin 107") != null);
        assertEquals("E2000017220A0123456789AB", StubServer.str(server.find("org_rfidtags", "org_rfidtag_label", "Bin 107"), "epc"));
        // The row is polled until it shows its new label, since the list updates only after a
        // server check.
        waitFor("the tag's new label", () -> checked(selector).contains("Bin 107\nAvailable"));

        longPressTag(selector, "Bin 105");
        // Release Tag, from the long-press menu, clears the tag's payload on the server; tag 9 is
        // the one checked.
        TestSupport.chooseDialogItem("Release Tag");
        waitFor("the release", () -> "Successfully released tag".equals(TestSupport.latestToast()));
        assertEquals("", StubServer.str(server.find("org_rfidtags", "org_rfidtag_id", "9"), "payload_id"));
    }

    @Test
    public void audioJackReaderOpensReadsATagAndCloses() throws Exception {
        RFIDTagSelector selector = selectorFor(401, 11, 1);
        // The shadow AudioTrack's minimum buffer size and a wired headset are set before the
        // switch is turned on; the switch then opens the RcpApi2 singleton.
        ShadowAudioTrack.setMinBufferSize(15376);
        AudioManager audio = (AudioManager) selector.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        Switch reader = (Switch) selector.findViewById(R.id.RFID_Switch);
        reader.setChecked(true);
        assertTrue(RcpApi2.getInstance().isOpen());

        // The dongle's tag notification (EPC E2000017220A0123456789AB), where received bytes enter the SDK.
        byte[] frame = {(byte) 0xBB, 0x02, 0x22, 0x00, 0x0C, (byte) 0xE2, 0x00, 0x00, 0x17, 0x22, 0x0A, 0x01, 0x23, 0x45,
                0x67, (byte) 0x89, (byte) 0xAB, 0x7E, 0x44, (byte) 0x91};
        // Reflection reaches the SDK's private response parser and its bytes listener, so the
        // frame enters exactly where received bytes would, skipping the audio path.
        Field response = RcpApi2.class.getDeclaredField("m_RcpRespose");
        response.setAccessible(true);
        Object parser = response.get(RcpApi2.getInstance());
        ((com.talvivan.common.OnBytesAvailableListener) parser.getClass().getMethod("getOnBytesAvailableListener").invoke(parser))
                .onBytesAvailable(frame);
        String shown = checked(selector);
        // A tag with no label is listed by its EPC, followed by the Uninitialized state.
        assertTrue(shown, shown.contains("E2000017220A0123456789AB\nUninitialized"));

        // Turning the switch off closes the same singleton that tearDown would otherwise close.
        reader.setChecked(false);
        assertFalse(RcpApi2.getInstance().isOpen());
    }
}
