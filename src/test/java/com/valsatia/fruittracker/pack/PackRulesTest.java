/*
 * Checks edge rules of packing screens against the stub server. The rules are: a packing location
 * typed as free text, pallet storage that can be set and cleared, a pallet saved when the org has
 * no label formats, and a pack input larger than what is left. The pallet tests open
 * `EditPalletForm` on pallet 151 directly with an explicit intent, through
 * `PackOutputListTest.openForm`. They save with `save`, which waits for the form to finish.
 * `select` picks storage spinner entries by label.
 */
package com.valsatia.fruittracker.pack;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FTEditTextSpinnerWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PackRulesTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    /** An org without packing locations types its location: an edit shows it and a re-save keeps it. */
    @Test
    public void aFreeTextPackingLocationSurvivesAnEdit() {
        PackEventWizard wizard = Robolectric.buildActivity(PackEventWizard.class,
                new Intent().putExtra("com.valsatia.fruittracker.PACK", 512)).setup().get();
        // The pack lot field appears only once the wizard has loaded the event, so waiting for it
        // means the location is filled in.
        waitFor("the wizard's form", () -> wizard.findViewById(R.id.PRE_pack_lot) != null);
        EditText location = (EditText) wizard.findViewById(R.id.PRE_packing_location).findViewById(R.id.textInput);
        assertEquals("Shed line 1", location.getText().toString());
        // Two taps on the right arrow pass the remaining wizard step and then save. The wizard
        // finishes when the event is stored.
        wizard.findViewById(R.id.right).performClick();
        wizard.findViewById(R.id.right).performClick();
        waitFor("the saved event", wizard::isFinishing);
        // The stored location still matches the typed text, so the edit did not turn it into an id
        // or a blank.
        assertEquals("Shed line 1", StubServer.str(server.find("pack_events", "event_id", "512"), "packing_location"));
    }

    @Test
    public void editingAPalletSavesItsStorageAndClearingEmptiesIt() {
        // The pack id goes in as a string here, with product 1 and pallet 151 given explicitly,
        // and the product selector hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPalletForm.class).putExtra("EXTRA_PRODUCT", "1").putExtra("EXTRA_PALLET", "151")
                .putExtra("EXTRA_SHOW_PRODUCT_SELECT", false).putExtra("com.valsatia.fruittracker.PACK", "512");
        EditPalletForm form = PackOutputListTest.openForm(intent);
        select(form, R.id.PF_location, "Cold Store 2");
        select(form, R.id.PF_aisle, "Aisle 1");
        select(form, R.id.PF_row, "Row 2");
        select(form, R.id.PF_rack, "Rack B");
        save(form);
        JsonObject pallet = server.find("pallets", "pallet_id", "151");
        // The four labels picked above are stored as ids 2, 1, 2 and 2, compared as one joined
        // string.
        assertEquals("2 1 2 2", StubServer.str(pallet, "storage_area") + " " + StubServer.str(pallet, "storage_aisle")
                + " " + StubServer.str(pallet, "storage_row") + " " + StubServer.str(pallet, "storage_rack"));

        EditPalletForm again = PackOutputListTest.openForm(intent);
        // A second form on the same pallet shows the saved location as selected, so the values
        // read back.
        assertEquals("Cold Store 2", ((SpinnerListItem) ((FTEditTextSpinnerWidget) again.findViewById(R.id.PF_location)).getSpinnerInput().getSelectedItem()).getItem());
        // The clear-form menu item resets the fields. Saving then writes all four storage fields
        // empty, so their concatenation is "".
        shadowOf(again).clickMenuItem(R.id.clear_form);
        save(again);
        assertEquals("", StubServer.str(pallet, "storage_area") + StubServer.str(pallet, "storage_aisle")
                + StubServer.str(pallet, "storage_row") + StubServer.str(pallet, "storage_rack"));
    }

    /** An org without label formats still saves a pallet, with an empty label. */
    @Test
    public void aPalletSavesWhenTheOrgHasNoLabelFormats() {
        // Removes the org's label formats, so the form has no label to pick.
        server.remove("label_formats", "org_id", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPalletForm.class).putExtra("EXTRA_PRODUCT", "1").putExtra("EXTRA_PALLET", "151")
                .putExtra("EXTRA_SHOW_PRODUCT_SELECT", false).putExtra("com.valsatia.fruittracker.PACK", "512");
        EditPalletForm form = PackOutputListTest.openForm(intent);
        ((EditText) form.findViewById(R.id.PF_notes)).setText("No tag yet");
        save(form);
        JsonObject pallet = server.find("pallets", "pallet_id", "151");
        assertEquals("No tag yet", StubServer.str(pallet, "notes"));
        // The save goes through, storing notes and an empty label id.
        assertEquals("", StubServer.str(pallet, "label_id"));
    }

    @Test
    public void anInputLargerThanWhatIsLeftIsRefused() {
        PackInputList list = Robolectric.buildActivity(PackInputList.class,
                new Intent().putExtra("com.valsatia.fruittracker.PACK", 512)).setup().get();
        waitFor("the inputs", () -> list.getItemList().size() == 1);
        list.getListView().performItemClick(null, 0, 0);
        // The amount check makes sure the form has loaded the input's current amount before it is
        // overwritten.
        waitFor("the pack input form", () -> latestDialogText().startsWith("Edit Pack Input")
                && ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.PRvolumeToPackAmount)).length() > 0);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.PRvolumeToPackAmount)).setText("13");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> latestDialogText().startsWith("Error updating pack record"));
        assertEquals("Error updating pack record\nError message: Only 12 Bins available\nOK", latestDialogText());
        // The refusal leaves the stored amount at 4.
        assertEquals("4", StubServer.str(server.find("pack_inputs", "inventory_id", "801"), "volume_amount"));
    }

    /**
     * Scans every entry and selects each one whose label matches. If several match, the last wins.
     * If none match, the spinner is left as it was.
     */
    private static void select(EditPalletForm form, int widgetId, String label) {
        Spinner spinner = ((FTEditTextSpinnerWidget) form.findViewById(widgetId)).getSpinnerInput();
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SpinnerListItem) spinner.getItemAtPosition(i)).getItem().equals(label)) spinner.setSelection(i);
        }
    }

    private static void save(EditPalletForm form) {
        form.findViewById(R.id.PF_SaveContinueButton).performClick();
        waitFor("the saved pallet", form::isFinishing);
    }
}
