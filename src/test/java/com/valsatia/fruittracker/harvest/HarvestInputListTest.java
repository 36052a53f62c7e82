/*
 * Tests the harvest input list for event 401, opened with the event id and label as extras,
 * against the server's harvest_inventory and print_jobs tables. setUp keeps the ActivityController
 * so that saveForm can pause and stop the list, then build the HarvestRecordInput form the list
 * started. saveForm fills the volume and unit, saves, and then restarts and resumes the list so it
 * comes back and reloads. menuItemView looks through the window's views for a contextual action
 * bar item, so the test can click it as a view. The single test chains add, edit, print and
 * delete, and each step starts from the data the one before left behind.
 */
package com.valsatia.fruittracker.harvest;

import static android.os.Looper.getMainLooper;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** The inputs of event 401: list, add from an earmarked block, edit, delete, print a tag. */
@RunWith(RobolectricTestRunner.class)
public class HarvestInputListTest {
    private StubServer server;
    /**
     * Kept so that saveForm can move the list through pause, stop, restart and resume around the
     * form.
     */
    private ActivityController<HarvestInputList> controller;
    private HarvestInputList list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        Intent intent = new Intent().putExtra("com.valsatia.fruittracker.HARVEST", 401)
                .putExtra("com.valsatia.fruittracker.HARVEST_LABEL", "15-Sep-2016 08:00");
        controller = Robolectric.buildActivity(HarvestInputList.class, intent).setup();
        list = controller.get();
        // Event 401 starts with two inputs.
        waitFor("the inputs", () -> list.getItemList().size() == 2);
    }

    /** Fills the form that list opened and saves it; the list is shown again and reloads. */
    private void saveForm(String volume) {
        // The list is paused and stopped first, so that the restart and resume later match coming
        // back from the form.
        controller.pause().stop();
        HarvestRecordInput form = TestSupport.startNext(list, HarvestRecordInput.class);
        EditText amount = (EditText) form.findViewById(R.id.HRVolumeAmount);
        // A unit spinner with more than one entry marks the form as loaded.
        waitFor("the form", () -> ((Spinner) form.findViewById(R.id.HRVolumeUnit)).getCount() > 1);
        amount.setText(volume);
        Utils.setSpinnerSelection((Spinner) form.findViewById(R.id.HRVolumeUnit), "30");
        form.findViewById(R.id.HRSaveButton).performClick();
        // The form finishing marks the save as done.
        waitFor("the save", form::isFinishing);
        controller.restart().resume();
    }

    private static View menuItemView(View v, int itemId) {
        // The search is depth first: it returns v itself if v is the menu item view for itemId,
        // else the first match found among its children, and null when nothing matches.
        if (v instanceof MenuView.ItemView && ((MenuView.ItemView) v).getItemData().getItemId() == itemId) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = menuItemView(((ViewGroup) v).getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listAddEditDeleteAndPrint() {
        // The title is built from the HARVEST_LABEL extra.
        assertEquals("Harvest Inputs: 15-Sep-2016 08:00", list.getSupportActionBar().getTitle());
        ListView lv = list.getListView();
        shadowOf(lv).populateItems();
        assertTrue(TestSupport.texts(lv).contains("Cold Store 1"));
        // An RFID input shows its bin in the row text.
        assertTrue(TestSupport.texts(lv).contains("RFID: Bin 104"));

        // Add: "+" lists the event's earmarked blocks; Block A opens a new input on it.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.add_new_harvest_earmark));
        waitFor("the earmarked blocks", () -> TestSupport.latestDialogText().contains("Select an area"));
        TestSupport.chooseDialogItem("Block A");
        saveForm("8");
        // The reload after saveForm adds the new input, which makes three.
        waitFor("the new input", () -> list.getItemList().size() == 3);
        // The new record is id 3, after the existing lots 1 and 2.
        JsonObject added = server.find("harvest_inventory", "event_farm_node_inventory_id", "3");
        assertEquals("8", StubServer.str(added, "volume_amount"));
        // It carries the tracking code of the Block A earmark it was added on.
        assertEquals("A160915-11", StubServer.str(added, "tracking_code"));

        // Edit lot 1.
        shadowOf(lv).populateItems();
        // Tapping a row opens the same form for editing, so saveForm serves both the add and the
        // edit.
        shadowOf(lv).clickFirstItemContainingText("Cold Store 1");
        saveForm("14");
        assertEquals("14", StubServer.str(server.find("harvest_inventory", "event_farm_node_inventory_id", "1"), "volume_amount"));

        // Print lot 1's tag on a printer chosen from the server's list.
        waitFor("the reloaded list", () -> list.getItemList().size() == 3);
        shadowOf(lv).populateItems();
        shadowOf(lv).findItemContainingText("Cold Store 1").findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Print Tag");
        // The printer list comes from the server and is shown in a dialog.
        waitFor("the printers", () -> TestSupport.latestDialogText().contains("Office Printer"));
        TestSupport.chooseDialogItem("Office Printer");
        waitFor("the print", () -> TestSupport.latestDialogText().contains("Harvest tag has been sent to printer"));
        // This is the first job in print_jobs; choosing Office Printer records printer 2 for
        // inventory 1.
        JsonObject job = server.table("print_jobs").get(0).getAsJsonObject();
        assertEquals("2", StubServer.str(job, "printer_id"));
        assertEquals("1", StubServer.str(job, "inventory_id"));

        // Delete a selection of two rows (lots 1 and 2) through the contextual action bar.
        lv.setItemChecked(shadowOf(lv).findIndexOfItemContainingText("Cold Store 1"), true);
        lv.setItemChecked(shadowOf(lv).findIndexOfItemContainingText("RFID: Bin 104"), true);
        // Checking items starts the action mode, and idling lets its contextual bar build before
        // its views are searched.
        shadowOf(getMainLooper()).idle();
        // The delete item of the contextual bar is found in the window's views and clicked as a
        // view.
        menuItemView(list.getWindow().getDecorView(), R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the input added earlier remains.
        waitFor("the deletes", () -> list.getItemList().size() == 1);
        assertNull(server.find("harvest_inventory", "event_farm_node_inventory_id", "1"));
        assertNull(server.find("harvest_inventory", "event_farm_node_inventory_id", "2"));
    }
}
