/*
 * Runs the field pack event list screen under Robolectric against the stub server that
 * TestSupport.setUp builds fresh for each test. The tests cover paging, deleting an event through
 * a row's popup menu, and creating and editing an event through the record form. Every test starts
 * from a list whose first page has already loaded. The helpers all work on the shared list
 * activity: openRowMenu clicks a row's options button, openForm builds the record screen from the
 * intent the list started, and save submits it and waits for it to finish. Assertions read the
 * stub server's tables directly, so they check what was sent and not only what the screen shows.
 */
package com.valsatia.fruittracker.fieldpack;

import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FarmNodeObject;
import com.valsatia.fruittracker.utils.FarmNodeSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FieldPackEventListTest {
    /**
     * Its seed data fixes every id, count and name asserted below, so those values change if the
     * seed changes.
     */
    private StubServer server;
    private FieldPackEventList list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        list = Robolectric.setupActivity(FieldPackEventList.class);
        // Eleven entries make up the first page. List positions line up with getItemList indexes,
        // so position 0 is the create row and events start at position 1.
        waitFor("the first page", () -> list.getItemList().size() == 11);
    }

    @Test
    public void listsLoadsMoreAndDeletesEvents() {
        // The create row is rendered before the first event row.
        assertTrue(texts(list.getListView()).startsWith("Tap to create a new field pack event...\n04-Oct-2016 | Lot FP-1012"));
        list.findViewById(R.id.loadMoreButton).performClick();
        // Load more appends the next page to the same list: two more events, which brings the size
        // to 13, and the last one is 601.
        waitFor("the next page", () -> list.getItemList().size() == 13);
        assertEquals("601", list.getItemList().get(12).getEventId());

        // Row 1 is event 612, as the server check below confirms. The delete is sent only after
        // the confirmation dialog's positive button is pressed.
        openRowMenu(1, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete the list reloads back to a first page of eleven, so the page added by
        // load more is dropped and 611 moves up into position 1.
        waitFor("the reloaded list", () -> list.getItemList().size() == 11 && list.getItemList().get(1).getEventId().equals("611"));
        assertNull(server.find("field_pack_events", "event_id", "612"));
    }

    @Test
    public void createsAnEventWithProductsAndBlocksAndEditsOne() {
        // Clicking position 0, the create row, opens the form in create mode, which the title then
        // confirms.
        list.getListView().performItemClick(null, 0, 0);
        FieldPackRecordEvent form = openForm(shadowOf(list).getNextStartedActivity());
        assertEquals("New Field Pack", form.getSupportActionBar().getTitle());
        ((EditText) form.findViewById(R.id.pack_lot)).setText("FP-2001");
        form.findViewById(R.id.productSpinner).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.searchableSpinnerList)).performItemClick(null, 1, 1);
        EditText waxLot = (EditText) form.findViewById(R.id.waxlot);
        assertEquals("W-78", waxLot.getText().toString());
        waxLot.setText("W-90");

        // Blocks: the selector screen returns the ticked block.
        form.findViewById(R.id.blockSelector).performClick();
        // The selector is started for a result. The test builds it from that same intent and,
        // after saving, hands its result intent back to the form through receiveResult, because
        // Robolectric does not deliver results between activities by itself.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        FarmNodeSelector selector = Robolectric.buildActivity(FarmNodeSelector.class, request.intent).setup().get();
        ListView blocks = (ListView) selector.findViewById(R.id.farmNodeListView);
        for (int i = 0; i < blocks.getAdapter().getCount(); i++) {
            // Block B is matched by name, so the test does not depend on the order of rows in the
            // selector.
            if (((FarmNodeObject) blocks.getAdapter().getItem(i)).getFarmNodeName().equals("Block B")) {
                blocks.performItemClick(blocks.getAdapter().getView(i, null, blocks), i, i);
            }
        }
        shadowOf(selector).clickMenuItem(R.id.save);
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("Tap to select blocks (1 selected)", ((android.widget.Button) form.findViewById(R.id.blockSelector)).getText().toString());
        // Saving finishes the form and starts the pallet list for the new event.
        Intent pallets = save(form);

        JsonObject event = server.find("field_pack_events", "pack_lot", "FP-2001");
        // Products are keyed by product id. Block B is stored as node 14.
        assertEquals("W-90", event.getAsJsonObject("products").getAsJsonObject("1").get("wax_lot").getAsString());
        assertEquals("[\"14\"]", event.get("selected_nodes").toString());
        assertEquals(FieldPackPalletList.class.getName(), pallets.getComponent().getClassName());
        // The pallet list receives the new event's id through the FIELD_PACK extra.
        assertEquals(StubServer.str(event, "event_id"), pallets.getStringExtra("com.valsatia.fruittracker.FIELD_PACK"));

        // Edit 612 from its row's menu: its products, wax lots and blocks come back.
        openRowMenu(1, "Edit");
        form = openForm(shadowOf(list).getNextStartedActivity());
        assertEquals("Edit Field Pack", form.getSupportActionBar().getTitle());
        // Editing loads the event's saved products back into the wax lot table, each followed by
        // its wax lot and the cleanliness check.
        assertEquals("Gala 40lb\nW-78\nPackaging checked for cleanliness\nHoneycrisp 20lb\nW-78\nPackaging checked for cleanliness", texts(form.findViewById(R.id.PRE_wax_lot_table)));
        assertEquals("Tap to select blocks (2 selected)", ((android.widget.Button) form.findViewById(R.id.blockSelector)).getText().toString());
        ((EditText) form.findViewById(R.id.notes)).setText("Rain in the afternoon");
        save(form);
        JsonObject edited = server.find("field_pack_events", "event_id", "612");
        assertEquals("Rain in the afternoon", StubServer.str(edited, "notes"));
        // Only the notes were changed, so this checks that both blocks, 11 and 14, and product 2's
        // packaging_clean of "0" are sent back unchanged.
        assertEquals("[\"11\",\"14\"]", edited.get("selected_nodes").toString());
        assertEquals("0", edited.getAsJsonObject("products").getAsJsonObject("2").get("packaging_clean").getAsString());
    }

    private void openRowMenu(int position, String item) {
        ListView lv = list.getListView();
        // The row view is built fresh from the adapter rather than taken from the on-screen
        // children, and its options button opens the popup that TestSupport then clicks by title.
        lv.getAdapter().getView(position, null, lv).findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem(item);
    }

    private static FieldPackRecordEvent openForm(Intent intent) {
        FieldPackRecordEvent form = Robolectric.buildActivity(FieldPackRecordEvent.class, intent).setup().get();
        // The form shows a dialog while it loads, so the helper returns only once the latest
        // dialog has closed.
        waitFor("the field pack form", () -> !ShadowDialog.getLatestDialog().isShowing());
        return form;
    }

    /** Saves; returns the screen it opens. */
    private static Intent save(FieldPackRecordEvent form) {
        form.findViewById(R.id.save).performClick();
        // getNextStartedActivity returns null if saving started nothing. The edit case ignores the
        // returned intent.
        waitFor("the saved event", form::isFinishing);
        return shadowOf(form).getNextStartedActivity();
    }
}
