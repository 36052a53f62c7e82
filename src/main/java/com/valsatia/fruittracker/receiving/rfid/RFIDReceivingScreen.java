/*
 * Shows one receiving event as a header, either swipeable transaction cards or a per-product
 * totals table, and a pager of cards for tags reported by a tag listener. onCreate builds both
 * pagers over the shared transactions and tags lists, then loads the event. The load fills
 * transactions with placeholders, fetches the first transaction's details and the totals, and
 * attaches cached pallets to already scanned tags. A countdown timer drives auto-refresh: when it
 * finishes, whichever view the toggle shows is fetched again, and each fetch's callback restarts
 * the countdown. Tag beeps feed the tags list, and an EPC missing from the pallet cache triggers a
 * full reload.
 */
package com.valsatia.fruittracker.receiving.rfid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.gcm.ZoomOutPagerTransformer;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.shipping.rfid.TagPagerAdapter;
import com.valsatia.fruittracker.shipping.rfid.TransactionCardPagerAdapter;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.FTCountdownTimer;
import com.valsatia.fruittracker.utils.FTCountdownTimerListener;
import com.valsatia.fruittracker.utils.TagDownloadListener;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.warehouse.tagbotlistener.Bot;
import com.valsatia.fruittracker.warehouse.tagbotlistener.ScannedTag;
import com.valsatia.fruittracker.warehouse.tagbotlistener.Tag;
import com.valsatia.fruittracker.warehouse.tagbotlistener.TagBeepCallback;
import com.valsatia.fruittracker.warehouse.tagbotlistener.TagBroadcastProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc displays results from /croptracker/receiving/action/getRFIDReceivingScreen.
 * It displays the transactions of the receiving event as swipeable cards, the event totals
 * (progress per product), and a card per scanned tag.
 */
