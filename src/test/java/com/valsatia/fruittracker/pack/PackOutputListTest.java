/*
 * Tests the pack output list for event 512. The list groups pallets under their product. A
 * product's popup menu creates pallets through `EditPalletForm`, and tapping a pallet row opens
 * that form on the pallet. `openForm` is shared with `PackRulesTest`. It checks which screen the
 * list started, runs it, and waits for its loading dialog to close.
 */
package com.valsatia.fruittracker.pack;

import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PackOutputListTest {

    @Test
    public void createsPalletsFromAProductAndEditsOne() {
        StubServer server = TestSupport.setUp();
        ActivityController<PackOutputList> controller = Robolectric.buildActivity(PackOutputList.class,
                new Intent().putExtra("com.valsatia.fruittracker.PACK", 512)).setup();
        PackOutputList list = controller.get();
        // Two items: the product row and its one pallet, P-0151.
        waitFor("the outputs", () -> list.getItemList().size() == 2);
        ListView lv = list.getListView();
        assertEquals("Gala 40lb\n1 pallet\nNew pallet\nPallet P-0151\n40 units\nOptions", texts(lv));

        // The product's menu: two new pallets, through the pallet form.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.PO_new_pallet).performClick();
        TestSupport.clickPopupItem("x2 pallets");
        EditPalletForm form = openForm(shadowOf(list).getNextStartedActivity());
        assertEquals("New Pallet", form.getSupportActionBar().getTitle());
        // The units field starts at the product's 40.
        assertEquals("40", ((EditText) form.findViewById(R.id.PF_units_in_pallet)).getText().toString());
        form.findViewById(R.id.PF_SaveContinueButton).performClick();
        waitFor("the new pallets", form::isFinishing);
        List<JsonObject> pallets = server.filter("pallets", "event_id", "512");
        // One existing pallet plus the two new ones makes 3. Index 2 is the last one created.
        assertEquals(3, pallets.size());
        assertEquals("40", StubServer.str(pallets.get(2), "units"));
        assertEquals("L-1012", StubServer.str(pallets.get(2), "pack_lot"));

        // Back on the list, a pallet row opens the form on that pallet.
        controller.pause().stop().restart().start().resume();
        waitFor("the reloaded outputs", () -> list.getItemList().size() == 4);
        assertEquals("3 pallets", list.getItemList().get(0).getSubtitle());
        // Position 1 is the first pallet row under the product. The notes assertion shows it is
        // pallet 151.
        lv.performItemClick(null, 1, 1);
        form = openForm(shadowOf(list).getNextStartedActivity());
        assertEquals("Edit Pallet", form.getSupportActionBar().getTitle());
        ((EditText) form.findViewById(R.id.PF_notes)).setText("Top tier bruised");
        form.findViewById(R.id.PF_SaveContinueButton).performClick();
        waitFor("the saved pallet", form::isFinishing);
        assertEquals("Top tier bruised", StubServer.str(server.find("pallets", "pallet_id", "151"), "notes"));
    }

    /**
     * Fails if the intent targets any screen other than `EditPalletForm`. The wait treats the form
     * as loaded once the latest dialog has closed.
     */
    static EditPalletForm openForm(Intent intent) {
        assertEquals(EditPalletForm.class.getName(), intent.getComponent().getClassName());
        EditPalletForm form = Robolectric.buildActivity(EditPalletForm.class, intent).setup().get();
        waitFor("the pallet form", () -> !ShadowDialog.getLatestDialog().isShowing());
        return form;
    }
}
