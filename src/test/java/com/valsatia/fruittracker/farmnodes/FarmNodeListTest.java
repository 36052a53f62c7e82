/*
 * Tests the farm node tree screen, where farms, blocks and rows share one list and each row has an
 * options menu to add children, edit, replant or delete. Helpers read each row's texts as one
 * line, open a named row's menu item and build the activity it started, and save an editor and
 * then refresh the list. The tests compare the rendered rows, the stub server's farm_nodes,
 * addresses and retired_farm_nodes tables, and the local node cache that Utils.getFarmNodes
 * returns for org "1". Each helper waits for TestSupport.noProgress before returning, so reads
 * happen after loading ends.
 */
package com.valsatia.fruittracker.farmnodes;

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
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.address.AddressActivity;
import com.valsatia.fruittracker.utils.FarmNodeObject;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FarmNodeListTest {
    private StubServer server;
    private FarmNodeList screen;
    private ListView list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        screen = Robolectric.buildActivity(FarmNodeList.class).setup().get();
        list = (ListView) screen.findViewById(R.id.farmNodeListView);
        TestSupport.waitFor("the farms", () -> TestSupport.noProgress() && list.getAdapter().getCount() > 0);
    }

    /**
     * Renders each position fresh through getView with no recycled view and puts a row's texts on
     * one line; name, variety, area and child count become "Block A Apple - Gala 4.5 Acres 2
     * Rows".
     */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(TestSupport.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    /** Taps an item of the options menu of the row named name; returns the screen it started, loaded. */
    private <T extends Activity> T menu(String name, String item, Class<T> type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Adding a newline to both sides matches whole leading lines, so "Row 1" cannot match
            // "Row 10"; a multi-line name such as "Row 1\nApple - Gala\nN/A Acres" picks one of
            // several rows named Row 1.
            if ((TestSupport.texts(row) + "\n").startsWith(name + "\n")) {
                row.findViewById(R.id.options).performClick();
                TestSupport.clickPopupItem(item);
                // A null type is for items that open a dialog rather than a screen, as Replant and
                // Delete do.
                if (type == null) return null;
                // Node editors are started without a result, so the plain next started activity is
                // used.
                T editor = Robolectric.buildActivity(type, shadowOf(screen).getNextStartedActivity()).setup().get();
                TestSupport.waitFor(name, TestSupport::noProgress);
                return editor;
            }
        }
        // Reached only when no row's leading lines match name.
        throw new AssertionError("No row " + name);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void select(Activity screen, int id, String label) {
        TestSupport.select((Spinner) screen.findViewById(id), label);
    }

    /** Saves from the screen's menu and shows the list again. */
    private void save(Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.save);
        TestSupport.waitFor("the save", editor::isFinishing);
        // The list does not change on its own after an editor finishes, so it is refreshed before
        // rows() reads it.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        TestSupport.waitFor("the list", TestSupport::noProgress);
    }

    /** The cached farm nodes the block selectors offer, as "id name variety". */
    private static String cache() {
        StringBuilder sb = new StringBuilder();
        for (FarmNodeObject n : Utils.getFarmNodes("1")) sb.append(n.getFarmNodeId()).append(' ').append(n.getFarmNodeName()).append(' ').append(n.getVariety()).append('\n');
        return sb.toString();
    }

    @Test
    public void listsAndSearchesFarmsBlocksAndRows() {
        // Parent areas add up their children: North Farm is 4.5 + 6.25 = 10.75 acres, and the
        // organisation 10.75 + 3 = 13.75.
        assertEquals("Valley Orchards N/A 13.75 Acres 2 Farms\n"
                + "North Farm N/A 10.75 Acres 2 Blocks\n"
                + "Block A Apple - Gala 4.5 Acres 2 Rows\n"
                + "Row 1 Apple - Gala 2 Acres\n"
                + "Row 2 Apple - Gala 2.5 Acres\n"
                + "Block B Apple - Honeycrisp 6.25 Acres 0 Rows\n"
                + "South Orchard N/A 3 Acres 1 Block\n"
                + "Block C Pear - Bartlett 3 Acres 0 Rows\n", rows());
        // The search matches variety case-insensitively: "honeycrisp" finds Block B, whose variety
        // reads Honeycrisp.
        type(screen, R.id.farmNodeQuery, "honeycrisp");
        TestSupport.waitFor("the search", () -> list.getAdapter().getCount() == 1);
        assertEquals("Block B Apple - Honeycrisp 6.25 Acres 0 Rows\n", rows());
        // "Row" returns only the two rows, not Block A, whose count reads "2 Rows", so the
        // child-count text is not searched.
        type(screen, R.id.farmNodeQuery, "Row");
        TestSupport.waitFor("the search", () -> list.getAdapter().getCount() == 2);
        assertEquals("Row 1 Apple - Gala 2 Acres\nRow 2 Apple - Gala 2.5 Acres\n", rows());
    }

    @Test
    public void addsAndEditsAFarmWithItsAddressABlockAndARow() {
        FarmActivity farm = menu("Valley Orchards", "Add farm", FarmActivity.class);
        type(farm, R.id.farmNodeNameInput, "East Farm");
        farm.findViewById(R.id.addressButton).performClick();
        // Robolectric does not pass results between activities, so the address screen is built
        // from the intent sent and its result is handed back by hand below.
        Intent addressIntent = shadowOf(farm).getNextStartedActivityForResult().intent;
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, addressIntent).setup().get();
        TestSupport.waitFor("the address form", TestSupport::noProgress);
        type(address, R.id.line1, "40 River Lane");
        type(address, R.id.city, "Chelan");
        select(address, R.id.country, "United States");
        select(address, R.id.region, "Washington");
        shadowOf(address).clickMenuItem(R.id.save);
        TestSupport.waitFor("the address", address::isFinishing);
        shadowOf(farm).receiveResult(addressIntent, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        save(farm);
        JsonObject saved = server.find("farm_nodes", "farm_node_name", "East Farm");
        JsonObject savedAddress = server.find("addresses", "address_id", StubServer.str(saved, "address_id"));
        // The public address id 1003 from the result intent ends up stored on the farm node.
        assertEquals("40 River Lane 1003", StubServer.str(savedAddress, "addr_1") + " " + StubServer.str(saved, "public_address_id"));

        BlockActivity block = menu("East Farm", "Add block", BlockActivity.class);
        type(block, R.id.farmNodeNameInput, "Block D");
        type(block, R.id.blockCode, "D");
        select(block, R.id.cropType, "Apple");
        select(block, R.id.variety, "Honeycrisp");
        type(block, R.id.growingArea, "2.5");
        save(block);
        RowActivity row = menu("Block D", "Add row", RowActivity.class);
        type(row, R.id.farmNodeNameInput, "Row 1");
        type(row, R.id.plantCount, "120");
        save(row);
        // The new 2.5-acre block raises the top total from 13.75 to 16.25 and the farm count to 3;
        // the new row has no area, shown as N/A.
        assertTrue(rows(), rows().startsWith("Valley Orchards N/A 16.25 Acres 3 Farms\n"
                + "East Farm N/A 2.5 Acres 1 Block\n"
                + "Block D Apple - Honeycrisp 2.5 Acres 1 Row\n"
                + "Row 1 Apple - Honeycrisp N/A Acres\n"));

        farm = menu("East Farm", "Edit", FarmActivity.class);
        // The summary joins street, city, region and country with commas.
        assertEquals("40 River Lane, Chelan, Washington, United States", ((TextView) farm.findViewById(R.id.addressSummary)).getText().toString());
        type(farm, R.id.farmNodeNameInput, "East River Farm");
        save(farm);
        block = menu("Block D", "Edit", BlockActivity.class);
        select(block, R.id.variety, "Gala");
        save(block);
        // The full three lines pick the new row with N/A acres over Block A's Row 1 with 2 acres.
        row = menu("Row 1\nApple - Gala\nN/A Acres", "Edit", RowActivity.class);
        assertEquals("120", ((TextView) row.findViewById(R.id.plantCount)).getText().toString());
        type(row, R.id.plantSpacing, "3.5");
        save(row);
        assertTrue(rows(), rows().contains("East River Farm N/A 2.5 Acres 1 Block\n"
                + "Block D Apple - Gala 2.5 Acres 1 Row\n"
                + "Row 1 Apple - Gala N/A Acres\n"));
        assertEquals("3.5", StubServer.str(server.find("farm_nodes", "plant_count", "120"), "plant_spacing"));
        // Ids 33 to 35 are the farm, block and row made above; the cache has the new farm name and
        // variety, and the row takes its block's variety Gala.
        assertTrue(cache(), cache().endsWith("33 East River Farm \n34 Block D Gala\n35 Row 1 Gala\n"));
    }

    @Test
    public void replantsABlockAndDeletesAFarm() {
        menu("Block A", "Replant", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts the replant, and the wait holds until the toast shows and
        // loading ends.
        TestSupport.waitFor("the replant", () -> "Block A replanted".equals(TestSupport.latestToast()) && TestSupport.noProgress());
        // Replanting replaces node 11 with a new id: 11 leaves farm_nodes, the new node names 11
        // as replant_farm_node_id and takes both rows as children, and retired_farm_nodes points
        // from 11 to it.
        assertNull(server.find("farm_nodes", "farm_node_id", "11"));
        JsonObject replanted = server.find("farm_nodes", "replant_farm_node_id", "11");
        String newId = StubServer.str(replanted, "farm_node_id");
        assertEquals(2, server.filter("farm_nodes", "parent_id", newId).size());
        assertEquals(newId, StubServer.str(server.find("retired_farm_nodes", "farm_node_id", "11"), "replaced_by"));
        assertTrue(rows(), rows().contains("Block A Apple - Gala 4.5 Acres 2 Rows\nRow 1 Apple - Gala 2 Acres\n"));
        // The cache drops the old id 11 and lists the new id under the same name and variety.
        assertFalse(cache(), cache().contains("11 Block A"));
        assertTrue(cache(), cache().contains(newId + " Block A Gala"));

        menu("South Orchard", "Delete", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the deleted farm's row leaves the list.
        TestSupport.waitFor("the delete", () -> !rows().contains("South Orchard"));
        assertEquals("South Orchard deleted", TestSupport.latestToast());
        assertNull(server.find("farm_nodes", "farm_node_id", "21"));
        // Deleting farm 21 also drops its Block C from the cache.
        assertFalse(cache(), cache().contains("Block C"));
    }

    @Test
    public void refusesANamelessNode() {
        BlockActivity block = menu("Block B", "Edit", BlockActivity.class);
        // A single space counts as no name, so blank names are refused as well as empty ones.
        type(block, R.id.farmNodeNameInput, " ");
        shadowOf(block).clickMenuItem(R.id.save);
        assertEquals("A name is required", ((EditText) block.findViewById(R.id.farmNodeNameInput)).getError().toString());
        assertFalse(block.isFinishing());
        // The server still holds node 14's old name, so nothing was sent.
        assertEquals("Block B", StubServer.str(server.find("farm_nodes", "farm_node_id", "14"), "farm_node_name"));
    }

    @Test
    public void keepsTheFarmsOfAnOrganisationRunElsewhereReadOnly() {
        // Marking org 1 as not independent and then refreshing must hide the options button on
        // every row.
        server.find("orgs", "org_id", "1").addProperty("independent", "0");
        shadowOf(screen).clickMenuItem(R.id.refresh);
        TestSupport.waitFor("the list", TestSupport::noProgress);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.options).getVisibility());
        }
    }
}
