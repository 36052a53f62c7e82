package com.valsatia.fruittracker.palletmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FTNumberStepper;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PalletActionScreenTest {

    private static String units(StubServer server, String palletId) {
        return StubServer.str(server.find("pallets", "pallet_id", palletId), "units");
    }

    /** Starts what the hub started, for its result, and hands that result back to the hub. */
    private static <T extends Activity> T open(PalletActionScreen hub, Class<T> screen) {
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void splitsMastersOffToANewPalletThenMergesAnotherIn() {
        StubServer server = TestSupport.setUp();
        PalletActionScreen hub = Robolectric.buildActivity(PalletActionScreen.class,
                new Intent().putExtra(Utils.EXTRA_PALLET, "301")).setup().get();
        TextView units = (TextView) hub.findViewById(R.id.units);
        TestSupport.waitFor("pallet 301", () -> units.getText().toString().equals("4 units"));

        hub.findViewById(R.id.splitButton).performClick();
        Intent splitIntent = shadowOf(hub).peekNextStartedActivity();
        SplitPallet split = open(hub, SplitPallet.class);
        TextView selected = (TextView) split.findViewById(R.id.numberSelectedLabel);
        TestSupport.waitFor("the masters and pallet types", () -> selected.getText().toString().equals("0/4 Selected")
                && TestSupport.texts(split.findViewById(R.id.palletType)).equals("CHEP"));
        ((FTNumberStepper) split.findViewById(R.id.numberOfMasters)).getEditText().setText("2");
        assertEquals("2/4 Selected", selected.getText().toString());
        split.findViewById(R.id.splitButton).performClick();
        TestSupport.waitFor("the split", split::isFinishing);
        String newPallet = shadowOf(split).getResultIntent().getStringExtra(Utils.EXTRA_PALLET);
        assertEquals("2", units(server, "301"));
        assertEquals("2", units(server, newPallet));
        assertEquals(2, server.filter("masters", "pallet_id", newPallet).size());
        assertEquals(newPallet, shadowOf(split).getNextStartedActivity().getStringExtra(Utils.EXTRA_PALLET));
        shadowOf(hub).receiveResult(splitIntent, Activity.RESULT_OK, shadowOf(split).getResultIntent());
        TestSupport.waitFor("pallet 301 reloaded", () -> units.getText().toString().equals("2 units"));

        hub.findViewById(R.id.mergeButton).performClick();
        Intent mergeIntent = shadowOf(hub).peekNextStartedActivity();
        MergePallet merge = open(hub, MergePallet.class);
        ((EditText) merge.findViewById(R.id.manualTagInput)).setText("P-0302");
        merge.findViewById(R.id.searchButton).performClick();
        TestSupport.waitFor("P-0302 chosen", () -> TestSupport.texts(merge.findViewById(R.id.numberSelectedLabel)).equals("1 Selected"));
        merge.findViewById(R.id.mergeButton).performClick();
        TestSupport.waitFor("the merge", merge::isFinishing);
        JsonObject merged = server.find("pallets", "pallet_id", "302");
        assertEquals("0 Merged", StubServer.str(merged, "units") + " " + StubServer.str(merged, "status"));
        assertEquals("4", units(server, "301"));
        assertEquals(6, server.filter("masters", "pallet_id", "301").size() + server.filter("masters", "pallet_id", newPallet).size());
        shadowOf(hub).receiveResult(mergeIntent, Activity.RESULT_OK, null);
        TestSupport.waitFor("pallet 301 reloaded", () -> units.getText().toString().equals("4 units"));
    }
}
