/*
 * Exercises the shipping wizard under Robolectric. Each test first calls open, which waits until
 * both pages exist and no dialog is showing, then keeps the load-truck page and its pallet list in
 * fields for the helpers. Pallet changes are checked twice: in the rendered list through screen
 * and in the stub server's pallets table through palletOn. A screen started for a result is built
 * by runForResult and its result is fed back by returnResult, so those two calls bracket the
 * child's work in that order.
 */
package com.valsatia.fruittracker.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.palletmanagement.SplitPallet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The shipping wizard of event 8001 (pallet P-0854 of Sales Order SO-1001 on its truck). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RecordShippingEventTest {
    /**
     * Seeded by TestSupport.setUp; tests read and edit its tables directly to check or stage
     * server state.
     */
    private StubServer server;
    /**
     * These three are set only by open, so every helper below needs open to have run first.
     */
    private RecordShippingEvent wizard;
    private ShippingStep2 loadTruck;
    private ListView pallets;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    private void open() {
        open("8001");
    }

    /**
     * The event id goes in the SHIPPING extra; the no-argument overload opens event 8001.
     */
    private void open(String eventId) {
        wizard = Robolectric.buildActivity(RecordShippingEvent.class,
                new Intent().putExtra("com.valsatia.fruittracker.SHIPPING", eventId)).setup().get();
        // Page 1 and its view must exist and the latest dialog must be closed, so no load is still
        // running when the test starts clicking.
        TestSupport.waitFor("the wizard's pages", () -> wizard.getPage(1) != null && wizard.getPage(1).getView() != null && idle());
        // Page 0 is the truck-loading step; its palletList shows a header row at child 0, then one
        // row per pallet.
        loadTruck = (ShippingStep2) wizard.getPage(0);
        pallets = (ListView) loadTruck.getView().findViewById(R.id.palletList);
    }

    private boolean idle() {
        // Only the most recent dialog is looked at, so an earlier dialog left open is not seen
        // here.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    private String palletOn(String palletId) {
        // Takes the numeric pallet id, not the P- tag; a pallet that is on no event reads as an
        // empty string, as the unload test expects.
        return StubServer.str(server.find("pallets", "pallet_id", palletId), "shipping_event_id");
    }

    private String screen() {
        // Flattens the pallet list's texts with newlines between them, so checks can match
        // multi-line row content.
        return TestSupport.texts(pallets);
    }

    /** Runs the screen started for a result from the wizard and hands its result back. */
    private <T extends Activity> T runForResult(Class<T> type) {
        // Takes the newest start-for-result from the wizard's shadow and checks that it targets
        // the expected class before building that activity from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // setup drives the child through create, start and resume, so its views are ready to use.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private void returnResult(Activity screen) {
        // The child must have called finish; otherwise it has no result to hand back.
        assertTrue(screen.isFinishing());
        // Passes the child's starting intent so the wizard's result callback is matched to the
        // request it made.
        shadowOf(wizard).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void loadsPalletsByScanFromTheListAndByServerLookup() {
        open();
        // Scanning PL-0851 loads pallet 851 (tag P-0851) onto event 8001; the wait needs both the
        // server row and the row text so that neither side lags.
        TestSupport.scan(loadTruck, "PL-0851");
        TestSupport.waitFor("P-0851 loaded", () -> palletOn("851").equals("8001") && screen().contains("P-0851\nGala 40lb\n40 Units\nLoaded"));

        pallets.findViewById(R.id.selectFromList).performClick();
        PalletSelector selector = runForResult(PalletSelector.class);
        ((EditText) selector.findViewById(R.id.palletQuery)).setText("p-0853");
        ListView choices = (ListView) selector.findViewById(R.id.palletListView);
        // The query was typed as p-0853 yet yields one match, P-0853, so the search ignores case.
        TestSupport.waitFor("the search", () -> choices.getCount() == 1);
        assertTrue(TestSupport.texts(choices).startsWith("P-0853\nHoneycrisp 20lb"));
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // Tapping a row checks its box instead of closing the selector; the save menu item is what
        // ends the selection.
        assertTrue(((CheckBox) choices.getChildAt(0).findViewById(R.id.selected)).isChecked());
        shadowOf(selector).clickMenuItem(R.id.save);
        returnResult(selector);
        TestSupport.waitFor("P-0853 loaded", () -> palletOn("853").equals("8001") && screen().contains("P-0853"));

        // PL-0855 is on event 8002's truck: the server moves it.
        TestSupport.scan(loadTruck, "PL-0855");
        TestSupport.waitFor("P-0855 moved here", () -> palletOn("855").equals("8001") && screen().contains("P-0855") && idle());
        // The count now covers the three pallets loaded in this test plus P-0854, which event 8001
        // held from the start.
        assertEquals("Loaded Pallets (4/4)", ((android.widget.TextView) pallets.findViewById(R.id.title)).getText().toString());

        TestSupport.scan(loadTruck, "NOPE");
        // An unknown tag ends in an error dialog, not a thrown exception, and the dialog's detail
        // names the scanned tag.
        TestSupport.waitFor("the error", () -> TestSupport.latestDialogText().startsWith("Unable to load pallet"));
        assertTrue(TestSupport.latestDialogText().contains("No pallet has the tag NOPE"));
    }

    @Test
    public void unloadsBySwipeAndFiltersByTransaction() {
        open();
        TestSupport.scan(loadTruck, "PL-0851");
        TestSupport.waitFor("P-0851 loaded", () -> palletOn("851").equals("8001") && screen().contains("P-0851\nGala 40lb\n40 Units\nLoaded"));

        Spinner transactions = (Spinner) pallets.findViewById(R.id.eventTransactionsSpinner);
        // Position 0 is the auto-link choice, position 1 selects no transaction, and position 2 is
        // the SO-1001 transaction used below.
        assertTrue(TestSupport.texts(transactions).startsWith("Auto Link Pallet Transactions"));
        transactions.setSelection(2);
        // Filtering by a transaction shows only its pallets and product totals. Gala 40lb 40/80 is
        // P-0854's 40 units against 80, and P-0851 drops out of the view.
        TestSupport.waitFor("SO-1001's pallets", () -> screen().contains("Loaded Pallets (1/2)") && screen().contains("Gala 40lb\n40/80"));
        assertTrue(screen(), screen().contains("P-0854") && !screen().contains("P-0851"));

        // The header is child 0, P-0854's row child 1.
        TestSupport.swipeAndTap(pallets, pallets.getChildAt(1), "Unload");
        // Unloading clears the pallet's event and lowers the filtered count from 1/2 to 0/1; the
        // server also returns the pallet to In Storage.
        TestSupport.waitFor("P-0854 unloaded", () -> palletOn("854").isEmpty() && screen().contains("Loaded Pallets (0/1)") && idle());
        assertEquals("In Storage", StubServer.str(server.find("pallets", "pallet_id", "854"), "status"));
    }

    @Test
    public void splitsAPalletToLoadPartOfIt() {
        // Adds two masters to pallet 854 before opening, so the split screen has contents to
        // split.
        for (String m : new String[]{"MT-854-1", "MT-854-2"}) {
            server.table("masters").add(StubServer.obj("master_id", m, "org_id", "1", "pallet_id", "854", "scan_code", m,
                    "product_id", "1", "packed_timestamp", "1699990000"));
        }
        open();
        // Calls the long-click listener directly; position 1 is P-0854's row because child 0 is
        // the header.
        pallets.getOnItemLongClickListener().onItemLongClick(pallets, pallets.getChildAt(1), 1, 0);
        TestSupport.waitFor("the pallet's options", () -> TestSupport.latestDialogText().startsWith("Pallet tag: P-0854\nSplit Pallet\nEdit Pallet Properties"));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the options list is Split Pallet, the first entry after the title.
        options.getListView().performItemClick(options.getListView().getChildAt(0), 0, 0);

        SplitPallet split = runForResult(SplitPallet.class);
        // The masters load asynchronously; the dialog check waits for that load's progress to
        // close.
        TestSupport.waitFor("the masters", () -> TestSupport.texts(split.findViewById(R.id.palletMasters)).contains("MT-854-2") && !ShadowDialog.getLatestDialog().isShowing());
        split.findViewById(R.id.plusSmallest).performClick();
        split.findViewById(R.id.splitButton).performClick();
        TestSupport.waitFor("the split", split::isFinishing);
        returnResult(split);

        // The new pallet is created at run time, so its id is found through master MT-854-1, which
        // the split moved.
        String newPallet = StubServer.str(server.find("masters", "master_id", "MT-854-1"), "pallet_id");
        String tag = StubServer.str(server.find("pallets", "pallet_id", newPallet), "pallet_tag");
        // The new pallet takes P-0854's place on the truck: P-0854 leaves the event and the new
        // tag is shown instead.
        TestSupport.waitFor("the part loaded", () -> palletOn("854").isEmpty() && screen().contains(tag) && !screen().contains("P-0854") && idle());
        assertEquals("8001", palletOn(newPallet));
        // The new pallet keeps the product and sales order of P-0854 and shows 1 unit.
        assertTrue(screen(), screen().contains(tag + "\nGala 40lb\nSales Order #SO-1001 - Fresh Foods Co\n1 Units\nLoaded"));
    }

    @Test
    public void detailsPageSavesAndReloads() {
        open();
        // The first right click moves to the details page; on that page the same button reads
        // Save.
        wizard.findViewById(R.id.right).performClick();
        ((EditText) wizard.findViewById(R.id.notes)).setText("Keep at 1C");
        ((Spinner) wizard.findViewById(R.id.truck)).setSelection(2);
        assertEquals("Save", ((android.widget.Button) wizard.findViewById(R.id.right)).getText().toString());
        wizard.findViewById(R.id.right).performClick();
        // The wizard finishes only after a successful save, and the toast confirms it.
        TestSupport.waitFor("the save", wizard::isFinishing);
        assertEquals("Shipping event saved successfully", TestSupport.latestToast());
        JsonObject saved = server.find("shipping_events", "event_id", "8001");
        assertEquals("Keep at 1C", StubServer.str(saved, "notes"));
        // Spinner position 2 saves truck id 2, which shows as Truck 14 when the event is reopened.
        assertEquals("2", StubServer.str(saved, "truck_id"));

        // Reopening reads the saved values back from the server, not from the finished activity.
        open();
        assertEquals("Keep at 1C", ((EditText) wizard.findViewById(R.id.notes)).getText().toString());
        assertEquals("Truck 14", TestSupport.texts(wizard.findViewById(R.id.truck)));
    }

    @Test
    public void theTransactionChoiceLinksUnsetsOrKeepsThePalletsTransaction() {
        open();
        Spinner transactions = (Spinner) pallets.findViewById(R.id.eventTransactionsSpinner);
        transactions.setSelection(1);
        // Waits until the spinner reports the choice, so the scan below uses it.
        TestSupport.waitFor("Select NO Transaction", () -> transactions.getSelectedItemPosition() == 1);
        TestSupport.scan(loadTruck, "PL-0852");
        TestSupport.waitFor("P-0852 loaded", () -> palletOn("852").equals("8001") && idle());
        // With no transaction chosen, the loaded pallet's transaction_id is cleared on the server.
        assertEquals("", StubServer.str(server.find("pallets", "pallet_id", "852"), "transaction_id"));

        transactions.setSelection(2);
        TestSupport.scan(loadTruck, "PL-0851");
        TestSupport.waitFor("P-0851 loaded", () -> palletOn("851").equals("8001") && idle());
        // Choosing position 2 links the loaded pallet to transaction 701.
        assertEquals("701", StubServer.str(server.find("pallets", "pallet_id", "851"), "transaction_id"));

        // Auto Link keeps the pallet's own transaction, which joins the event's drops.
        transactions.setSelection(0);
        // Gives pallet 853 a transaction of its own before the scan, for auto-link to keep.
        server.find("pallets", "pallet_id", "853").addProperty("transaction_id", "702");
        TestSupport.scan(loadTruck, "PL-0853");
        // The spinner grows to four entries: the three choices above plus the newly joined
        // transaction, which row 3 shows as CS-2001.
        TestSupport.waitFor("P-0853 loaded", () -> palletOn("853").equals("8001") && transactions.getCount() == 4);
        assertEquals("702", StubServer.str(server.find("pallets", "pallet_id", "853"), "transaction_id"));
        assertTrue(TestSupport.texts(transactions.getAdapter().getView(3, null, transactions)).contains("CS-2001"));
    }

    @Test
    public void aShippedEventCannotBeChanged() {
        // Event 8003 is already shipped, so the scanner view, list selection and details fields
        // are hidden or disabled.
        open("8003");
        assertEquals(View.GONE, loadTruck.getView().findViewById(R.id.viewFinder).getVisibility());
        assertTrue(loadTruck.getView().findViewById(R.id.hideViewfinder).isShown());
        assertEquals(View.GONE, pallets.findViewById(R.id.selectFromList).getVisibility());
        assertTrue(wizard.findViewById(R.id.alreadyShippedLayout).isShown());
        assertTrue(!wizard.findViewById(R.id.notes).isEnabled() && !wizard.findViewById(R.id.truck).isEnabled());

        // A long press still opens the options, but choosing split is refused with a dialog and no
        // split screen starts.
        pallets.getOnItemLongClickListener().onItemLongClick(pallets, pallets.getChildAt(1), 1, 0);
        TestSupport.waitFor("the pallet's options", () -> TestSupport.latestDialogText().startsWith("Pallet tag: P-0856"));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(options.getListView().getChildAt(0), 0, 0);
        assertTrue(TestSupport.latestDialogText(), TestSupport.latestDialogText().startsWith("Unable to split\nThis shipment has already been shipped."));
        // A null here shows that no activity was started for a result.
        assertEquals(null, shadowOf(wizard).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedSaveKeepsTheWizardOpen() {
        open();
        // Deleting the event on the server makes the coming save fail.
        server.remove("shipping_events", "event_id", "8001");
        // Two clicks are needed: the first moves to the details page and the second saves.
        wizard.findViewById(R.id.right).performClick();
        wizard.findViewById(R.id.right).performClick();
        TestSupport.waitFor("the error", () -> TestSupport.latestDialogText().startsWith("Error\nError saving shipping event."));
        // After a failed save the wizard stays open behind the error dialog.
        assertTrue(!wizard.isFinishing());
    }
}
