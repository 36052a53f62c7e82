/*
 * Shows incoming push notifications in one swipeable pager and the server's packing input queue in
 * a second pager, and checks each packing notification's tag against that queue. onCreate builds
 * both pagers over empty lists and starts a queue fetch. While the activity is resumed, local
 * broadcasts either add a notification through handleNotificationReceived or trigger a queue
 * refresh. A packing tag that matches the head of the queue starts a countdown and then a refresh,
 * while any other tag is colored only after a fresh fetch. Every fetch goes through getInputQueue,
 * whose callbacks parse into the shared queued and packed lists and then hand the new queue list
 * to the input queue adapter.
 */
package com.valsatia.fruittracker.gcm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleCloudMessages extends AppCompatActivity {

    /**
     * Holds the activity itself so that anonymous listeners and receivers can pass a Context
     * without qualifying this.
     */
    private Context c = this;
    private String TAG = "GCM";
    private ViewPager viewPager;
    private ViewPager inputQueue;
    private TextView queueCount;
    private TextView placeholderView;
    private TextView queuePlaceholder;
    private TextView countdownMessage;
    private TextView pageCount;
    private GCMPagerAdapter adapter;
    private InputQueuePagerAdapter inputQueueAdapter;
    private ArrayList<PushMessage> messagesArray;
    private ArrayList<QueuedInventoryItem> queuedInventoryItems;
    private ArrayList<QueuedInventoryItem> packedInventoryItems;
    private FruitTrackerApp app;
    private BroadcastReceiver pushMsgBroadcastReceiver;
    private BroadcastReceiver triggerRefreshBroadcastReceiver;
    private SharedPreferences prefs;
    private Typeface tf;
    /**
     * Set when refreshInputQueue starts a refresh and cleared only in standardOnQueueRefresh's
     * loadIntoUI, so any refresh request made before that point is dropped.
     */
    private boolean isRefreshing = false;
    /**
     * Kept so that onDestroy can cancel a countdown that is still pending.
     */
    private CountDownTimer countdown;
    private LinearLayout refreshingLayout;
    
    /**
     * Delay before the automatic refresh after a next-in-queue tag arrives: 10 * 1000 = 10000 ms,
     * with one tick per second.
     */
    private int COUNTDOWN_MILLIS = 10 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcm_screen);
        tf = Typeface.createFromAsset(getAssets(), "DejaVuSans-Bold.ttf");
        app = (FruitTrackerApp) getApplicationContext();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        inputQueue = (ViewPager) findViewById(R.id.inputQueue);
        queueCount = (TextView) findViewById(R.id.queueCount);
        placeholderView = (TextView) findViewById(R.id.placeholderView);
        queuePlaceholder = (TextView) findViewById(R.id.queuePlaceholder);
        countdownMessage = (TextView) findViewById(R.id.refreshMsg);
        pageCount = (TextView) findViewById(R.id.pageCount);
        refreshingLayout = (LinearLayout) findViewById(R.id.refreshing);
        // The settings dialog writes to this same preference file, and Utils.hasNotificationPref
        // reads it to filter messages.
        prefs = getSharedPreferences("com.valsatia.fruittracker",
                Context.MODE_PRIVATE);

        // Both placeholders start visible because both lists are empty until a message arrives or
        // the first queue fetch completes.
        placeholderView.setVisibility(View.VISIBLE);
        queuePlaceholder.setVisibility(View.VISIBLE);
        messagesArray = new ArrayList<PushMessage>();
        // messagesArray is never reassigned; later code only appends to it or replaces entries in
        // place, then notifies this adapter.
        adapter = new GCMPagerAdapter(messagesArray, c, tf);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ZoomOutPagerTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so with three messages the first page reads "1 of 3".
                pageCount.setText((position + 1) + " of " + adapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Both fields are replaced with new lists on every parse, so inputQueueAdapter must be
        // handed the new queue list through swapItems each time.
        queuedInventoryItems = new ArrayList<>();
        packedInventoryItems = new ArrayList<>();
        inputQueueAdapter = new InputQueuePagerAdapter(queuedInventoryItems, c, tf);
        inputQueue.setAdapter(inputQueueAdapter);
        inputQueue.setPageTransformer(true, new ZoomOutPagerTransformer());

        inputQueue.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                queueCount.setText((position + 1) + " of " + inputQueueAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The first fetch runs without a countdown and passes through the same isRefreshing guard
        // as every later refresh.
        refreshInputQueue(false);

        pushMsgBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The null and empty checks keep equals from being called on a missing action,
                // even though the filter registered in onResume already limits which actions
                // arrive.
                if (intent.getAction() != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("MESSAGE_RECEIVED")) {
                    // Expects the sender to put a serializable PushMessage under this key.
                    PushMessage msg = (PushMessage) intent.getSerializableExtra("EXTRA_PUSH_MSG");
                    Log.v("cloud msgs", msg.toString());
                    handleNotificationReceived(msg);
                }
            }
        };

        // Any broadcast matching the refresh filter reloads the queue at once, subject to the
        // isRefreshing guard.
        triggerRefreshBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshInputQueue(false);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered only between onResume and onPause, so broadcasts sent while
        // this screen is not in the foreground never reach it.
        LocalBroadcastManager.getInstance(c).registerReceiver(pushMsgBroadcastReceiver,
                new IntentFilter("MESSAGE_RECEIVED"));
        LocalBroadcastManager.getInstance(c).registerReceiver(triggerRefreshBroadcastReceiver,
                new IntentFilter("REFRESH_INPUT_QUEUE"));
    }

    @Override
    protected void onPause() {
        // Unregistering is wrapped so that a failure is only logged and super.onPause still runs.
        try {
            LocalBroadcastManager.getInstance(c).unregisterReceiver(pushMsgBroadcastReceiver);
            LocalBroadcastManager.getInstance(c).unregisterReceiver(triggerRefreshBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a pending onFinish from starting a network fetch after the
        // activity is gone.
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }

    /**
     * Messages whose type the preferences filter out are ignored entirely, with no beep and no
     * card. Accepted messages are appended to the notification pager, and packing messages then
     * have their tag checked against the current queue.
     */
    private void handleNotificationReceived(final PushMessage msg) {
        if (Utils.hasNotificationPref(msg.getType(), prefs)) {
            if (prefs.getBoolean("PREFS_PLAY_BEEP", true)) {
                Utils.playProcessSound(c);
            }
            viewPager.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            pageCount.setVisibility(View.VISIBLE);
            // idx is the list size before insertion, which is the new message's index. It is
            // captured so the asynchronous callback below can recolor that same card; with three
            // messages already shown, idx is 3.
            final int idx = messagesArray.size();
            messagesArray.add(idx, msg);
            adapter.notifyDataSetChanged();
            updatePageCount(viewPager);
            // getCount is one past the last index, and ViewPager clamps it, so this scrolls to the
            // newly added last page.
            viewPager.setCurrentItem(adapter.getCount(), true);

            if (!TextUtils.isEmpty(msg.getType()) && msg.getType().equals("packing")) {
                // When the tag matches the head of the local queue, no color is set here; instead
                // the queue is reloaded after the countdown.
                if (isTagNextInQueue(msg)) {
                    refreshInputQueue(true);
                } else {
                    // Any other tag is shown yellow straight away and recolored once it has been
                    // checked against a freshly fetched queue.
                    setNotificationBackgroundColour(idx, R.drawable.rounded_corners_yellow);
                    AsyncInterface onQueueRefresh = new AsyncInterface() {
                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            return parseQueueResults(resultString);
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                            // parseQueueResults has just replaced queuedInventoryItems with a new
                            // list, so the adapter has to be given that list again.
                            inputQueueAdapter.swapItems(queuedInventoryItems);
                            // An empty queue would read "1 of 0", which is why the next line hides
                            // the count when the list is empty.
                            queueCount.setText("1 of " + inputQueueAdapter.getCount());
                            queueCount.setVisibility(queuedInventoryItems.isEmpty() ? View.GONE : View.VISIBLE);
                            // Green: next in queue, red: unknown tag, yellow: queued or already packed
                            if (isTagNextInQueue(msg)) {
                                setNotificationBackgroundColour(idx, R.drawable.rounded_corners_green);
                            } else if (!isTagInQueue(msg) && !isTagPacked(msg)) {
                                setNotificationBackgroundColour(idx, R.drawable.rounded_corners_red);
                            } else {
                                setNotificationBackgroundColour(idx, R.drawable.rounded_corners_yellow);
                            }
                            inputQueue.setVisibility(View.VISIBLE);
                            refreshingLayout.setVisibility(View.GONE);
                            queuePlaceholder.setVisibility(queuedInventoryItems.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    };
                    // This path calls getInputQueue directly, so it neither sets nor checks
                    // isRefreshing.
                    getInputQueue(onQueueRefresh);
                }
            }
        }
    }

    /**
     * Replaces the drawable stored on the message and notifies the adapter so that the card is
     * redrawn with the new background.
     */
    private void setNotificationBackgroundColour(int notificationIdx, int colour) {
        PushMessage msg = messagesArray.get(notificationIdx);
        msg.setBackground(ContextCompat.getDrawable(c, colour));
        messagesArray.set(notificationIdx, msg);
        adapter.notifyDataSetChanged();
    }

    /**
     * Compares only the first queued item's label. With queued labels "999" then "998", tag "999"
     * returns true and "998" returns false; an empty tag or an empty queue returns false.
     */
    private boolean isTagNextInQueue(PushMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.getTag()) || queuedInventoryItems.isEmpty()) {
            return false;
        }
        QueuedInventoryItem currentTopOfQueue = queuedInventoryItems.get(0);
        return (currentTopOfQueue != null && !TextUtils.isEmpty(currentTopOfQueue.getOrgRfidtagLabel())
                && currentTopOfQueue.getOrgRfidtagLabel().equals(msg.getTag()));
    }

    /**
     * Scans the whole queue, skipping null items and items without a label.
     */
    private boolean isTagInQueue(PushMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.getTag()) || queuedInventoryItems.isEmpty()) {
            return false;
        }
        for (QueuedInventoryItem item: queuedInventoryItems) {
            if (item != null && !TextUtils.isEmpty(item.getOrgRfidtagLabel()) && item.getOrgRfidtagLabel().equals(msg.getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isTagInQueue, but over the items that the last fetch reported as packed.
     */
    private boolean isTagPacked(PushMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.getTag()) || packedInventoryItems.isEmpty()) {
            return false;
        }
        for (QueuedInventoryItem item: packedInventoryItems) {
            if (item != null && !TextUtils.isEmpty(item.getOrgRfidtagLabel()) && item.getOrgRfidtagLabel().equals(msg.getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * In countdown mode the remaining whole seconds are shown on each tick and the fetch runs when
     * the timer finishes; otherwise the fetch runs at once.
     */
    private void refreshInputQueue(boolean withCountdown) {
        if (!isRefreshing) {
            isRefreshing = true;
            if (withCountdown) {
                countdownMessage.setVisibility(View.VISIBLE);
                countdown = new CountDownTimer(COUNTDOWN_MILLIS, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 9500 ms shows "9".
                        countdownMessage.setText(String.valueOf(millisUntilFinished / 1000));
                    }

                    public void onFinish() {
                        getInputQueue(standardOnQueueRefresh());
                    }
                }.start();
            } else {
                getInputQueue(standardOnQueueRefresh());
            }
        }
    }

    /**
     * Hides the queue and placeholder and shows the refreshing indicator until the callback's
     * loadIntoUI restores them. The callback supplies both the parsing and the UI update for the
     * response from the packing input queue action.
     */
    private void getInputQueue(AsyncInterface onQueueRefresh) {
        queuePlaceholder.setVisibility(View.GONE);
        countdownMessage.setVisibility(View.GONE);
        refreshingLayout.setVisibility(View.VISIBLE);
        inputQueue.setVisibility(View.GONE);
        NetworkTask getPackingInputQueue = new NetworkTask(c, "/croptracker/packing/action/getPackingInputQueue", onQueueRefresh);
        getPackingInputQueue.execute((Void) null);
    }

    /**
     * Plain refresh callback used by refreshInputQueue; unlike the notification callback, it
     * clears isRefreshing and recolors nothing.
     */
    private AsyncInterface standardOnQueueRefresh() {
        return new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                return parseQueueResults(resultString);
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                inputQueueAdapter.swapItems(queuedInventoryItems);
                queueCount.setText("1 of " + inputQueueAdapter.getCount());
                queueCount.setVisibility(queuedInventoryItems.isEmpty() ? View.GONE : View.VISIBLE);
                isRefreshing = false;
                inputQueue.setVisibility(View.VISIBLE);
                refreshingLayout.setVisibility(View.GONE);
                queuePlaceholder.setVisibility(queuedInventoryItems.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * Both lists are replaced before parsing, so a failure partway through leaves them holding
     * only the items read so far. The exception is reported, and the result is returned with
     * success set to false and the exception message as its error.
     */
    private NetworkResultSuccess parseQueueResults(String resultString) {
        NetworkResultSuccess result = new NetworkResultSuccess();
        try {
            queuedInventoryItems = new ArrayList<>();
            packedInventoryItems = new ArrayList<>();
            JSONObject resultObj = new JSONObject(resultString);
            // Packed items are read from every response, including one that carries errorMessage,
            // so isTagPacked still has data when the queue itself is not returned.
            JSONArray aPackedInventoryItems = resultObj.getJSONArray("aPackedInventoryItems");
            for (int i = 0; i < aPackedInventoryItems.length(); i++) {
                // Each array element is read as JSON text and decoded by a new Gson instance into
                // a QueuedInventoryItem.
                packedInventoryItems.add(new Gson().fromJson(aPackedInventoryItems.getString(i), QueuedInventoryItem.class));
            }
            // When errorMessage is present the queue stays empty and the message becomes the
            // placeholder text, which loadIntoUI shows because the queue is empty.
            if (resultObj.has("errorMessage")) {
                queuePlaceholder.setText(resultObj.getString("errorMessage"));
            } else {
                queuePlaceholder.setText("Queued inventory will show up here");
                JSONArray aQueuedInventoryItems = resultObj.getJSONArray("aQueuedInventoryItems");
                for (int i = 0; i < aQueuedInventoryItems.length(); i++) {
                    queuedInventoryItems.add(new Gson().fromJson(aQueuedInventoryItems.getString(i), QueuedInventoryItem.class));
                }
            }
        } catch (Exception e) {
            // Missing keys and malformed JSON both end up here.
            app.sendErrorMessage(c, e);
            e.printStackTrace();
            result.setSuccess(false);
            result.setErrorMsg(e.getMessage());
        }
        return result;
    }

    /**
     * Setting the same adapter again makes the pager rebuild all its pages and resets it to the
     * first page, so the saved position is restored afterwards.
     */
    private void updatePageCount(ViewPager viewPager) {
        int currentItem = viewPager.getCurrentItem();
        viewPager.setAdapter(viewPager.getAdapter());
        viewPager.setCurrentItem(currentItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gcm_stream_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case R.id.gcm_settings:
                // The order of these items matches the switch in onClick: 0 is packing, 1 is
                // harvest and 2 is beep. All three default to true when unset, as the beep check
                // in handleNotificationReceived also does.
                CharSequence[] items = {"View Packing Notifications", "View Harvest Notifications", "Enable Beep On Receive"};
                boolean[] checkedItems = {prefs.getBoolean("PREFS_PACK_NOTIFICATIONS", true),
                        prefs.getBoolean("PREFS_HARVEST_NOTIFICATIONS", true),
                        prefs.getBoolean("PREFS_PLAY_BEEP", true)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Notification Preferences");
                builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                        switch (indexSelected) {
                            case 0:
                                // Each toggle is saved immediately, so the changes persist even if
                                // the dialog is closed without pressing OK.
                                prefs.edit().putBoolean("PREFS_PACK_NOTIFICATIONS", isChecked).apply();
                                break;
                            case 1:
                                prefs.edit().putBoolean("PREFS_HARVEST_NOTIFICATIONS", isChecked).apply();
                                break;
                            case 2:
                                prefs.edit().putBoolean("PREFS_PLAY_BEEP", isChecked).apply();
                                break;
                            default:
                                break;
                        }
                    }
                })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                success = true;
                break;
            // Simulated packing notifications for testing
            case R.id.receive999:
                // Builds a packing message with a fixed tag and passes it through the same
                // handling as a received broadcast, so these menu entries exercise the queue
                // matching and coloring.
                PushMessage msg = new PushMessage("tagbot", "packing", "Packing Input", "<br><br>25.00 Bin(s)<br>19AUG2016-NORTHAPPLEBLOCK-0001<br>0.00 (s)<br><br>Cold Storage #2, 1, b, middle", "999");
                handleNotificationReceived(msg);
                success = true;
                break;
            case R.id.receive998:
                msg = new PushMessage("tagbot", "packing", "Packing Input", "<br><br>25.00 Bin(s)<br>19AUG2016-NORTHAPPLEBLOCK-0002<br>0.00 (s)<br><br>Cold Storage #2, 1, b, middle", "998");
                handleNotificationReceived(msg);
                success = true;
                break;
            case R.id.receive997:
                msg = new PushMessage("tagbot", "packing", "Packing Input", "<br><br>25.00 Bin(s)<br>19AUG2016-NORTHAPPLEBLOCK-0003<br>0.00 (s)<br><br>Cold Storage #2, 1, b, middle", "997");
                handleNotificationReceived(msg);
                success = true;
                break;
            case R.id.receive996:
                msg = new PushMessage("tagbot", "packing", "Packing Input", "<br><br>25.00 Bin(s)<br>19AUG2016-NORTHAPPLEBLOCK-0004<br>0.00 (s)<br><br>Cold Storage #2, 1, b, middle", "996");
                handleNotificationReceived(msg);
                success = true;
                break;
            default:
                // Items not handled above are passed to the superclass.
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }
}
