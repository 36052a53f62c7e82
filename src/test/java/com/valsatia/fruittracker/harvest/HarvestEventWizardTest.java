/*
 * Walks the harvest event wizard end to end against the StubServer. The test creates an event from
 * the list's entry row, fills the wizard's pages and saves, then reopens the same event from a
 * fresh list and edits it. openWizard builds the activity that the previous screen started and
 * waits until all its pages exist. next presses the right arrow and idles the main looper, so the
 * page change and any save it triggers run before the test reads further. Saved values are checked
 * both in the server's harvest_events table and in the fields of the reopened wizard.
 */
package com.valsatia.fruittracker.harvest;

import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FTEditTextSpinnerWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** A new event through the four wizard pages, then reopened from the list and edited. */
@RunWith(RobolectricTestRunner.class)
public class HarvestEventWizardTest {
    /**
     * Set fresh before the test by TestSupport.setUp; the saved event is read back from its
     * tables.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    private static HarvestEventWizard openWizard(Activity from) {
        HarvestEventWizard wizard = TestSupport.startNext(from, HarvestEventWizard.class);
        // The wizard counts as ready once page index 3, the fourth page, exists and the date
        // button can be found.
        waitFor("the wizard's pages", () -> wizard.getPage(3) != null && wizard.findViewById(R.id.HRE_date_start) != null);
        return wizard;
    }

    private static void next(HarvestEventWizard wizard) {
        wizard.findViewById(R.id.right).performClick();
        // Idling runs the posted work of the click, so the page has moved and any save has started
        // before the next step reads views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void newEventIsSavedListedAndReopensWithItsValues() {
        HarvestEventList list = Robolectric.buildActivity(HarvestEventList.class).setup().get();
        waitFor("the event list", () -> list.getItemList().size() == 11);
        // The create entry opens the wizard with no event, which is why the title reads "New
        // Harvest Event".
        shadowOf(list.getListView()).clickFirstItemContainingText("Tap to create a new harvest event...");
        HarvestEventWizard wizard = openWizard(list);
        assertEquals("New Harvest Event", wizard.getSupportActionBar().getTitle());

        // 1. Details (the date-time picker leaves its text on the button).
        ((Button) wizard.findViewById(R.id.HRE_date_start)).setText("20-Sep-2016 07:00");
        ((EditText) wizard.findViewById(R.id.HRE_temperature)).setText("64");
        next(wizard);
        // 2. Where: the blocks come from the cache the login filled.
        ListView blocks = (ListView) wizard.findViewById(R.id.farmNodeListView);
        shadowOf(blocks).clickFirstItemContainingText("Block A");
        next(wizard);
        // 3. Codes: one tracking code per selected block.
        wizard.findViewById(R.id.HRE_generate_codes).performClick();
        LinearLayout codes = (LinearLayout) wizard.findViewById(R.id.parent);
        // The code is filled in after the generate button is pressed, so the test waits for it to
        // appear.
        waitFor("the tracking code", () -> TestSupport.texts(codes).contains("A160920-11"));
        next(wizard);
        // 4. Confirm: the area comes from the server; a responsible person and comments.
        EditText area = (EditText) wizard.findViewById(R.id.HRE_area);
        // The area is filled in later from the server's reply, so the field is polled until it
        // reads 4.5.
        waitFor("the block's area", () -> area.getText().toString().equals("4.5"));
        ((FTEditTextSpinnerWidget) wizard.findViewById(R.id.HRE_responsible_person)).setSpinnerSelection("102");
        ((EditText) wizard.findViewById(R.id.HRE_comments)).setText("Honeycrisp first pass");
        // Next on the last page saves; the wizard finishing is the sign that the save completed.
        next(wizard);
        waitFor("the save", wizard::isFinishing);

        // The new id is not known beforehand, so the record is found by its unique comments and
        // its event_id is read from it.
        JsonObject saved = server.find("harvest_events", "comments", "Honeycrisp first pass");
        String id = StubServer.str(saved, "event_id");
        assertEquals("20-Sep-2016 07:00", StubServer.str(saved, "date"));
        // The nodes hold one entry per selected block, each with its generated tracking code.
        assertEquals("[{\"farm_node_id\":\"11\",\"tracking_code\":\"A160920-11\"}]", saved.get("nodes").toString());
        assertEquals("4.5", StubServer.str(saved, "area_harvested"));
        assertEquals("102", StubServer.str(saved, "responsible_person"));
        // After the save, the wizard starts the input list for the new event and passes its id as
        // the HARVEST extra; the server keeps ids as strings, hence parseInt.
        Intent inputs = shadowOf(wizard).getNextStartedActivity();
        assertEquals(HarvestInputList.class.getName(), inputs.getComponent().getClassName());
        assertEquals(Integer.parseInt(id), inputs.getIntExtra("com.valsatia.fruittracker.HARVEST", 0));

        // The list shows it on its way back, and the event reopens with its values.
        HarvestEventList again = Robolectric.buildActivity(HarvestEventList.class).setup().get();
        // The new event is listed at index 1, right after the create entry.
        waitFor("the new event in the list", () -> again.getItemList().size() > 1 && again.getItemList().get(1).getEventId().equals(id));
        shadowOf(again.getListView()).clickFirstItemContainingText("20-Sep-2016 07:00");
        HarvestEventWizard edit = openWizard(again);
        // When an event is edited, the title carries its date instead of "New".
        assertEquals("Edit Harvest 20-Sep-2016 07:00", edit.getSupportActionBar().getTitle());
        assertEquals("20-Sep-2016 07:00", ((Button) edit.findViewById(R.id.HRE_date_start)).getText().toString());
        assertEquals("64", ((EditText) edit.findViewById(R.id.HRE_temperature)).getText().toString());
        ListView editBlocks = (ListView) edit.findViewById(R.id.farmNodeListView);
        shadowOf(editBlocks).populateItems();
        // Block A's checkbox is ticked again from the saved nodes.
        assertTrue(((CheckBox) shadowOf(editBlocks).findItemContainingText("Block A").findViewById(R.id.farmNodeCheckbox)).isChecked());
        assertEquals("4.5", ((EditText) edit.findViewById(R.id.HRE_area)).getText().toString());
        assertEquals("102", ((FTEditTextSpinnerWidget) edit.findViewById(R.id.HRE_responsible_person)).getInput());
        next(edit);
        next(edit);
        // Two presses reach the codes page, which still shows the saved code.
        assertTrue(TestSupport.texts(edit.findViewById(R.id.parent)).contains("A160920-11"));

        // Edited: the update keeps the id.
        ((EditText) edit.findViewById(R.id.HRE_comments)).setText("Honeycrisp, both passes");
        next(edit);
        // The first press reaches the confirm page and the second one saves.
        next(edit);
        waitFor("the update", edit::isFinishing);
        // The record is found under the original id with the new comments.
        assertEquals("Honeycrisp, both passes", StubServer.str(server.find("harvest_events", "event_id", id), "comments"));
    }
}
