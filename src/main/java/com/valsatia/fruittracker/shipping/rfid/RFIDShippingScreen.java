/*
 * Shows the RFID shipping screen for one shipping event whose id arrives in the launching intent.
 * It loads the event header and its transaction ids from the server and fills a pager of
 * transaction cards with placeholders. Full details are then fetched lazily: for the first card,
 * and for each card the user settles on. Separately, a tag broadcast listener collects RFID tag
 * beeps into a second pager and updates tag responses in place; it runs between onStart and
 * onStop. Both pagers follow one pattern: the list backing the adapter is changed, then a notify
 * helper refreshes the adapter, the "n of m" counter and the empty placeholder.
 */
package com.valsatia.fruittracker.shipping.rfid;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.gcm.ZoomOutPagerTransformer;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.TagDownloadListener;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.warehouse.tagbotlistener.Bot;
import com.valsatia.fruittracker.warehouse.tagbotlistener.ScannedTag;
import com.valsatia.fruittracker.warehouse.tagbotlistener.Tag;
import com.valsatia.fruittracker.warehouse.tagbotlistener.TagBeepCallback;
import com.valsatia.fruittracker.warehouse.tagbotlistener.TagBroadcastProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFIDShippingScreen extends FTActivity {

    private TextView shippingTitle,customer,destination;

    private ViewPager transactionViewPager;
    /**
     * The adapter is built on this same list instance. Entries start as id placeholders flagged
     * "loading" and are replaced, at the same index, by the detail objects fetched for them.
     */
    private ArrayList<JSONObject> transactions;
    private TransactionCardPagerAdapter transactionAdapter;
    private TextView transactionPlaceholder,transactionPageCount;

    private ViewPager tagsViewPager;
    private TextView tagsPlaceholder,tagsPageCount;
    /**
     * Appended in beep order; entries are ScannedTag objects, which are also used as Tag when
     * responses are updated.
     */
    private ArrayList<ScannedTag> tags;
    private TagPagerAdapter tagsAdapter;

    /**
     * Set when a transaction page is selected and cleared once scrolling settles, so details are
     * fetched once per settled page rather than during a swipe.
     */
    private boolean isPageChanged;
    private JSONObject event;
    private String shippingEventId;

    /**
     * Stays null when no valid event id was passed in, which is why onStart and onStop check it.
     */
    private TagBroadcastProcessor listener;

    private static final String TAG = "RFIDShippingScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfid_shipping_screen);

        shippingTitle = (TextView) findViewById(R.id.shipping_event_id);
        customer = (TextView) findViewById(R.id.customer);
        destination = (TextView) findViewById(R.id.destination);

        transactionViewPager = (ViewPager) findViewById(R.id.transactionViewPager);
        transactionPlaceholder = (TextView) findViewById(R.id.transactionPlaceholder);
        transactionPageCount = (TextView) findViewById(R.id.trxPageCount);

        tagsViewPager = (ViewPager) findViewById(R.id.tagsPager);
        tagsPlaceholder = (TextView) findViewById(R.id.placeholderView);
        tagsPageCount = (TextView) findViewById(R.id.pageCount);

        shippingEventId = getIntent().getStringExtra("com.valsatia.fruittracker.SHIPPING");

        // With an empty id only the error is shown; pagers, fetch and listener are not set up. The
        // pagers must be created before getEventTransactions because its parser adds into the
        // transactions list.
        if(TextUtils.isEmpty(shippingEventId)) {
            Utils.showErrorMessage(c, "Error", "Invalid event_id passed in", true);
        }else {
            setupTransactionsPager();
            setupTagsPager();
            getEventTransactions();
            setupTagListener();
        }
    }

    private void getEventTransactions(){
        if (!TextUtils.isEmpty(shippingEventId)) {
            showProgressDialog("Loading transactions", "Please wait...");
            String url = "/croptracker/shipping/action/getRFIDShippingScreen?event_id="+shippingEventId;
            // The parser stores the event header in the field and turns each element of
            // transaction_ids into a placeholder marked "loading". Any exception marks the result
            // failed and is reported through app.sendErrorMessage.
            NetworkTask getTransactionDetails = new NetworkTask(c, url, new AsyncInterface() {
                @Override
                public NetworkResultSuccess parseResults(String resultString) {
                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                    try {
                        JSONObject eventDetails = new JSONObject(resultString);
                        event = eventDetails.getJSONObject("event");
                        JSONArray eventTransactionIds = eventDetails.getJSONArray("transaction_ids");
                        for(int i = 0; i < eventTransactionIds.length(); i++) {
                            JSONObject placeholderTrx = eventTransactionIds.getJSONObject(i);
                            placeholderTrx.put("loading",true);
                            transactions.add(placeholderTrx);
                        }
                    } catch (Exception e) {
                        app.sendErrorMessage(c, e);
                        e.printStackTrace();
                        resultSuccess.setErrorMsg(e.getMessage());
                        resultSuccess.setSuccess(false);
                    }
                    return resultSuccess;
                }

                @Override
                public void loadIntoUI(NetworkResultSuccess result) {
                    // On failure the progress dialog is dismissed before the error is shown, and
                    // the header views are left untouched.
                    if (!result.isSuccess()) {
                        dismissProgressDialog();
                        Utils.showErrorMessage(c, "Error loading shipping event", result.getErrorMsg(), true);
                        return;
                    }
                    shippingTitle.setText("Shipping # " + Utils.getJsonSafe(event,"reference_number"));
                    String eventCustomer = Utils.getJsonSafe(event, "customer");
                    if(TextUtils.isEmpty(eventCustomer)){
                        customer.setVisibility(View.GONE);
                    }else {
                        customer.setText("Customer: " + eventCustomer);
                        customer.setVisibility(View.VISIBLE);
                    }
                    String eventDestination = Utils.getJsonSafe(event, "customer_address");
                    if(TextUtils.isEmpty(eventDestination)){
                        destination.setVisibility(View.GONE);
                    }else {
                        destination.setText("Destination: " + eventDestination);
                        destination.setVisibility(View.VISIBLE);
                    }
                    // Only the first transaction's details are fetched here; the others are
                    // fetched when the user settles on their page.
                    if(!transactions.isEmpty()) {
                        JSONObject transaction = transactions.get(0);
                        try {transaction.put("loading",true);}catch (Exception e){}
                        notifyTransactionAdapter();
                        getTransactionDetails(Utils.getJsonSafe(transaction, "transaction_id"), 0);
                    }
                    dismissProgressDialog();
                }
            });
            getTransactionDetails.execute((Void) null);
        }
    }

    /**
     * An empty id makes no request, so that card keeps its "loading" flag. position is captured to
     * write the result back into the same slot.
     */
    private void getTransactionDetails(String selectedTransactionId, final int position) {
        if (!TextUtils.isEmpty(selectedTransactionId)) {
            String url = "/croptracker/shipping/action/getTransactionDetails?transaction_id="+selectedTransactionId+"&event_id="+shippingEventId;
            NetworkTask getTransactionDetails = new NetworkTask(c, url, new AsyncInterface() {
                @Override
                public NetworkResultSuccess parseResults(String resultString) {
                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                    try {
                        // The detail response replaces the whole entry, so order_id is copied from
                        // the placeholder. If the placeholder lacks order_id, getString throws and
                        // the failure path runs. The new object has no "loading" key unless the
                        // response supplies one.
                        JSONObject oldTransaction = transactions.get(position);
                        JSONObject updatedTransaction = new JSONObject(resultString);
                        updatedTransaction.put("order_id", oldTransaction.getString("order_id"));
                        transactions.set(position, updatedTransaction);

                    } catch (Exception e) {
                        app.sendErrorMessage(c, e);
                        e.printStackTrace();
                        resultSuccess.setErrorMsg(e.getMessage());
                        resultSuccess.setSuccess(false);
                    }
                    return resultSuccess;
                }

                @Override
                public void loadIntoUI(NetworkResultSuccess result) {
                    if (!result.isSuccess()) {
                        // On failure the old entry stays but its "loading" flag is cleared, and a
                        // toast is shown.
                        try {transactions.get(position).put("loading",false);}catch (Exception e){}
                        Toast.makeText(c, "Could not load transaction details", Toast.LENGTH_SHORT).show();
                    }
                    notifyTransactionAdapter();
                }
            });
            getTransactionDetails.execute((Void) null);
        }
    }

    private void notifyTransactionAdapter() {
        transactionAdapter.notifyDataSetChanged();
        updateTransactionsPageCount();
        transactionPlaceholder.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void notifyTagsAdapter() {
        tagsAdapter.notifyDataSetChanged();
        updateTagsPageCount();
        tagsPlaceholder.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * getCurrentItem is zero-based, hence the +1: with the third of five cards showing, this reads
     * "3 of 5". An empty adapter reads "1 of 0".
     */
    private void updateTransactionsPageCount() {
        transactionPageCount.setText((transactionViewPager.getCurrentItem()+1) + " of " +
                transactionAdapter.getCount());
    }

    private void updateTagsPageCount() {
        tagsPageCount.setText((tagsViewPager.getCurrentItem() + 1) + " of " + tagsAdapter.getCount());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is only set up when a valid event id was passed in
        if (listener != null) {
            listener.startListener();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) {
            listener.stopListener();
        }
    }

    private void setupTagListener(){
        listener = new TagBroadcastProcessor(c, new TagBeepCallback() {
            @Override
            public void onTagBeeped(Tag tag,Bot fromBot, long when) {
                // Each beep appends a new entry with no de-duplication, so a tag beeped twice
                // appears twice. Passing getCount(), one past the last index, lets ViewPager clamp
                // to the newest page.
                tags.add(new ScannedTag(tag, fromBot, when));
                notifyTagsAdapter();
                tagsViewPager.setCurrentItem(tagsAdapter.getCount(), true);
            }

            @Override
            public void onTagResponseUpdate(Tag newTag) {
                // Only the first entry with the same EPC is updated. The pager refreshes only when
                // the stored response is empty or differs from the new one.
                int index = indexOfTag(newTag);
                if (index != -1) {
                    Tag oldTag = tags.get(index);
                    if (TextUtils.isEmpty(oldTag.getResponse()) ||
                            !oldTag.getResponse().equals(newTag.getResponse())) {
                        oldTag.setResponse(newTag.getResponse());
                        notifyTagsAdapter();
                    }
                }
            }
        });

        // The listener already exists at this point so the download callback can hand it this
        // device's EPCs and the other devices' EPCs.
        showProgressDialog("Loading...", "Please wait...");
        Utils.downloadMyEPCs(c, new TagDownloadListener() {
            @Override
            public void onDownloadFinish(ArrayList<String> thisDeviceEPCs, ArrayList<String> orgDeviceEPCs) {
                dismissProgressDialog();
                listener.setMyEPCs(thisDeviceEPCs);
                listener.setOtherCartEPCs(orgDeviceEPCs);
            }
        });
    }

    /**
     * Linear scan by EPC returning the first match, or -1 if none. An entry that throws (for
     * example a null EPC) is logged and skipped rather than ending the search.
     */
    private int indexOfTag(Tag tag) {
        for (int i = 0; i < tags.size(); i++) {
            try {
                ScannedTag scannedTag = tags.get(i);
                if (scannedTag.getEpc().equals(tag.getEpc())) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private void setupTransactionsPager(){
        transactions = new ArrayList<JSONObject>();
        transactionAdapter = new TransactionCardPagerAdapter(transactions, c);
        transactionViewPager.setAdapter(transactionAdapter);
        // true draws pages in reverse order, as required for the zoom-out effect to layer pages
        // correctly.
        transactionViewPager.setPageTransformer(true, new ZoomOutPagerTransformer());

        transactionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                isPageChanged =  true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling comes to rest after a selection, the current card is marked
                // loading and refreshed, and its details are requested. This runs again on every
                // revisit, even for a card already loaded.
                if(state == ViewPager.SCROLL_STATE_IDLE && isPageChanged){
                    int position = transactionViewPager.getCurrentItem();
                    JSONObject transaction = transactions.get(position);
                    try {transaction.put("loading",true);}catch (Exception e){}
                    notifyTransactionAdapter();
                    getTransactionDetails(Utils.getJsonSafe(transaction, "transaction_id"), position);
                    isPageChanged = false;
                }
            }
        });
    }

    private void setupTagsPager(){
        tags = new ArrayList<>();
        tagsAdapter = new TagPagerAdapter(tags, c);
        tagsViewPager.setAdapter(tagsAdapter);
        tagsViewPager.setPageTransformer(true, new ZoomOutPagerTransformer());
        tagsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Tag pages fetch nothing on selection; only the counter is updated.
                updateTagsPageCount();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }
}
