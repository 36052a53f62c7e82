/*
 * Tests the packing event list and its wizard against the stub server. The list shows a create row
 * first and then a page of events, and Load More adds the next page. A row's options menu can
 * delete the event or open it in the wizard for editing. Saving the wizard stores the event and
 * opens the event's input list. startWizard and saveWizard hold the wizard steps that both the
 * create and the edit paths share.
 */
package com.valsatia.fruittracker.pack;

import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PackEventListTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @Test
    public void listsLoadsMoreAndDeletesEvents() {
        PackEventList list = Robolectric.setupActivity(PackEventList.class);
        // Eleven items are the create row at index 0 plus ten events.
        waitFor("the first page", () -> list.getItemList().size() == 11);
        assertEquals("Tap to create a new packing event...", list.getItemList().get(0).getDate());
        assertTrue(texts(list.getListView()).contains("03-Oct-2016 10:00 | Lot L-1012"));

        list.findViewById(R.id.loadMoreButton).performClick();
        // Load More adds two older events, ending with event 501 at index 12.
        waitFor("the next page", () -> list.getItemList().size() == 13);
        assertEquals("501", list.getItemList().get(12).getEventId());

        // The row's options menu: delete, then confirm.
        ListView lv = list.getListView();
        // The adapter builds row 1 directly, since Robolectric does not lay out the list.
        View row = lv.getAdapter().getView(1, null, lv);
        row.findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete the list reloads to eleven items; row 1 is no longer event 512.
        waitFor("the reloaded list", () -> list.getItemList().size() == 11 && !list.getItemList().get(1).getEventId().equals("512"));
        assertNull(server.find("pack_events", "event_id", "512"));
    }

    @Test
    public void createsAndEditsAnEventThroughTheWizard() {
        PackEventList list = Robolectric.setupActivity(PackEventList.class);
        waitFor("the first page", () -> list.getItemList().size() == 11);
        // Tapping the create row at position 0 starts the wizard with no event.
        list.getListView().performItemClick(null, 0, 0);
        PackEventWizard wizard = startWizard(shadowOf(list).getNextStartedActivity());
        assertEquals("New Packing Event", wizard.getSupportActionBar().getTitle());
        ((EditText) wizard.findViewById(R.id.PRE_pack_lot)).setText("L-2001");
        wizard.findViewById(R.id.PRE_select_products).performClick();
        ListView products = ShadowDialog.getLatestDialog().findViewById(R.id.searchableSpinnerList);
        // Picking position 1 in the searchable product list adds that product, with its wax lot,
        // to the product table.
        products.performItemClick(null, 1, 1);
        assertTrue(texts(wizard.findViewById(R.id.productTable)).contains("Gala 40lb\nWax lot: W-77"));
        ((EditText) wizard.findViewById(R.id.PRE_packing_location).findViewById(R.id.textInput)).setText("Shed line 2");
        Intent inputs = saveWizard(wizard);

        JsonObject event = server.find("pack_events", "pack_lot", "L-2001");
        assertEquals("Shed line 2", StubServer.str(event, "packing_location"));
        assertEquals("W-77", event.getAsJsonObject("products").getAsJsonObject("1").get("wax_lot").getAsString());
        assertEquals(PackInputList.class.getName(), inputs.getComponent().getClassName());
        // The input list gets the new event's id as an int extra, which must match the stored
        // string id.
        assertEquals(StubServer.str(event, "event_id"), String.valueOf(inputs.getIntExtra("com.valsatia.fruittracker.PACK", 0)));

        // Edit it from its row's menu: the wizard shows what was stored.
        PackEventList again = Robolectric.setupActivity(PackEventList.class);
        waitFor("the list", () -> again.getItemList().size() == 11);
        // Row 1 is the event just created, as the stored L-2001 lot shows once the wizard opens.
        again.getListView().getAdapter().getView(1, null, again.getListView()).findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Edit");
        wizard = startWizard(shadowOf(again).getNextStartedActivity());
        assertEquals("Edit Packing Event", wizard.getSupportActionBar().getTitle());
        EditText lot = (EditText) wizard.findViewById(R.id.PRE_pack_lot);
        assertEquals("L-2001", lot.getText().toString());
        lot.setText("L-2002");
        saveWizard(wizard);
        // The edit updates the same stored event rather than adding one.
        assertEquals("L-2002", StubServer.str(server.find("pack_events", "event_id", StubServer.str(event, "event_id")), "pack_lot"));
    }

    private static PackEventWizard startWizard(Intent intent) {
        // The form is built after setup, so the wizard is handed back only once its lot field
        // exists.
        PackEventWizard wizard = Robolectric.buildActivity(PackEventWizard.class, intent).setup().get();
        waitFor("the wizard's form", () -> wizard.findViewById(R.id.PRE_pack_lot) != null);
        return wizard;
    }

    /** Next, then Save; returns the screen it opens. */
    private static Intent saveWizard(PackEventWizard wizard) {
        // Next, then Save, are both on the right button; the wizard finishing marks the save as
        // done.
        wizard.findViewById(R.id.right).performClick();
        wizard.findViewById(R.id.right).performClick();
        waitFor("the saved event", wizard::isFinishing);
        return shadowOf(wizard).getNextStartedActivity();
    }
}
