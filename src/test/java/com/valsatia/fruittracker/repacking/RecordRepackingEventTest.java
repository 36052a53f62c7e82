package com.valsatia.fruittracker.repacking;

import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

import com.google.gson.JsonObject;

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
        RecordRepackingEvent wizard = open("9110");
        RepackingDetails details = (RepackingDetails) wizard.getPage(0);
        choose((Spinner) details.getView().findViewById(R.id.repack_reason), "Re-grade");
        choose(details.location, "Cold Store 2");
        ((EditText) details.getView().findViewById(R.id.comments)).setText("Bruised lids");

        // Inputs: one scanned QR code, one chosen in the PalletSelector, one removed by a swipe.
        RepackingInputPallets inputs = (RepackingInputPallets) wizard.getPage(1);
        inputs.onBarcodeScanned("PL-0851", true);
        waitFor("the scanned input", () -> "9110".equals(StubServer.str(pallet("851"), "repack_event_id")));
        inputs.getView().findViewById(R.id.selectFromList).performClick();
        PalletSelector selector = Robolectric.buildActivity(PalletSelector.class, shadowOf(wizard).peekNextStartedActivity()).setup().get();
        ListView available = (ListView) selector.findViewById(R.id.palletListView);
        available.performItemClick(rowWith(available, "P-0852"), indexOf(available, "P-0852"), 0);
        shadowOf(selector).clickMenuItem(R.id.save);
        returnResult(wizard, selector);
        waitFor("the selected input", () -> "9110".equals(StubServer.str(pallet("852"), "repack_event_id")));
        ListView inputList = (ListView) inputs.getView().findViewById(R.id.palletList);
        waitFor("both inputs listed", () -> texts(inputs.getView()).contains("Input Pallets (2)"));
        swipeAndTap(inputList, "P-0851", "Un-repack");
        waitFor("the un-repack", () -> !pallet("851").has("repack_event_id"));
        assertEquals("In Storage", StubServer.str(pallet("851"), "status"));

        // Outputs: one created with CreatePalletForm, edited with EditPalletForm, then a second deleted by a swipe.
        RepackingOutputPallets outputs = (RepackingOutputPallets) wizard.getPage(2);
        outputs.getView().findViewById(R.id.addPalletsButton).performClick();
        Intent create = shadowOf(wizard).peekNextStartedActivity();
        assertEquals("9110", create.getStringExtra("EXTRA_EVENT_ID"));
        CreatePalletForm form = Robolectric.buildActivity(CreatePalletForm.class, create).setup().get();
        waitFor("the pallet form", () -> ((Spinner) form.findViewById(R.id.product)).getCount() > 1);
        choose((Spinner) form.findViewById(R.id.product), "Honeycrisp 20lb");
        ((FTNumberStepper) form.findViewById(R.id.numberOfPallets)).setNumber(2);
        ((FTNumberStepper) form.findViewById(R.id.unitsPerPallet)).setNumber(30);
        form.findViewById(R.id.save).performClick();
        waitFor("the new pallets", form::isFinishing);
        returnResult(wizard, form);
        ListView outputList = (ListView) outputs.getView().findViewById(R.id.outputPalletList);
        waitFor("the outputs listed", () -> outputList.getAdapter().getCount() == 2);
        assertEquals(2, server.filter("pallets", "event_id", "9110").size());
        assertEquals("2", StubServer.str(server.filter("pallets", "event_id", "9110").get(0), "location_id"));

        String first = StubServer.str(server.filter("pallets", "event_id", "9110").get(0), "pallet_tag");
        outputList.performItemClick(rowWith(outputList, first), indexOf(outputList, first), 0);
        EditPalletForm edit = Robolectric.buildActivity(EditPalletForm.class, shadowOf(wizard).peekNextStartedActivity()).setup().get();
        waitFor("the pallet", () -> ((EditText) edit.findViewById(R.id.PF_units_in_pallet)).getText().length() > 0);
        ((EditText) edit.findViewById(R.id.PF_notes)).setText("Relabelled");
        edit.findViewById(R.id.PF_SaveContinueButton).performClick();
        waitFor("the edit", edit::isFinishing);
        assertEquals("Relabelled", StubServer.str(server.filter("pallets", "event_id", "9110").get(0), "notes"));
        returnResult(wizard, edit);

        String second = StubServer.str(server.filter("pallets", "event_id", "9110").get(1), "pallet_tag");
        waitFor("the outputs reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        swipeAndTap(outputList, second, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> outputList.getAdapter().getCount() == 1);
        assertNull(server.find("pallets", "pallet_tag", second));

        // Save from the last page, then reopen.
        wizard.changePage(2);
        wizard.findViewById(R.id.right).performClick();
        waitFor("the save", wizard::isFinishing);
        assertEquals("Repacking event saved successfully", ShadowToast.getTextOfLatestToast());
        RecordRepackingEvent reopened = open("9110");
        String shown = texts(reopened.getPage(0).getView());
        assertTrue(shown, shown.contains("Re-grade") && shown.contains("Cold Store 2") && shown.contains("Bruised lids"));
        assertTrue(texts(reopened.getPage(1).getView()), texts(reopened.getPage(1).getView()).contains("P-0852"));
        assertTrue(texts(reopened.getPage(2).getView()), texts(reopened.getPage(2).getView()).contains(first));
    }

    private RecordRepackingEvent open(String eventId) {
        Intent intent = new Intent().putExtra("com.valsatia.fruittracker.REPACK", eventId);
        RecordRepackingEvent wizard = Robolectric.buildActivity(RecordRepackingEvent.class, intent).setup().get();
        waitFor("the wizard's pages", () -> wizard.getPage(2) != null && wizard.getPage(2).getView() != null);
        return wizard;
    }

    private JsonObject pallet(String id) {
        return server.find("pallets", "pallet_id", id);
    }

    /** Hands what the finished screen returned to the wizard, as the system does. */
    private static void returnResult(Activity wizard, Activity finished) {
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivity(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void choose(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
        }
        TestSupport.waitFor(label, () -> label.equals(String.valueOf(spinner.getSelectedItem())));
    }

    private static View rowWith(ListView list, String text) {
        TestSupport.waitFor(text + " listed", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return findRow(list, text) != null;
        });
        return findRow(list, text);
    }

    private static View findRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static int indexOf(ListView list, String text) {
        return list.getPositionForView(rowWith(list, text));
    }

    /** Swipes the row left to reveal its menu and taps the menu item titled action. */
    private static void swipeAndTap(ListView list, String text, String action) {
        View row = rowWith(list, text);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
        for (int x = 550; x >= 200; x -= 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 200, y, 0));
        View button = button((ViewGroup) row, action);
        assertTrue(action + " shown", button.isShown());
        button.performClick();
    }

    private static View button(ViewGroup group, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) return group;
            if (v instanceof ViewGroup && button((ViewGroup) v, title) != null) return button((ViewGroup) v, title);
        }
        return null;
    }
}
