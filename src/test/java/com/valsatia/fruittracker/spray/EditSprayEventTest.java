/*
 * Drives the four-page spray wizard under Robolectric. open waits until page index 3 exists and no
 * progress shows, next presses the right button and waits again, and text reads one page's
 * rendered text. Tests fill pages 1 to 3, check the amounts page 4 computes, save from there, then
 * read the result back from the stub server's spray_events table. save expects the wizard on page
 * 1, since it presses next exactly three times.
 */
package com.valsatia.fruittracker.spray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FTEditTextSpinnerWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditSprayEventTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    private static EditSprayEvent open(Intent intent) {
        EditSprayEvent wizard = Robolectric.buildActivity(EditSprayEvent.class, intent).setup().get();
        // Waiting for the last page and for no progress ensures every page is built before the
        // test clicks.
        TestSupport.waitFor("the wizard's pages", () -> wizard.getPage(3) != null && TestSupport.noProgress());
        return wizard;
    }

    private static void next(EditSprayEvent wizard) {
        wizard.findViewById(R.id.right).performClick();
        // The wait on noProgress lets any load started by the page change finish before the next
        // step.
        TestSupport.waitFor("the next page", TestSupport::noProgress);
    }

    private static String text(EditSprayEvent wizard, int page) {
        return TestSupport.texts(wizard.getPage(page).getView());
    }

    /** Goes through the pages and saves from the last one; returns the event the server then holds last. */
    private JsonObject save(EditSprayEvent wizard) {
        // Three next clicks reach page 4; the fourth right click is the save.
        for (int page = 0; page < 3; page++) next(wizard);
        wizard.findViewById(R.id.right).performClick();
        TestSupport.waitFor("the save", wizard::isFinishing);
        assertEquals("Spray event saved", TestSupport.latestToast());
        return server.table("spray_events").get(server.table("spray_events").size() - 1).getAsJsonObject();
    }

    @Test
    public void recordsASprayWithTheServersInputsAndAmounts() {
        // An empty intent starts a new spray, titled Record Spray.
        EditSprayEvent wizard = open(new Intent());
        assertEquals("Record Spray", wizard.getSupportActionBar().getTitle());
        ((EditText) wizard.findViewById(R.id.weather)).setText("14");
        next(wizard);

        ListView blocks = (ListView) wizard.findViewById(R.id.farmNodeListView);
        // Walks every adapter row, not just the laid-out children, and taps Block A and Block C by
        // name.
        for (int i = 0; i < blocks.getAdapter().getCount(); i++) {
            View row = blocks.getAdapter().getView(i, null, blocks);
            String name = ((TextView) row.findViewById(R.id.farmNodeName)).getText().toString();
            if (name.equals("Block A") || name.equals("Block C")) blocks.performItemClick(row, i, i);
        }
        next(wizard);

        TestSupport.select(((FTEditTextSpinnerWidget) wizard.findViewById(R.id.sprayer)).getSpinnerInput(), "Airblast sprayer");
        TestSupport.select(((FTEditTextSpinnerWidget) wizard.findViewById(R.id.applicatorName)).getSpinnerInput(), "Ana Chen");
        // moreLines opens a dialog for adding a chemical line.
        wizard.findViewById(R.id.moreLines).performClick();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.select((Spinner) form.findViewById(R.id.chemical), "Acetamiprid insecticide");
        // Choosing the chemical fills its last inputs, such as the lot number, asynchronously; OK
        // is pressed only after that.
        TestSupport.waitFor("the chemical's last inputs", () -> ((EditText) form.findViewById(R.id.lotNumber)).length() > 0);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The applicator's licence shows on page 3 once that selection has loaded.
        TestSupport.waitFor("the applicator's licence", () -> text(wizard, 2).contains("WA-APP-60331"));
        String page3 = text(wizard, 2);
        assertTrue(page3, page3.contains("Tank size\n500\nUS gallons"));
        assertTrue(page3, page3.contains("Applicator licence number\nWA-APP-60331"));
        assertTrue(page3, page3.contains("Acetamiprid insecticide @ 8 Fluid ounces/Acres"));
        next(wizard);

        TestSupport.waitFor("page 4's amounts", () -> text(wizard, 3).contains("Total amount"));
        String page4 = text(wizard, 3);
        assertTrue(page4, page4.contains("Number of tanks\n2.0\n(1.5)"));
        // Block A takes 36 and Block C 24 of the chemical, which add up to the total of 60 checked
        // below.
        assertTrue(page4, page4.contains("Block A\nAcetamiprid insecticide\n100\n(100%)\n36\n(36 Fluid ounces)"));
        assertTrue(page4, page4.contains("Block C\nAcetamiprid insecticide\n100\n(100%)\n24\n(24 Fluid ounces)"));
        assertTrue(page4, page4.contains("Total amount\n60\n(60)"));

        wizard.findViewById(R.id.right).performClick();
        TestSupport.waitFor("the save", wizard::isFinishing);
        assertEquals("Spray event saved", TestSupport.latestToast());
        // Index 2: the server held two spray events before, so the new one is the third row.
        JsonObject saved = server.table("spray_events").get(2).getAsJsonObject();
        // Airblast sprayer is saved as equipment id 5, and the lot number AI-778 came from the
        // chemical's last inputs.
        assertEquals("5", StubServer.str(saved, "equipment_id"));
        assertEquals("WA-APP-60331", StubServer.str(saved, "applicator_number"));
        assertEquals("AI-778", saved.getAsJsonArray("aChemData").get(0).getAsJsonObject().get("lot_number").getAsString());
        // One farm node row is saved per selected block, two here.
        assertEquals(2, saved.getAsJsonArray("aFarmNodeData").size());
    }

    @Test
    public void editsAndCopiesASpray() {
        // A spray id extra opens that event for editing.
        Intent intent = new Intent().putExtra("com.valsatia.fruittracker.SPRAY", "901");
        EditSprayEvent wizard = open(intent);
        assertEquals("Edit Spray", wizard.getSupportActionBar().getTitle());
        String page3 = text(wizard, 2);
        assertTrue(page3, page3.startsWith("Sprayer\nAirblast sprayer"));
        assertTrue(page3, page3.contains("Applicator licence number\nWA-APP-55120"));
        assertTrue(page3, page3.contains("Captan fungicide @ 5 Litres/Acres"));
        ((EditText) wizard.findViewById(R.id.weather)).setText("20");
        JsonObject edited = save(wizard);
        assertEquals("901", StubServer.str(edited, "event_id"));
        assertEquals("20", StubServer.str(edited, "temperature"));
        // The date is kept from the stored event even though only the temperature changed.
        assertEquals("10-Apr-2024 07:00", StubServer.str(edited, "date"));
        // Editing does not add a row.
        assertEquals(2, server.table("spray_events").size());

        // putExtra changes the same intent, so the copy opens spray 901 with COPY_SPRAY set.
        EditSprayEvent copy = open(intent.putExtra("com.valsatia.fruittracker.COPY_SPRAY", true));
        assertEquals("Copy Spray", copy.getSupportActionBar().getTitle());
        JsonObject copied = save(copy);
        // The copy is a new row with a fresh id above 902 and carries the original's chemicals and
        // blocks, while 901 keeps its edited temperature.
        assertEquals(3, server.table("spray_events").size());
        assertTrue(Integer.parseInt(StubServer.str(copied, "event_id")) > 902);
        assertEquals("Captan fungicide", copied.getAsJsonArray("aChemData").get(0).getAsJsonObject().get("trade_name").getAsString());
        assertEquals("14", copied.getAsJsonArray("aFarmNodeData").get(1).getAsJsonObject().get("farm_node_id").getAsString());
        assertEquals("20", StubServer.str(server.find("spray_events", "event_id", "901"), "temperature"));
    }

    @Test
    public void savesTheAmountsTypedOnPageFour() {
        EditSprayEvent wizard = open(new Intent().putExtra("com.valsatia.fruittracker.SPRAY", "901"));
        for (int page = 0; page < 3; page++) next(wizard);
        TestSupport.waitFor("page 4's amounts", () -> text(wizard, 3).contains("Total amount"));
        ((EditText) wizard.findViewById(R.id.totalAmountEdit)).setText("70");
        ((EditText) wizard.findViewById(R.id.perBlockAmountEdit)).setText("40");
        // The typed total and per-block amounts replace the computed ones in what is saved.
        wizard.findViewById(R.id.right).performClick();
        TestSupport.waitFor("the save", wizard::isFinishing);
        JsonObject saved = server.find("spray_events", "event_id", "901");
        assertEquals("70", saved.getAsJsonArray("totalChemAmountsData").get(0).getAsJsonObject().get("amount").getAsString());
        assertEquals("40", saved.getAsJsonArray("perBlockChemAmounts").get(0).getAsJsonObject().get("amount").getAsString());
    }

    @Test
    public void showsNoAmountsWithoutChemicalsAndStaysOpenWhenTheServerRefuses() {
        EditSprayEvent wizard = open(new Intent().putExtra("com.valsatia.fruittracker.SPRAY", "901"));
        for (int page = 0; page < 2; page++) next(wizard);
        // Removes every chemical line on page 3 before moving on to page 4.
        wizard.findViewById(R.id.clearLines).performClick();
        next(wizard);
        // Without chemicals, page 4 shows only the hint, the spray's name and its notes field.
        assertEquals("No chemicals have been added to this spray. Add them on page 3 to see the amounts, PHI and REI.\n"
                + "Scab cover spray\n[Notes]", text(wizard, 3));

        // Someone deleted the spray meanwhile.
        server.remove("spray_events", "event_id", "901");
        // The save fails because spray 901 was removed; the server's message is shown in a dialog.
        wizard.findViewById(R.id.right).performClick();
        TestSupport.waitFor("the refusal", TestSupport::noProgress);
        assertEquals("Error saving spray evnt\nSpray event 901 was not found\nOK", TestSupport.latestDialogText());
        assertFalse(wizard.isFinishing());
        // One row left means the failed save did not recreate the event.
        assertEquals(1, server.table("spray_events").size());
    }
}
