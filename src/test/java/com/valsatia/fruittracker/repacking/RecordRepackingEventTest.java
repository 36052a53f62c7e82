/*
 * Tests the repacking-event wizard, which has a details page, an input-pallets page and an
 * output-pallets page. The open helper starts it with an event id and waits until the third page's
 * view exists. The first test fills the details, adds inputs by scan and through PalletSelector,
 * and removes one by a swipe. It creates outputs with CreatePalletForm, edits one and deletes
 * another, then saves and reopens to check that everything came back. Child screens are built by
 * the test from the intents the wizard starts, and their results are returned through
 * returnResult. Other tests cover refused tags and a server that refuses a delete and the save.
 */
package com.valsatia.fruittracker.repacking;

import static com.valsatia.fruittracker.TestSupport.select;
import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.pack.EditPalletForm;
import com.valsatia.fruittracker.palletmanagement.CreatePalletForm;
import com.valsatia.fruittracker.shipping.PalletSelector;
import com.valsatia.fruittracker.utils.FTNumberStepper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecordRepackingEventTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @Test
    public void recordsDetailsInputAndOutputPalletsAndReopensWithThem() {
        // Pages are read by index: 0 details, 1 inputs, 2 outputs.
        RecordRepackingEvent wizard = open("9110");
        RepackingDetails details = (RepackingDetails) wizard.getPage(0);
        select((Spinner) details.getView().findViewById(R.id.repack_reason), "Re-grade");
        select(details.location, "Cold Store 2");
        ((EditText) details.getView().findViewById(R.id.comments)).setText("Bruised lids");

        // Inputs: one scanned QR code, one chosen in the PalletSelector, one removed by a swipe.
        RepackingInputPallets inputs = (RepackingInputPallets) wizard.getPage(1);
        // A scanned input sets pallet 851's repack_event_id to the event on the server.
        TestSupport.scan(inputs, "PL-0851");
        waitFor("the scanned input", () -> "9110".equals(StubServer.str(pallet("851"), "repack_event_id")));
        inputs.getView().findViewById(R.id.selectFromList).performClick();
        // peekNextStartedActivity leaves the intent queued; returnResult later consumes it with
        // getNextStartedActivity.
        PalletSelector selector = Robolectric.buildActivity(PalletSelector.class, shadowOf(wizard).peekNextStartedActivity()).setup().get();
        ListView available = (ListView) selector.findViewById(R.id.palletListView);
        // performItemClick needs both the row view and its adapter position, so both are looked up
        // by tag.
        available.performItemClick(rowWith(available, "P-0852"), indexOf(available, "P-0852"), 0);
        shadowOf(selector).clickMenuItem(R.id.save);
        returnResult(wizard, selector);
        waitFor("the selected input", () -> "9110".equals(StubServer.str(pallet("852"), "repack_event_id")));
        ListView inputList = (ListView) inputs.getView().findViewById(R.id.palletList);
        waitFor("both inputs listed", () -> texts(inputs.getView()).contains("Input Pallets (2)"));
        // Un-repacking clears the pallet's repack_event_id and puts its status back to In Storage.
        TestSupport.swipeAndTap(inputList, rowWith(inputList, "P-0851"), "Un-repack");
        waitFor("the un-repack", () -> !pallet("851").has("repack_event_id"));
        assertEquals("In Storage", StubServer.str(pallet("851"), "status"));

        // Outputs: one created with CreatePalletForm, edited with EditPalletForm, then a second deleted by a swipe.
        RepackingOutputPallets outputs = (RepackingOutputPallets) wizard.getPage(2);
        // The add button opens CreatePalletForm with the event id as EXTRA_EVENT_ID, which is
        // checked next.
        outputs.getView().findViewById(R.id.addPalletsButton).performClick();
        Intent create = shadowOf(wizard).peekNextStartedActivity();
        assertEquals("9110", create.getStringExtra("EXTRA_EVENT_ID"));
        CreatePalletForm form = Robolectric.buildActivity(CreatePalletForm.class, create).setup().get();
        waitFor("the pallet form", () -> ((Spinner) form.findViewById(R.id.product)).getCount() > 1);
        select((Spinner) form.findViewById(R.id.product), "Honeycrisp 20lb");
        ((FTNumberStepper) form.findViewById(R.id.numberOfPallets)).setNumber(2);
        ((FTNumberStepper) form.findViewById(R.id.unitsPerPallet)).setNumber(30);
        form.findViewById(R.id.save).performClick();
        waitFor("the new pallets", form::isFinishing);
        returnResult(wizard, form);
        ListView outputList = (ListView) outputs.getView().findViewById(R.id.outputPalletList);
        waitFor("the outputs listed", () -> outputList.getAdapter().getCount() == 2);
        assertEquals(2, server.filter("pallets", "event_id", "9110").size());
        // The first new pallet's location_id is checked against 2.
        assertEquals("2", StubServer.str(server.filter("pallets", "event_id", "9110").get(0), "location_id"));

        String first = StubServer.str(server.filter("pallets", "event_id", "9110").get(0), "pallet_tag");
        // Tapping an output row opens EditPalletForm for that pallet.
        outputList.performItemClick(rowWith(outputList, first), indexOf(outputList, first), 0);
        EditPalletForm edit = Robolectric.buildActivity(EditPalletForm.class, shadowOf(wizard).peekNextStartedActivity()).setup().get();
        // A filled units field shows the pallet has loaded, so the notes typed next are not
        // overwritten.
        waitFor("the pallet", () -> ((EditText) edit.findViewById(R.id.PF_units_in_pallet)).getText().length() > 0);
        ((EditText) edit.findViewById(R.id.PF_notes)).setText("Relabelled");
        edit.findViewById(R.id.PF_SaveContinueButton).performClick();
        waitFor("the edit", edit::isFinishing);
        assertEquals("Relabelled", StubServer.str(server.filter("pallets", "event_id", "9110").get(0), "notes"));
        returnResult(wizard, edit);

        String second = StubServer.str(server.filter("pallets", "event_id", "9110").get(1), "pallet_tag");
        // Returning the edit's result reloads the outputs, and swiping waits until that reload's
        // dialog has closed.
        waitFor("the outputs reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        TestSupport.swipeAndTap(outputList, rowWith(outputList, second), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed delete leaves one output in the list and removes the pallet row from the
        // server.
        waitFor("the deletion", () -> outputList.getAdapter().getCount() == 1);
        assertNull(server.find("pallets", "pallet_tag", second));

        // Save from the last page, then reopen.
        wizard.changePage(2);
        wizard.findViewById(R.id.right).performClick();
        waitFor("the save", wizard::isFinishing);
        assertEquals("Repacking event saved successfully", ShadowToast.getTextOfLatestToast());
        // Reopening the same event reads everything back from the server: details, the remaining
        // input and the first output.
        RecordRepackingEvent reopened = open("9110");
        String shown = texts(reopened.getPage(0).getView());
        assertTrue(shown, shown.contains("Re-grade") && shown.contains("Cold Store 2") && shown.contains("Bruised lids"));
        assertTrue(texts(reopened.getPage(1).getView()), texts(reopened.getPage(1).getView()).contains("P-0852"));
        assertTrue(texts(reopened.getPage(2).getView()), texts(reopened.getPage(2).getView()).contains(first));
    }

    @Test
    public void refusesUnknownUnavailableAndRepeatedPalletTags() {
        RepackingInputPallets inputs = (RepackingInputPallets) open("9110").getPage(1);
        // Each code is refused with the same toast; resetting toasts before every scan ties the
        // asserted toast to that code, which is also the assertion message.
        for (String code : new String[]{"PL-0999", "PL-0856", "PL-0854", "PL-0871"}) {
            ShadowToast.reset();
            TestSupport.scan(inputs, code);
            assertEquals(code, "Unknown or unavailable pallet tag", ShadowToast.getTextOfLatestToast());
        }
        TestSupport.scan(inputs, "PL-0851");
        // A repeated scan of the same tag adds it only once, giving one listed input and one
        // server row.
        TestSupport.scan(inputs, "PL-0851");
        waitFor("the input", () -> "9110".equals(StubServer.str(pallet("851"), "repack_event_id")));
        assertTrue(texts(inputs.getView()), texts(inputs.getView()).contains("Input Pallets (1)"));
        assertEquals(1, server.filter("pallets", "repack_event_id", "9110").size());
    }

    @Test
    public void keepsTheWizardOpenWhenTheServerRefusesADeleteOrTheSave() {
        RecordRepackingEvent wizard = open("9111");
        // With the event gone from the server, both the pallet delete and the save are refused.
        server.remove("repacking_events", "event_id", "9111");  // deleted on another device meanwhile
        ListView outputList = (ListView) wizard.getPage(2).getView().findViewById(R.id.outputPalletList);
        TestSupport.swipeAndTap(outputList, rowWith(outputList, "P-0872"), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> TestSupport.latestDialogText().startsWith("Error deleting pallet"));
        // The refused delete keeps the row listed and the pallet's event_id unchanged.
        assertTrue(texts(outputList), texts(outputList).contains("P-0872"));
        assertEquals("9111", StubServer.str(pallet("872"), "event_id"));

        // The error dialog is dismissed so the save's dialog becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        wizard.changePage(2);
        wizard.findViewById(R.id.right).performClick();
        waitFor("the refused save", () -> TestSupport.latestDialogText().startsWith("Error\nError saving repacking event."));
        // The refused save leaves the wizard open.
        assertFalse(wizard.isFinishing());
    }

    private RecordRepackingEvent open(String eventId) {
        Intent intent = new Intent().putExtra("com.valsatia.fruittracker.REPACK", eventId);
        RecordRepackingEvent wizard = Robolectric.buildActivity(RecordRepackingEvent.class, intent).setup().get();
        // The pages are created after setup, so the helper waits for the last page and its view
        // before returning.
        waitFor("the wizard's pages", () -> wizard.getPage(2) != null && wizard.getPage(2).getView() != null);
        return wizard;
    }

    private JsonObject pallet(String id) {
        return server.find("pallets", "pallet_id", id);
    }

    /** Hands what the finished screen returned to the wizard, as the system does. */
    private static void returnResult(Activity wizard, Activity finished) {
        // Consuming the next started intent pairs this result with the screen most recently opened
        // by the wizard.
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivity(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The row of the pallet tagged tag, scrolled into view. */
    private static View rowWith(ListView list, String tag) {
        waitFor(tag + " listed", () -> indexOf(list, tag) >= 0);
        int position = indexOf(list, tag);
        // setSelection scrolls the row into view; ListView children are only the visible rows, so
        // the child index is the position minus the first visible position.
        list.setSelection(position);
        waitFor(tag + " shown", () -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int indexOf(ListView list, String tag) {
        // An item matches when its string form contains the JSON pair "pallet_tag":"<tag>"; for
        // example P-0852 matches "pallet_tag":"P-0852". The first match wins, and -1 means no row
        // has that tag.
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains("\"pallet_tag\":\"" + tag + "\"")) return i;
        }
        return -1;
    }
}
