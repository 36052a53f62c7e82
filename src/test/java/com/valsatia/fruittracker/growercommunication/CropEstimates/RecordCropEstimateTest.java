/*
 * Tests the form's checks and side effects. A save needs a crop, and a weight needs a unit, and
 * neither failure reaches the server. The storage line follows the chosen crop. The variety may be
 * left empty, and the chosen weight unit is preselected in the next form opened.
 */
package com.valsatia.fruittracker.growercommunication.CropEstimates;

import static com.valsatia.fruittracker.TestSupport.select;
import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecordCropEstimateTest {

    @Test
    public void needsACropAndAUnitForAWeightShowsStorageAndRemembersTheUnit() {
        StubServer server = TestSupport.setUp();
        RecordCropEstimate record = open();
        // Saving an untouched form shows the no-crop dialog.
        record.findViewById(R.id.saveButton).performClick();
        assertTrue(latestDialogText(), latestDialogText().startsWith("No crop selected\nPlease select a crop"));
        // Dismissing the dialog lets the next latestDialogText read the next dialog.
        ShadowDialog.getLatestDialog().dismiss();

        TextView storage = (TextView) record.findViewById(R.id.storageSuggestion);
        select(spinner(record, R.id.crop), "Pear");
        waitFor("the Pear in storage", () -> storage.getText().toString().equals("Could not find any Pear in storage."));
        select(spinner(record, R.id.crop), "Apple");
        // The storage text is read again for each crop chosen.
        waitFor("the Apple in storage", () -> storage.getText().toString().equals("~12 Bins(s) of Apple currently in storage."));
        ((EditText) record.findViewById(R.id.weight)).setText("900");
        record.findViewById(R.id.saveButton).performClick();
        assertTrue(latestDialogText(), latestDialogText().startsWith("Missing weight unit\nPlease select a weight unit"));
        // The missing-unit refusal leaves the server table empty.
        assertEquals(0, server.table("grower_crop_estimates").size());
        ShadowDialog.getLatestDialog().dismiss();

        select(spinner(record, R.id.weightUnit), "lb");
        record.findViewById(R.id.saveButton).performClick();
        waitFor("the save", record::isFinishing);
        // With no variety chosen, variety_id is saved as an empty string.
        assertEquals("", StubServer.str(server.table("grower_crop_estimates").get(0).getAsJsonObject(), "variety_id"));
        // A fresh form starts with lb, the unit used in the last save.
        assertEquals("lb", String.valueOf(spinner(open(), R.id.weightUnit).getSelectedItem()));
    }

    private static Spinner spinner(RecordCropEstimate record, int id) {
        return (Spinner) record.findViewById(id);
    }

    private static RecordCropEstimate open() {
        RecordCropEstimate record = Robolectric.setupActivity(RecordCropEstimate.class);
        waitFor("the estimate form", () -> spinner(record, R.id.crop).getCount() > 1);
        return record;
    }
}
