/*
 * Tests `CreatePalletForm`, which makes a batch of pallets for one event from a product, a pallet
 * count, units per pallet and a lot. The form loads its product list asynchronously, so both tests
 * wait for the spinner to hold 4 entries before touching it. One test saves 3 pallets and checks
 * the result code, the toast and each stored row. The other shows the form's required-field
 * checks, one at a time and in a fixed order, with nothing stored.
 */
package com.valsatia.fruittracker.palletmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FTNumberStepper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreatePalletFormTest {

    @Test
    public void createsPalletsForAnEvent() {
        StubServer server = TestSupport.setUp();
        CreatePalletForm form = Robolectric.buildActivity(CreatePalletForm.class, new Intent()
                .putExtra("EXTRA_EVENT_ID", "9111").putExtra("EXTRA_LOCATION_ID", "1")).setup().get();
        Spinner product = (Spinner) form.findViewById(R.id.product);
        TestSupport.waitFor("the products", () -> product.getCount() == 4);

        // Spinner position 2 is the product stored as `product_id` 1, as the assertion below
        // shows.
        product.setSelection(2);
        ((FTNumberStepper) form.findViewById(R.id.numberOfPallets)).getEditText().setText("3");
        ((FTNumberStepper) form.findViewById(R.id.unitsPerPallet)).getEditText().setText("40");
        ((EditText) form.findViewById(R.id.lotNumber)).setText("L-77");
        form.findViewById(R.id.save).performClick();
        TestSupport.waitFor("the pallets saved", form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Pallet saved", TestSupport.latestToast());
        // The lot L-77 identifies only this batch, so the filter finds the 3 new pallets.
        List<JsonObject> pallets = server.filter("pallets", "pack_lot", "L-77");
        assertEquals(3, pallets.size());
        for (JsonObject p : pallets) {
            // Every pallet carries the event 9111, product 1, 40 units and location 1, checked as
            // one joined string.
            assertEquals("9111 1 40 1", StubServer.str(p, "event_id") + " " + StubServer.str(p, "product_id") + " "
                    + StubServer.str(p, "units") + " " + StubServer.str(p, "location_id"));
        }
    }

    @Test
    public void refusesAFormWithoutProductOrCounts() {
        StubServer server = TestSupport.setUp();
        // No location extra is given, so the form's checks run without one.
        CreatePalletForm form = Robolectric.buildActivity(CreatePalletForm.class, new Intent().putExtra("EXTRA_EVENT_ID", "9111")).setup().get();
        Spinner product = (Spinner) form.findViewById(R.id.product);
        TestSupport.waitFor("the products", () -> product.getCount() == 4);
        // The pallet count before any save, to show below that no pallet was stored.
        int pallets = server.table("pallets").size();

        form.findViewById(R.id.save).performClick();
        // The check runs at tap time, with no wait. The product is checked first, then the number
        // of pallets, then the units per pallet; each message appears only once the fields before
        // it are filled.
        assertEquals("Missing required field\nPlease select a product\nOK", TestSupport.latestDialogText());
        product.setSelection(2);
        form.findViewById(R.id.save).performClick();
        assertEquals("Missing required field\nPlease enter Number of Pallets\nOK", TestSupport.latestDialogText());
        ((FTNumberStepper) form.findViewById(R.id.numberOfPallets)).getEditText().setText("2");
        form.findViewById(R.id.save).performClick();
        assertEquals("Missing required field\nPlease enter Units Per Pallet\nOK", TestSupport.latestDialogText());
        assertEquals(pallets, server.table("pallets").size());
    }
}
