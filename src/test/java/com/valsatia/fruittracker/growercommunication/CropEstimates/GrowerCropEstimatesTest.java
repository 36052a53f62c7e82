/*
 * Tests the grower crop estimates list together with the RecordCropEstimate form. A new estimate
 * is added from the menu, with the variety spinner following the chosen crop, and saved to the
 * StubServer. The list is then refreshed, the row is opened for edit and saved again, and the day
 * is switched to the previous one. The open helper waits until the form's crop spinner has loaded
 * before any selection is made.
 */
package com.valsatia.fruittracker.growercommunication.CropEstimates;

import static com.valsatia.fruittracker.TestSupport.select;
import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FTDateSwitcherWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GrowerCropEstimatesTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @Test
    public void addsAndEditsTheEstimatesOfADay() {
        GrowerCropEstimates list = Robolectric.setupActivity(GrowerCropEstimates.class);
        // A new day with no rows shows the empty message.
        waitFor("the empty day", () -> texts(list.findViewById(R.id.noResultsView)).contains("No crop estimates for this day"));

        shadowOf(list).clickMenuItem(R.id.add_crop_estimate);
        RecordCropEstimate record = open(shadowOf(list).getNextStartedActivity());
        select(spinner(record, R.id.crop), "Pear");
        // Variety options depend on the chosen crop; position 0 is always the "Please choose…"
        // prompt.
        assertEquals("[Please choose…, Bartlett]", options(spinner(record, R.id.variety)));
        select(spinner(record, R.id.crop), "Apple");
        assertEquals("[Please choose…, Gala, Honeycrisp]", options(spinner(record, R.id.variety)));
        select(spinner(record, R.id.variety), "Gala");
        ((EditText) record.findViewById(R.id.weight)).setText("1200");
        select(spinner(record, R.id.weightUnit), "kg");
        record.findViewById(R.id.saveButton).performClick();
        // The form finishes itself once the save succeeds.
        waitFor("the new estimate", record::isFinishing);
        JsonObject saved = server.find("grower_crop_estimates", "crop_type_id", "1");
        assertEquals("1", StubServer.str(saved, "variety_id"));
        // The form sends ids rather than labels: 1 for Gala and 41 for kg.
        assertEquals("41", StubServer.str(saved, "weight_unit_id"));

        shadowOf(list).clickMenuItem(R.id.refresh);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The new row appears only after the list is refreshed and fetches the day again.
        waitFor("the estimate listed", () -> texts(rows).contains("Gala Apple\n1200 kg"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The edit intent carries the estimate's id as a string extra, GROWER_CROP_ESTIMATE.
        assertEquals(StubServer.str(saved, "grower_crop_estimate_id"), edit.getStringExtra("GROWER_CROP_ESTIMATE"));
        record = open(edit);
        assertEquals("Gala", String.valueOf(spinner(record, R.id.variety).getSelectedItem()));
        EditText weight = (EditText) record.findViewById(R.id.weight);
        assertEquals("1200", weight.getText().toString());
        weight.setText("1500");
        record.findViewById(R.id.saveButton).performClick();
        // Polls the same row found earlier, so the edit must update that row rather than add a new
        // one; the next line checks the count stays 1.
        waitFor("the edit", () -> "1500".equals(StubServer.str(saved, "weight")));
        assertEquals(1, server.table("grower_crop_estimates").size());

        ((FTDateSwitcherWidget) list.findViewById(R.id.daySwitcher)).yesterday();
        // The previous day has no estimates, so the empty view is shown again.
        waitFor("the day before", () -> list.findViewById(R.id.noResultsView).isShown());
    }

    private static RecordCropEstimate open(Intent intent) {
        RecordCropEstimate record = Robolectric.buildActivity(RecordCropEstimate.class, intent).setup().get();
        // More than one entry means the crops have loaded in addition to the prompt.
        waitFor("the estimate form", () -> spinner(record, R.id.crop).getCount() > 1);
        return record;
    }

    private static Spinner spinner(RecordCropEstimate record, int id) {
        return (Spinner) record.findViewById(id);
    }

    private static String options(Spinner spinner) {
        StringBuilder sb = new StringBuilder("[");
        // Joins every spinner item as "[a, b]".
        for (int i = 0; i < spinner.getCount(); i++) sb.append(i > 0 ? ", " : "").append(spinner.getItemAtPosition(i));
        return sb.append(']').toString();
    }
}
