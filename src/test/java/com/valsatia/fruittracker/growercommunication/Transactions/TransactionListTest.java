/*
 * Drives the transaction list screen under Robolectric against the StubServer that
 * TestSupport.setUp returns, and checks both the rows shown and the records the server ends up
 * holding. setUp opens the list and waits for its four transactions. Each test then works through
 * the private helpers, which open rows, pick a type from the add dialog, fill line item dialogs
 * and confirm deletes by clicking the same widgets a user would. The helpers share the list and
 * ListView fields, so row() and openRow() only work once setUp has loaded the list. Every
 * asynchronous step is followed by a waitFor on its visible effect before the next step reads
 * anything.
 */
package com.valsatia.fruittracker.growercommunication.Transactions;

import static com.valsatia.fruittracker.TestSupport.select;
import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionListTest {
    /**
     * Tests read this server's tables directly to see what the screens sent, and change them to
     * mimic edits made elsewhere.
     */
    private StubServer server;
    /**
     * Its getItemList() backs the rows, and its size is what the tests count to know that a load
     * or reload has finished.
     */
    private TransactionList list;
    /**
     * row() scrolls this view and reads its visible children; it only holds views for the rows on
     * screen.
     */
    private ListView rows;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        list = Robolectric.setupActivity(TransactionList.class);
        rows = (ListView) list.findViewById(android.R.id.list);
        // Later counts are measured from this baseline of four: 5 after the refresh that follows
        // an add, and 3 after a delete.
        waitFor("the transactions", () -> list.getItemList().size() == 4);
    }

    @Test
    public void addsAConsignmentOrderAndAConsignmentSaleWithTheirLineItems() {
        // texts joins a row's texts with newlines, so a row reads as number, type, then contact.
        assertEquals("CO-4001\nConsignment Order\nAcme Growers", texts(row("CO-4001")));

        // Saved with two line items, then reopened: one changed, the other deleted.
        Activity newOrder = add("Consignment Order");
        ((EditText) newOrder.findViewById(R.id.transactionNo)).setText("CO-9");
        select((Spinner) newOrder.findViewById(R.id.supplier), "Valley Orchards");
        // A null row means the dialog is opened with the Add button, so each of these two calls
        // adds an item.
        lineItem(newOrder, null, "Gala 40lb", "10");
        lineItem(newOrder, null, "Bartlett 44lb", "5");
        shadowOf(newOrder).clickMenuItem(R.id.save);
        // The form finishing is taken as the sign that the save went through.
        waitFor("the save", newOrder::isFinishing);
        // The line item waits below poll this same object instead of looking the record up again.
        JsonObject order = server.find("transactions", "transaction_number", "CO-9");
        assertEquals("3", StubServer.str(order, "transaction_type_id"));
        assertEquals("1", StubServer.str(order, "supplier_contact_id"));
        // Refresh reloads the list from the server, which raises the count from 4 to 5.
        shadowOf(list).clickMenuItem(R.id.refresh);
        waitFor("the new transaction listed", () -> list.getItemList().size() == 5);
        Activity reopened = openRow("CO-9", RecordConsignmentOrder.class);
        // Rows in the line item table read "units × product", so "10 × Gala 40lb" finds the first
        // item; this edit turns it into 12 of Honeycrisp 20lb.
        lineItem(reopened, "10 × Gala 40lb", "Honeycrisp 20lb", "12");
        lineItemRow(reopened, "5 × Bartlett 44lb").findViewById(R.id.deleteLineItem).performClick();
        // The server loses the item before any save, so deleting a saved line item is sent at
        // once.
        waitFor("the line item deleted", () -> order.getAsJsonArray("aLineItems").size() == 1);
        // The remaining item still has product 1 here, because the Honeycrisp edit is only sent
        // when the form is saved.
        assertEquals("1", StubServer.str(order.getAsJsonArray("aLineItems").get(0).getAsJsonObject(), "product_id"));
        shadowOf(reopened).clickMenuItem(R.id.save);
        waitFor("the update", reopened::isFinishing);
        // After the save, the one item left is product 2 with 12 units.
        assertLineItems(order);

        // The sale follows the same flow, but its items are never saved before they are edited and
        // deleted, and the contact comes from the customer spinner.
        recordWithLineItems(add("Consignment Sale"), R.id.customer, "Northside Market", "CS-9");
        JsonObject sale = server.find("transactions", "transaction_number", "CS-9");
        assertEquals("4", StubServer.str(sale, "transaction_type_id"));
        assertEquals("302", StubServer.str(sale, "customer_contact_id"));
        assertLineItems(sale);
    }

    @Test
    public void editsOneAndDeletesAnother() {
        Activity order = openRow("CO-4001", RecordConsignmentOrder.class);
        ((EditText) order.findViewById(R.id.notes)).setText("Late picking");
        // The units change from 40 to 45 while the product stays the same.
        lineItem(order, "40 × Gala 40lb", "Gala 40lb", "45");
        shadowOf(order).clickMenuItem(R.id.save);
        waitFor("the update", order::isFinishing);
        JsonObject t = server.find("transactions", "transaction_id", "704");
        assertEquals("Late picking", StubServer.str(t, "notes"));
        assertEquals("CO-4001", StubServer.str(t, "transaction_number"));
        // The whole array is compared, so the edit must keep line item id 5 and send an empty
        // notes field rather than leave it out.
        assertEquals("[{\"transaction_line_item_id\":\"5\",\"product_id\":\"1\",\"units\":\"45\",\"notes\":\"\"}]", t.get("aLineItems").toString());

        delete("SO-1001");
        waitFor("the deletion", () -> list.getItemList().size() == 3);
        // SO-1001 is transaction 701 on the server, and its record is gone.
        assertNull(server.find("transactions", "transaction_id", "701"));
        // After the reload, CS-2001 is the first visible row.
        assertEquals("CS-2001\nConsignment Sale\nNorthside Market", texts(rows.getChildAt(0)));
    }

    @Test
    public void deletesASavedLineItemAtOnceAndShowsWhyADeleteWasRefused() {
        Activity sale = openRow("CS-2001", RecordConsignmentSale.class);
        lineItemRow(sale, "40 × Gala 40lb").findViewById(R.id.deleteLineItem).performClick();
        JsonObject t = server.find("transactions", "transaction_id", "702");
        // The delete reaches the server without the form being saved.
        waitFor("the line item deleted", () -> t.getAsJsonArray("aLineItems").size() == 0);
        // The form is closed without saving, which leaves the list as the screen under test.
        sale.finish();

        server.remove("transactions", "transaction_id", "702");  // deleted on another device meanwhile
        delete("CS-2001");
        // The dialog shows a heading, then the server's reason on the next line; the list keeps
        // all four rows.
        waitFor("the refusal", () -> TestSupport.latestDialogText().startsWith("Error deleting transaction\nTransaction 702 was not found"));
        assertEquals(4, list.getItemList().size());
    }

    private Activity openRow(String number, Class<? extends Activity> screen) {
        // row() is called twice, and each call scrolls and waits; both calls return the same view
        // as long as the list does not change in between.
        rows.performItemClick(row(number), rows.getPositionForView(row(number)), 0);
        return open(screen);
    }

    /** The row's options, "Delete", then "Yes". */
    private void delete(String number) {
        row(number).findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** "+", then the type picked in the dialog: the screen that opens. */
    private Activity add(String type) {
        shadowOf(list).clickMenuItem(R.id.add_transaction);
        waitFor("the type dialog", () -> TestSupport.latestDialogText().startsWith("What type of transaction?"));
        // Items are compared with equals against the adapter's objects, so type must match the
        // shown text exactly; a click passes the position as the id too.
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < types.getCount(); i++) {
            if (type.equals(types.getItemAtPosition(i))) types.performItemClick(types.getChildAt(i), i, i);
        }
        // Any type other than "Consignment Order" is opened as a sale screen.
        return open(type.equals("Consignment Order") ? RecordConsignmentOrder.class : RecordConsignmentSale.class);
    }

    private Activity open(Class<? extends Activity> screen) {
        // Robolectric does not start activities itself, so the intent the list started is taken
        // from its shadow and built into an activity set up through resume.
        Activity a = Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
        // A shipping address spinner with more than one entry is used as the sign that the form
        // has loaded its data.
        waitFor("the transaction form", () -> ((Spinner) a.findViewById(R.id.shippingAddress)).getCount() > 1);
        return a;
    }

    /** Adds two line items, edits the first, deletes the second, saves. */
    private void recordWithLineItems(Activity screen, int contactId, String contact, String number) {
        ((EditText) screen.findViewById(R.id.transactionNo)).setText(number);
        // contactId selects either the supplier or the customer spinner, so the same helper serves
        // both transaction types.
        select((Spinner) screen.findViewById(contactId), contact);
        lineItem(screen, null, "Gala 40lb", "10");
        lineItem(screen, null, "Bartlett 44lb", "5");
        // lineItemRow matches by substring, so "Gala 40lb" finds the row "10 × Gala 40lb".
        lineItem(screen, "Gala 40lb", "Honeycrisp 20lb", "12");
        lineItemRow(screen, "Bartlett 44lb").findViewById(R.id.deleteLineItem).performClick();
        // Only the table is checked before the save, because these items exist only on screen
        // until then.
        assertEquals("12 × Honeycrisp 20lb", texts(screen.findViewById(R.id.lineItemsTable)));
        shadowOf(screen).clickMenuItem(R.id.save);
        waitFor("the save", screen::isFinishing);
    }

    /**
     * Both flows end with a single item: product 2 at 12 units.
     */
    private static void assertLineItems(JsonObject transaction) {
        JsonArray items = transaction.getAsJsonArray("aLineItems");
        assertEquals(1, items.size());
        assertEquals("2", StubServer.str(items.get(0).getAsJsonObject(), "product_id"));
        assertEquals("12", StubServer.str(items.get(0).getAsJsonObject(), "units"));
    }

    /** Fills the line item dialog opened by "Add" (row null) or by tapping the row showing row. */
    private static void lineItem(Activity screen, String row, String product, String units) {
        // Tapping an existing row opens the same dialog as Add, but for editing that item.
        if (row == null) screen.findViewById(R.id.addLineItem).performClick();
        else lineItemRow(screen, row).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is filled only once it is showing.
        waitFor("the line item dialog", d::isShowing);
        select((Spinner) d.findViewById(R.id.product), product);
        ((EditText) d.findViewById(R.id.units)).setText(units);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first child whose joined text contains the text, and throws an AssertionError
     * listing the table when none does.
     */
    private static View lineItemRow(Activity screen, String text) {
        ViewGroup table = (ViewGroup) screen.findViewById(R.id.lineItemsTable);
        for (int i = 0; i < table.getChildCount(); i++) {
            if (texts(table.getChildAt(i)).contains(text)) return table.getChildAt(i);
        }
        throw new AssertionError("No line item " + text + " in " + texts(table));
    }

    /** The shown row of the transaction numbered number, scrolled into view. */
    private View row(String number) {
        // The last item whose "display" equals number wins; if none does, -1 stays, and since -1
        // is below any first visible position the wait below never succeeds.
        int position = -1;
        for (int i = 0; i < list.getItemList().size(); i++) {
            if (number.equals(list.getItemList().get(i).optString("display"))) position = i;
        }
        final int p = position;
        // Scrolling makes sure the row has a view; the child index is the position minus the first
        // visible position, because only visible rows have children.
        rows.setSelection(p);
        waitFor(number + " shown", () -> p >= rows.getFirstVisiblePosition() && p <= rows.getLastVisiblePosition());
        return rows.getChildAt(p - rows.getFirstVisiblePosition());
    }
}
