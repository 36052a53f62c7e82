/*
 * Drives the address form under Robolectric against the stub server that TestSupport.setUp
 * returns. It waits for the countries to load, picks Canada so the region spinner refills, picks a
 * region, fills in street and city, and saves from the menu. It then checks both the row the
 * server stored and the two ids the screen hands back in its result intent.
 */
package com.valsatia.fruittracker.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    @Test
    public void choosingACountryFiltersRegionsAndSavingReturnsBothIds() {
        StubServer server = TestSupport.setUp();
        AddressActivity screen = Robolectric.buildActivity(AddressActivity.class).setup().get();
        Spinner country = (Spinner) screen.findViewById(R.id.country);
        Spinner region = (Spinner) screen.findViewById(R.id.region);
        // The prompt is item 0, as the next assertion shows, so a count above 1 means the
        // countries have arrived.
        TestSupport.waitFor("the countries", () -> country.getCount() > 1);
        assertEquals("Please choose\u2026, Canada, United States", labels(country));

        // Position 0 is the prompt, so position 1 is Canada.
        country.setSelection(1);
        TestSupport.waitFor("the regions of Canada", () -> labels(region).equals("Please choose\u2026, British Columbia, Ontario"));
        // Position 2 of the refilled list is Ontario, which the server stores below as region_id
        // 21.
        region.setSelection(2);
        ((EditText) screen.findViewById(R.id.line1)).setText("7 Bay Street");
        ((EditText) screen.findViewById(R.id.city)).setText("Toronto");
        shadowOf(screen).clickMenuItem(R.id.save);
        TestSupport.waitFor("the save", screen::isFinishing);

        JsonObject saved = server.find("addresses", "addr_1", "7 Bay Street");
        // One joined string checks four fields at once: city, region_id 21 (Ontario), country_id 2
        // (Canada) and org_id 1.
        assertEquals("Toronto 21 2 1", StubServer.str(saved, "city") + " " + StubServer.str(saved, "region_id") + " "
                + StubServer.str(saved, "country_id") + " " + StubServer.str(saved, "org_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(StubServer.str(saved, "address_id"), result.getStringExtra(Utils.EXTRA_ADDRESS_ID));
        assertEquals(StubServer.str(saved, "public_address_id"), result.getStringExtra(Utils.EXTRA_PUBLIC_ADDRESS_ID));
    }

    /**
     * Joins every entry, including the prompt at position 0, with ", " between items and none
     * before the first; three items a, b, c give "a, b, c".
     */
    private static String labels(Spinner spinner) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            sb.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
        }
        return sb.toString();
    }
}
