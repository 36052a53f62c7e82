/*
 * Tests the RFID earmark list of event 401 against the server's harvest_payloads and org_rfidtags
 * tables. setUp opens the list with the event id and label and waits for its two earmarks. The
 * test then adds an earmark through the record form and the RFID tag selector, and uses
 * remainingTags to move, split and release tags through the long-press menu. Results are read per
 * tag: payloadOf gives the payload that a tag points at, so a move or split shows up as a changed
 * payload, and a release as an empty one. Each step builds on the data the previous one left.
 */
package com.valsatia.fruittracker.harvest;

import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The RFID earmarks of event 401: list, add one with tags from the selector, move, split, release. */
@RunWith(RobolectricTestRunner.class)
public class HarvestRFIDInputListTest {
    private StubServer server;
    /**
     * Kept so that the list can be stopped while the form is open and restarted afterwards.
     */
    private ActivityController<HarvestRFIDInputList> controller;
    private HarvestRFIDInputList list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        Intent intent = new Intent().putExtra("com.valsatia.fruittracker.HARVEST", 401)
                .putExtra("com.valsatia.fruittracker.HARVEST_LABEL", "15-Sep-2016 08:00");
        controller = Robolectric.buildActivity(HarvestRFIDInputList.class, intent).setup();
        list = controller.get();
        // Event 401 starts with two earmarks.
        waitFor("the earmarks", () -> list.getItemList().size() == 2);
    }

    /** Long-presses the row of that earmark and picks an option of its menu. */
    private void remainingTags(String payloadId, String option) {
        ListView lv = list.getListView();
        // Waits until the earmark is listed, since it may only appear after a reload.
        waitFor("earmark " + payloadId, () -> list.getItemList().stream().anyMatch(p -> p.getPayloadId().equals(payloadId)));
        for (int pos = 0; pos < list.getItemList().size(); pos++) {
            if (list.getItemList().get(pos).getPayloadId().equals(payloadId)) {
                // The listener is called directly with a null view and the position as the id;
                // every row matching payloadId is long-pressed.
                lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
            }
        }
        TestSupport.chooseDialogItem(option);
    }

    private String payloadOf(String tagId) {
        // The result is empty once the tag has been released.
        return StubServer.str(server.find("org_rfidtags", "org_rfidtag_id", tagId), "payload_id");
    }

    @Test
    public void addMoveSplitAndRelease() {
        assertEquals("15-Sep-2016 08:00 RFID Inputs", list.getSupportActionBar().getTitle());
        shadowOf(list.getListView()).populateItems();
        String shown = TestSupport.texts(list.getListView());
        // Both existing earmarks are listed by their tracking codes.
        assertEquals(true, shown.contains("A160915-11") && shown.contains("B160915-14"));

        // Add: "+" → Block B → the form → its tags chosen in the selector (Bin 106 read by the reader).
        shadowOf(list).clickMenuItem(R.id.add_new_rfid_earmark);
        waitFor("the earmarked blocks", () -> TestSupport.latestDialogText().contains("Block B"));
        TestSupport.chooseDialogItem("Block B");
        // The list is stopped before the form opens, so that the restart below matches coming back
        // to it.
        controller.pause().stop();
        HarvestRecordInput form = TestSupport.startNext(list, HarvestRecordInput.class);
        waitFor("the form", () -> ((Spinner) form.findViewById(R.id.HRVolumeUnit)).getCount() > 1);
        ((EditText) form.findViewById(R.id.HRVolumeAmount)).setText("1");
        Utils.setSpinnerSelection((Spinner) form.findViewById(R.id.HRVolumeUnit), "30");
        form.findViewById(R.id.HRScanTags).performClick();
        // The scan button starts the selector, which is built from the form's next started intent.
        RFIDTagSelector selector = TestSupport.startNext(form, RFIDTagSelector.class);
        RFIDTagSelectorTest.readWithTslReader(selector, "E2801160600002000000A106");
        RFIDTagSelectorTest.tapTag(selector, "Bin 106");
        selector.findViewById(R.id.rfid_save_button).performClick();
        // The selector's result code and intent are passed to the form by hand, since no real
        // activity stack delivers them.
        shadowOf(form).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The button reports how many tags were selected.
        assertEquals("1 tags. Tap to select more.", ((android.widget.Button) form.findViewById(R.id.HRScanTags)).getText().toString());
        form.findViewById(R.id.HRSaveButton).performClick();
        waitFor("the save", form::isFinishing);
        // Bringing the list back reloads it, and the new earmark makes three.
        controller.restart().resume();
        waitFor("the new earmark", () -> list.getItemList().size() == 3);
        // Tag 10 now points at the new payload, whose farm node is 14, the Block B node picked
        // above.
        String added = payloadOf("10");
        JsonObject payload = server.find("harvest_payloads", "payload_id", added);
        assertEquals("14", StubServer.str(payload, "farm_node_id"));

        // Move earmark 1's tags (Bin 101, Bin 102) to a new earmark on Block C of event 402.
        remainingTags("1", "Move Remaining Tags");
        // The move asks in turn for the destination event, one of its earmarks or a new one, and
        // then the block for the new earmark.
        waitFor("the events", () -> TestSupport.latestDialogText().contains("Select a destination event"));
        TestSupport.chooseDialogItem("12-Sep-2016 07:30");
        waitFor("402's earmarks", () -> TestSupport.latestDialogText().contains("Select an RFID earmark"));
        TestSupport.chooseDialogItem("Create New Earmark");
        waitFor("402's blocks", () -> TestSupport.latestDialogText().contains("Select a new earmark"));
        TestSupport.chooseDialogItem("Block C");
        waitFor("the move", () -> "Tags moved successfully".equals(TestSupport.latestToast()));
        // Tag 5's payload now belongs to event 402 on node 21.
        JsonObject moved = server.find("harvest_payloads", "payload_id", payloadOf("5"));
        assertEquals("402", StubServer.str(moved, "event_id"));
        assertEquals("21", StubServer.str(moved, "farm_node_id"));
        // Tags 5 and 6 moved together onto the same payload.
        assertEquals(payloadOf("5"), payloadOf("6"));

        // Split earmark 2: its remaining tag (Bin 103) goes to a new earmark of the same block.
        remainingTags("2", "Split Remaining Tags");
        waitFor("the split", () -> "Tags split successfully".equals(TestSupport.latestToast()));
        // The split adds a new earmark row, which makes four.
        waitFor("the list with the split", () -> list.getItemList().size() == 4);
        // Tag 7's new payload stays on node 14, the same block.
        assertEquals("14", StubServer.str(server.find("harvest_payloads", "payload_id", payloadOf("7")), "farm_node_id"));

        // Release the new earmark's tag.
        remainingTags(added, "Release Remaining Tags");
        waitFor("the release", () -> "Tags released successfully".equals(TestSupport.latestToast()));
        // After the release, tag 10 points at no payload.
        assertEquals("", payloadOf("10"));
    }
}
