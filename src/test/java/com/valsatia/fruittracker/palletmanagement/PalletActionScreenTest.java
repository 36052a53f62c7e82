/*
 * Tests the pallet hub screen for pallet 301 and the split and merge screens it starts. The hub
 * starts child screens, which are built from its next started intent by `open`. Results are handed
 * back by hand with `receiveResult`, and the hub reloads and shows the new unit count. The split
 * and merge helpers wait until the child screen has loaded its data before returning. Stored
 * units, statuses and masters are read back from the stub server.
 */
package com.valsatia.fruittracker.palletmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FTNumberStepper;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1000dp") // a tablet: the lists under the camera view get room
public class PalletActionScreenTest {
    private StubServer server;
    private PalletActionScreen hub;
    private TextView units;

    /** The hub of pallet 301 (4 units), loaded. */
    @Before
    public void setUp() {
        server = TestSupport.setUp();
        hub = Robolectric.buildActivity(PalletActionScreen.class, new Intent().putExtra(Utils.EXTRA_PALLET, "301")).setup().get();
        units = (TextView) hub.findViewById(R.id.units);
        TestSupport.waitFor("pallet 301", () -> units.getText().toString().equals("4 units"));
    }

    /**
     * Reads a pallet's stored `units` field from the server, not from the screen.
     */
    private String units(String palletId) {
        return StubServer.str(server.find("pallets", "pallet_id", palletId), "units");
    }

    /** Runs the screen the hub started. */
    private <T extends Activity> T open(Class<T> screen) {
        // Takes the intent the hub started, checks it targets the expected screen, and runs that
        // screen with it.
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Taps Split; returns the split screen once pallet 301's masters and the pallet types are in. */
    private SplitPallet split() {
        hub.findViewById(R.id.splitButton).performClick();
        SplitPallet split = open(SplitPallet.class);
        // "0/4 Selected" means the 4 masters loaded with none chosen. The CHEP pallet type means
        // the type list has loaded too.
        TestSupport.waitFor("the masters and pallet types", () -> selected(split).equals("0/4 Selected")
                && TestSupport.texts(split.findViewById(R.id.palletType)).equals("CHEP"));
        return split;
    }

    private static String selected(Activity screen) {
        return TestSupport.texts(screen.findViewById(R.id.numberSelectedLabel));
    }

    /**
     * Enters the master count, then taps the split screen's own split button, not the hub's.
     */
    private static void choose(SplitPallet split, int masters) {
        ((FTNumberStepper) split.findViewById(R.id.numberOfMasters)).getEditText().setText(String.valueOf(masters));
        split.findViewById(R.id.splitButton).performClick();
    }

    /** Taps Merge; returns the merge screen after the pallet with that tag is looked up in it. */
    private MergePallet merge(String palletTag) {
        hub.findViewById(R.id.mergeButton).performClick();
        MergePallet merge = open(MergePallet.class);
        ((EditText) merge.findViewById(R.id.manualTagInput)).setText(palletTag);
        merge.findViewById(R.id.searchButton).performClick();
        // The merge screen lists a looked-up pallet with a "Pallet tag:" line. The wait ends when
        // that line appears.
        TestSupport.waitFor(palletTag + " looked up", () -> TestSupport.texts(merge.findViewById(R.id.pallets)).contains("Pallet tag: " + palletTag));
        return merge;
    }

    @Test
    public void splitsMastersOffToANewPalletThenMergesAnotherIn() {
        SplitPallet split = split();
        choose(split, 2);
        TestSupport.waitFor("the split", split::isFinishing);
        // The split screen returns the new pallet's id in its result.
        String newPallet = shadowOf(split).getResultIntent().getStringExtra(Utils.EXTRA_PALLET);
        // 4 units, with 2 split off, leaves 2 on each pallet.
        assertEquals("2 2", units("301") + " " + units(newPallet));
        assertEquals(2, server.filter("masters", "pallet_id", newPallet).size());
        // After the split, the split screen also opens the new pallet.
        assertEquals(newPallet, shadowOf(split).getNextStartedActivity().getStringExtra(Utils.EXTRA_PALLET));
        // The hub is given the split result, as the system would, and must reload to show 2 units.
        shadowOf(hub).receiveResult(new Intent(hub, SplitPallet.class), Activity.RESULT_OK, shadowOf(split).getResultIntent());
        TestSupport.waitFor("pallet 301 reloaded", () -> units.getText().toString().equals("2 units"));

        MergePallet merge = merge("P-0302");
        // The found pallet is selected automatically.
        assertEquals("1 Selected", selected(merge));
        merge.findViewById(R.id.mergeButton).performClick();
        TestSupport.waitFor("the merge", merge::isFinishing);
        JsonObject merged = server.find("pallets", "pallet_id", "302");
        // Pallet 302 is emptied and marked Merged. Its 2 units join the 2 left on 301 to make 4,
        // with 4 masters.
        assertEquals("0 Merged", StubServer.str(merged, "units") + " " + StubServer.str(merged, "status"));
        assertEquals("4", units("301"));
        assertEquals(4, server.filter("masters", "pallet_id", "301").size());
        // The merge result carries no data, and the hub still reloads.
        shadowOf(hub).receiveResult(new Intent(hub, MergePallet.class), Activity.RESULT_OK, null);
        TestSupport.waitFor("pallet 301 reloaded", () -> units.getText().toString().equals("4 units"));
    }

    @Test
    public void splitAsksBeforeEmptyingAPalletAndMergeRefusesThePalletItself() {
        SplitPallet split = split();
        // Tapping split with no master count shows a refusal, and nothing is split.
        split.findViewById(R.id.splitButton).performClick();
        assertEquals("Unable to split pallet\nPlease select at least one master to split\nOK", TestSupport.latestDialogText());
        // Choosing all 4 masters would empty the pallet, so a warning asks first. Confirming it
        // goes ahead and leaves pallet 301 with 0 units.
        choose(split, 4);
        assertEquals("Warning", TestSupport.latestDialogText().split("\n")[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the split", split::isFinishing);
        assertEquals("0", units("301"));

        MergePallet merge = merge("P-0301");
        // The part before the first bullet is the tag line and the message. The pallet's own tag
        // is shown but cannot be selected.
        assertEquals("Pallet tag: P-0301\nCannot merge a pallet with itself", TestSupport.texts(merge.findViewById(R.id.pallets)).split("\n•")[0]);
        assertEquals("0 Selected", selected(merge));
        merge.findViewById(R.id.mergeButton).performClick();
        assertEquals("Unable to merge pallet\nPlease select at least one pallet to merge into pallet P-0301\nOK", TestSupport.latestDialogText());
    }
}
