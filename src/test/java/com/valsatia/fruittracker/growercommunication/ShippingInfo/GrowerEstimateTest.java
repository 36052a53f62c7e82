/*
 * Tests the shipping info screen. With no stored info the button reads Save; after a save the
 * screen reloads, shows Update and a new title, and later saves update the same server row. setUp
 * builds a new screen and StubServer for each test.
 */
package com.valsatia.fruittracker.growercommunication.ShippingInfo;

import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GrowerEstimateTest {
    private StubServer server;
    private GrowerEstimate screen;
    private Button save;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        screen = Robolectric.setupActivity(GrowerEstimate.class);
        save = (Button) screen.findViewById(R.id.saveButton);
    }

    @Test
    public void savesTheShippingInfoThenUpdatesIt() {
        // Save shows only once the first load finds no shipping info.
        waitFor("no shipping info yet", () -> "Save".contentEquals(save.getText()));
        field(R.id.pickupInfo).setText("Dock 2 after 3pm");
        field(R.id.deliveryInfo).setText("Deliver to Yakima");
        save.performClick();
        // The label becomes Update once the saved row is loaded back into the form.
        waitFor("the saved info reloaded", () -> "Update".contentEquals(save.getText()));
        assertEquals("Edit Shipping Info", screen.getSupportActionBar().getTitle());
        assertEquals("Dock 2 after 3pm", field(R.id.pickupInfo).getText().toString());
        assertEquals("Deliver to Yakima", StubServer.str(server.table("grower_estimates").get(0).getAsJsonObject(), "delivery_info"));

        field(R.id.notes).setText("Two trucks");
        save.performClick();
        // The update reaches the server first; the form then reloads it on the next line.
        waitFor("the update", () -> "Two trucks".equals(StubServer.str(server.table("grower_estimates").get(0).getAsJsonObject(), "notes")));
        waitFor("the updated info reloaded", () -> "Two trucks".equals(field(R.id.notes).getText().toString()));
        // Saving twice still leaves a single row.
        assertEquals(1, server.table("grower_estimates").size());
    }

    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }
}