public class RFIDReceivingScreen extends FTActivity {
    /**
     * Created only when a non-empty event id was passed in, so the lifecycle methods check it for
     * null before starting or stopping it.
     */
    public TagBroadcastProcessor listener;
    private final static String TAG = "RFIDReceivingScreen";
    private String receivingEventId;
    private JSONObject event;
    /**
     * Pallet cache keyed by EPC, read by getCachedPalletForEPC; a reload whose response has no
     * event_pallets keeps the previous cache.
     */
    private JSONObject eventPallets;
    private TextView receivingTitle, supplier, destination;
    private RadioGroup viewToggles;
    private TextView autoRefreshCountdownLabel;
    private ProgressBar autoRefreshLoadingSpinner;
    private FTCountdownTimer refreshTimer;
    private FrameLayout transactionCards;
    private ViewPager transactionViewPager;
    private TextView transactionPlaceholder, transactionPageCount;
    private TransactionCardPagerAdapter transactionAdapter;
    /**
     * The same list object is handed to transactionAdapter, so it is changed in place (clear, add,
     * set) and never reassigned after setup.
     */
    private ArrayList<JSONObject> transactions;
    private LinearLayout totalsTable;
    private ViewPager tagsViewPager;
    private TagPagerAdapter tagsAdapter;
    private TextView tagsPlaceholder;
    /**
     * Shared in the same way with tagsAdapter; entries are appended in beep order, so later
     * indexes hold newer scans.
     */
    private ArrayList<ScannedTag> tags;
    private TextView tagsPageCount;
    /**
     * Set when a new transaction page is selected and cleared once the swipe settles, so details
     * are fetched once per settled swipe.
     */
    private boolean isPageChanged;
    /**
     * EPCs that already triggered a cache reload; it is never cleared, so each missing EPC causes
     * at most one reload for this activity.
     */
    private ArrayList<String> uncachedEPCs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfid_receiving_screen);
        //sync local views with view id's
        receivingTitle = (TextView) findViewById(R.id.receiving_event_id);
        supplier = (TextView) findViewById(R.id.supplier);
        destination = (TextView) findViewById(R.id.destination);
        viewToggles = (RadioGroup) findViewById(R.id.viewToggles);
        autoRefreshCountdownLabel = (TextView) findViewById(R.id.refreshMsg);
        autoRefreshLoadingSpinner = (ProgressBar) findViewById(R.id.loadingSpinner);
        transactionCards = (FrameLayout) findViewById(R.id.transactionCards);
        transactionViewPager = (ViewPager) findViewById(R.id.transactionViewPager);
        transactionPlaceholder = (TextView) findViewById(R.id.transactionPlaceholder);
        transactionPageCount = (TextView) findViewById(R.id.trxPageCount);
        totalsTable = (LinearLayout) findViewById(R.id.totalsTable);
        tagsViewPager = (ViewPager) findViewById(R.id.tagsPager);
        tagsPlaceholder = (TextView) findViewById(R.id.placeholderView);
        tagsPageCount = (TextView) findViewById(R.id.pageCount);
        //check that an receiving was selected using the intent extra
        receivingEventId = getIntent().getStringExtra("com.valsatia.fruittracker.RECEIVING");
        if (TextUtils.isEmpty(receivingEventId)) {
            Utils.showErrorMessage(c, "Error", "Invalid event_id passed in", true);
        } else {
            // Order matters: both pagers must exist before the load, because its parser clears the
            // transactions list and its callback refreshes the tags list.
            setupTransactionsPager();
            setupTagsPager();
            getRFIDReceivingScreen();
            setupTagListener();
            setupViewToggleListener();
            // The load's callbacks call refreshTimer.startCountdown, so they rely on this timer
            // existing by the time they run.
            setupRefreshTimer();
        }
    }

    /**
     * @desc load the receiving event, its cached pallets and placeholder transactions, then
     * fetch the details of the first transaction and the event totals
     */
    private void getRFIDReceivingScreen() {
        // Also called again from getCachedPalletForEPC to refresh the pallet cache, which replaces
        // all transactions with fresh placeholders.
        if (!TextUtils.isEmpty(receivingEventId)) {
            showProgressDialog("Loading transactions", "Please wait...");
            String url = "/croptracker/receiving/action/getRFIDReceivingScreen?event_id=" + receivingEventId;
            NetworkTask getTransactionDetails = new NetworkTask(c, url, new AsyncInterface() {
                @Override
                public NetworkResultSuccess parseResults(String resultString) {
                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                    try {
                        JSONObject eventDetails = new JSONObject(resultString);
                        event = eventDetails.getJSONObject("event");
                        if (eventDetails.has("event_pallets")) {
                            eventPallets = eventDetails.getJSONObject("event_pallets");
                        }
                        // Each element is an object carrying at least transaction_id and order_id;
                        // order_id is copied onto the detailed transaction later.
                        JSONArray eventTransactionIds = eventDetails.getJSONArray("transaction_ids");
                        //a reload replaces the previously loaded transactions
                        transactions.clear();
                        for (int i = 0; i < eventTransactionIds.length(); i++) {
                            JSONObject placeholderTrx = eventTransactionIds.getJSONObject(i);
                            // The loading flag marks a card whose details have not been fetched
                            // yet.
                            placeholderTrx.put("loading", true);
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
                public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                    receivingTitle.setText("Receiving # " + Utils.getJsonSafe(event, "reference_number"));
                    String eventSupplier = Utils.getJsonSafe(event, "supplier");
                    if (TextUtils.isEmpty(eventSupplier)) {
                        supplier.setVisibility(View.GONE);
                    } else {
                        supplier.setText("Supplier: " + eventSupplier);
                        supplier.setVisibility(View.VISIBLE);
                    }
                    String eventDestination = Utils.getJsonSafe(event, "receiving_location");
                    if (TextUtils.isEmpty(eventDestination)) {
                        destination.setVisibility(View.GONE);
                    } else {
                        destination.setText("Receiving Location: " + eventDestination);
                        destination.setVisibility(View.VISIBLE);
                    }
                    // Only the first card's details are fetched now; other cards load when the
                    // user swipes to them.
                    if (!transactions.isEmpty()) {
                        getTransactionDetails(0);
                    }
                    getEventTotals();
                    dismissProgressDialog();
                    // Reapplies the possibly new pallet cache to every tag scanned so far.
                    onCacheRefreshed();
                }
            });
            getTransactionDetails.execute((Void) null);
        }
    }

    /**
     * @desc wrapper function to get the currently selected transaction's details.
     */
    private void getSelectedTransactionDetails() {
        // The pager's current item is the index into transactions, since the adapter wraps that
        // same list.
        getTransactionDetails(transactionViewPager.getCurrentItem());
    }

    /**
     * @desc expand a particular transaction with details specific to this RFIDReceiving event.
     * @param position the index of the transaction, assumes it already exists in this.tranactions
     */
    private void getTransactionDetails(final int position) {
        // Every branch restarts the countdown: at once when there is nothing to fetch, otherwise
        // only after the response is loaded, so refreshes never overlap.
        if (!transactions.isEmpty()) {
            JSONObject transaction = transactions.get(position);
            final String selectedTransactionId = Utils.getJsonSafe(transaction, "transaction_id");
            if (!TextUtils.isEmpty(selectedTransactionId)) {
                try {
                    // put can only throw for invalid keys or values, so the exception is ignored.
                    transaction.put("loading", true);
                } catch (Exception ignore) {
                }
                notifyTransactionAdapter();
                String url = "/croptracker/receiving/action/getTransactionDetails?transaction_id=" + selectedTransactionId + "&event_id=" + receivingEventId;
                NetworkTask getTransactionDetails = new NetworkTask(c, url, new AsyncInterface() {
                    @Override
                    public NetworkResultSuccess parseResults(String resultString) {
                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                        try {
                            // If a reload left fewer transactions than this index, get throws and
                            // the catch reports the error instead of updating.
                            JSONObject oldTransaction = transactions.get(position);
                            // A reload may have put another transaction at this index meanwhile.
                            if (!Utils.getJsonSafe(oldTransaction, "transaction_id").equals(selectedTransactionId)) {
                                return resultSuccess;
                            }
                            JSONObject updatedTransaction = new JSONObject(resultString);
                            // The detail response is stored in place of the placeholder and keeps
                            // its order_id, for example order_id from the transaction_ids entry.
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
                    public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                        // Restarting here closes the auto-refresh loop: timer finish,
                        // refreshCurrentCard, fetch, restart countdown.
                        refreshTimer.startCountdown();
                        notifyTransactionAdapter();
                    }
                });
                getTransactionDetails.execute((Void) null);
            } else {
                refreshTimer.startCountdown();
            }
        } else {
            refreshTimer.startCountdown();
        }
    }

    /**
     * @desc fetch the latest event totals and rebuild the totals table
     */
    private void getEventTotals() {
        String url = "/croptracker/receiving/action/getEventTotals?event_id=" + receivingEventId;
        NetworkTask getEventTotals = new NetworkTask(c, url, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONArray eventTransactionTotals = new JSONArray(resultString);
                    // The totals table views are rebuilt here, while the response is parsed,
                    // rather than in loadIntoUI.
                    buildEventTotalsTable(eventTransactionTotals);
                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                refreshTimer.startCountdown();
                // Both pagers are notified so their page counts and placeholders stay current
                // after each refresh.
                notifyTransactionAdapter();
                notifyTagsAdapter();
            }
        });
        getEventTotals.execute((Void) null);
    }

    /**
     * @desc depending on the view currently visible, refresh the data set on that particular view
     * from the backend.
     */
    private void refreshCurrentCard() {
        // If no toggle is checked, getCheckedRadioButtonId returns -1, nothing is fetched and this
        // path does not restart the countdown.
        switch (viewToggles.getCheckedRadioButtonId()) {
            case R.id.viewTotals:
                getEventTotals();
                break;
            case R.id.viewTransactions:
                getSelectedTransactionDetails();
                break;
        }
    }

    /**
     * @desc notify the pager adapter of changes to the transactions array
     */
    private void notifyTransactionAdapter() {
        transactionAdapter.notifyDataSetChanged();
        updateTransactionsPageCount();
        // The placeholder replaces the cards only when the event has no transactions.
        transactionPlaceholder.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * @desc notify the tag pager adpater of changes to the tags array
     */
    private void notifyTagsAdapter() {
        tagsAdapter.notifyDataSetChanged();
        updateTagsPageCount();
        tagsPlaceholder.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * @desc update the transaction page count with View
     */
    private void updateTransactionsPageCount() {
        // Shows the 1-based position, for example the third of five cards gives "3 of 5"; an empty
        // list still reads "1 of 0" behind the placeholder.
        transactionPageCount.setText((transactionViewPager.getCurrentItem() + 1) + " of " + (transactionAdapter.getCount()));
    }

    /**
     * @desc update the tag page count View
     */
    private void updateTagsPageCount() {
        // Same format as the transaction count, for example the first of two scanned tags gives "1
        // of 2".
        tagsPageCount.setText((tagsViewPager.getCurrentItem() + 1) + " of " + (tagsAdapter.getCount()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (listener != null) listener.startListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) listener.stopListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown keeps its finish callback from refreshing views of a destroyed
        // activity.
        if (refreshTimer != null) refreshTimer.stopCountdown(true);
    }

    private void setupTagListener() {
        listener = new TagBroadcastProcessor(c, new TagBeepCallback() {
            @Override
            public void onTagBeeped(Tag tag, Bot fromBot, long when) {
                ScannedTag scannedTag = new ScannedTag(tag, fromBot, when);
                // A lookup miss here may start a full reload, after which onCacheRefreshed fills
                // in the pallet.
                scannedTag.setPalletFromCache(getCachedPalletForEPC(tag.getEpc(), true));
                tags.add(scannedTag);
                notifyTagsAdapter();
                // The count is one past the last index; ViewPager clamps it to the last page,
                // which shows the tag just added.
                tagsViewPager.setCurrentItem(tagsAdapter.getCount(), true);
                refreshTimer.expediteCountdown(0);
            }

            @Override
            public void onTagResponseUpdate(Tag newTag) {
                // Matches by EPC, newest scan first, so a response goes to the most recent scan of
                // that tag.
                int index = indexOfTag(newTag);
                if (index != -1) {
                    ScannedTag oldTag = tags.get(index);
                    // Only the first response is recorded; later updates for a tag that already
                    // has one change nothing and trigger no refresh.
                    if (TextUtils.isEmpty(oldTag.getResponse())) {
                        oldTag.setResponse(newTag.getResponse());
                        notifyTagsAdapter();
                        refreshCurrentCard();
                    }
                }
            }
        });
        // The dialog stays up until both EPC lists are downloaded and passed to the listener.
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
     * @desc switch what view is visible when the view toggles change state between each of the
     * available options.
     */
    private void setupViewToggleListener() {
        viewToggles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // The two containers are mutually exclusive; a toggle id matching neither case
                // leaves visibility unchanged.
                switch (checkedId) {
                    case R.id.viewTransactions:
                        transactionCards.setVisibility(View.VISIBLE);
                        totalsTable.setVisibility(View.GONE);
                        break;
                    case R.id.viewTotals:
                        transactionCards.setVisibility(View.GONE);
                        totalsTable.setVisibility(View.VISIBLE);
                        break;
                }
                // Switching views fetches that view's data at once instead of waiting for the
                // countdown.
                refreshCurrentCard();
            }
        });
    }

    private void setupRefreshTimer() {
        refreshTimer = new FTCountdownTimer(5, autoRefreshCountdownLabel, autoRefreshLoadingSpinner, new FTCountdownTimerListener() {
            @Override
            public void onTimerTick(int secondsLeft) {

            }

            @Override
            public void onTimerFinish() {
                // Refreshes only the visible view; that fetch's callback starts the next
                // countdown.
                refreshCurrentCard();
            }
        });
    }

    private int indexOfTag(Tag tag) {
        // Searches from the end so the newest scan of a repeated EPC is returned; -1 means no scan
        // has that EPC.
        for (int i = tags.size() - 1; i >= 0; i--) {
            try {
                ScannedTag scannedTag = tags.get(i);
                if (scannedTag.getEpc().equals(tag.getEpc())) {
                    return i;
                }
            } catch (Exception e) {
                // A tag whose EPC lookup throws, such as one with a null EPC, is skipped and the
                // search goes on.
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns null when the EPC is empty, the cache is not loaded yet, or the EPC is not a key;
     * the flag controls whether a miss may start a reload.
     */
    private JSONObject getCachedPalletForEPC(String epc, boolean refreshCacheIfNotFound) {
        JSONObject object = null;
        if (!TextUtils.isEmpty(epc) && eventPallets != null) {
            try {
                object = eventPallets.getJSONObject(epc);
            } catch (JSONException e) {
                //don't continuously refresh cache for the same epc
                if (!uncachedEPCs.contains(epc) && refreshCacheIfNotFound) {
                    uncachedEPCs.add(epc);
                    getRFIDReceivingScreen();
                }
                e.printStackTrace();
            }
        }
        return object;
    }

    private void onCacheRefreshed() {
        for (ScannedTag tag : tags) {
            tag.setPalletFromCache(getCachedPalletForEPC(tag.getEpc(), false));
        }
        notifyTagsAdapter();
    }

    private void setupTransactionsPager() {
        transactions = new ArrayList<>();
        // The adapter reads the transactions list directly; changes show only after
        // notifyTransactionAdapter.
        transactionAdapter = new TransactionCardPagerAdapter(transactions, c);
        transactionViewPager.setAdapter(transactionAdapter);
        transactionViewPager.setPageTransformer(true, new ZoomOutPagerTransformer());
        transactionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                isPageChanged = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fetching on idle instead of in onPageSelected avoids one request per page passed
                // during a fast swipe.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (isPageChanged) {
                        getSelectedTransactionDetails();
                        isPageChanged = false;
                    }
                }
            }
        });
    }

    private void setupTagsPager() {
        tags = new ArrayList<>();
        tagsAdapter = new TagPagerAdapter(tags, c);
        tagsViewPager.setAdapter(tagsAdapter);
        tagsViewPager.setPageTransformer(true, new ZoomOutPagerTransformer());
        tagsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tag cards need no fetch on swipe, only a page count update.
                updateTagsPageCount();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void buildEventTotalsTable(JSONArray eventTransactionTotals) {
        // The two colors mark rows with nothing remaining against rows still in progress.
        int defaultTextColor = ContextCompat.getColor(c, android.R.color.tertiary_text_light);
        int completedTextColor = ContextCompat.getColor(c, R.color.colorPrimary);
        // Rows are rebuilt from scratch on each refresh, so old rows never linger.
        totalsTable.removeAllViews();
        if (eventTransactionTotals != null) {
            for (int i = 0; i < eventTransactionTotals.length(); i++) {
                JSONObject lineItem = null;
                try {
                    lineItem = eventTransactionTotals.getJSONObject(i);
                } catch (Exception ignore) {
                }
                LinearLayout lineItemHolder = new LinearLayout(c);
                // Zero height with weight 1 makes every row share the table height equally, for
                // example four rows each take a quarter.
                lineItemHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                lineItemHolder.setOrientation(LinearLayout.VERTICAL);
                LayoutInflater inflater = LayoutInflater.from(c);
                View lineItemRow = inflater.inflate(R.layout.line_item_large_format, totalsTable, false);
                //sync local views
                TextView product = (TextView) lineItemRow.findViewById(R.id.product);
                TextView progress = (TextView) lineItemRow.findViewById(R.id.progress);
                TextView remaining = (TextView) lineItemRow.findViewById(R.id.remaining);
                ImageView complete = (ImageView) lineItemRow.findViewById(R.id.complete);
                //extract progress data
                String productName = Utils.getJsonSafe(lineItem, "product_name");
                String progressQty = Utils.getJsonSafe(lineItem, "progress");
                String totalQty = Utils.getJsonSafe(lineItem, "total");
                String remainingQty = Utils.getJsonSafe(lineItem, "remaining");
                //sync with ui
                product.setText(productName);
                progress.setText(progressQty + "/" + totalQty);
                remaining.setText(remainingQty + " remaining");
                // A row counts as complete only when remaining is exactly the string "0": progress
                // "8" of total "8" shows "8/8" centered with the check image; remaining "3" shows
                // "5/8" and "3 remaining".
                if (remainingQty.equals("0")) {
                    complete.setVisibility(View.VISIBLE);
                    remaining.setVisibility(View.GONE);
                    progress.setTextColor(completedTextColor);
                    progress.setGravity(Gravity.CENTER);
                } else {
                    complete.setVisibility(View.GONE);
                    remaining.setVisibility(View.VISIBLE);
                    progress.setTextColor(defaultTextColor);
                    progress.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                }
                //apply row color
                String rowClass = Utils.getJsonSafe(lineItem, "row_class");
                // Only the row class "warning" changes the row background; any other class keeps
                // the default.
                if (!TextUtils.isEmpty(rowClass) && rowClass.equals("warning")) {
                    lineItemHolder.setBackgroundColor(Color.parseColor("#FCF8E3"));
                }
                //add progress line item to the table
                lineItemHolder.addView(lineItemRow);
                totalsTable.addView(lineItemHolder);
                //add line
                if (i + 1 != eventTransactionTotals.length()) {
                    View dividerLine = new View(c);
                    dividerLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    dividerLine.setBackgroundColor(ContextCompat.getColor(c, R.color.dividers));
                    totalsTable.addView(dividerLine);
                }
            }
        }
    }
}
