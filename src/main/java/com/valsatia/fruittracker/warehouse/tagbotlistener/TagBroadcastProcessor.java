/*
 * Turns JSON messages relayed through UDPListenerService broadcasts into per-bot tag lists and
 * decides when to play a scan sound. Each message is parsed into Bot objects, kept in bots by MAC
 * address. processRead then finds bots that read one of myEPCs within MAX_BOT_READ_SECONDS. For
 * each other tag such a bot read near that moment, it records a beep and notifies the callback. On
 * later updates for a known bot, its beeped-tag map is pruned, so a tag can beep again once it
 * leaves the bot's list or the drain time passes. startListener must run before broadcasts can
 * arrive, and stopListener undoes it.
 */
package com.valsatia.fruittracker.warehouse.tagbotlistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagBroadcastProcessor {
    /**
     * Window, in seconds, in which a bot must have read one of myEPCs for processRead to look at
     * that bot's other tags.
     */
    private static final int MAX_BOT_READ_SECONDS = 7;
    private static final String PREFS_BEEP_LIST_DRAIN_SECONDS = "PREFS_BEEP_LIST_DRAIN_SECONDS";
    private static final String PREFS_TABLET_PALLET_PAIR_THRESHOLD_SECONDS = "PREFS_TABLET_PALLET_PAIR_THRESHOLD_SECONDS";
    private BroadcastReceiver onBroadcastReceived;
    private Context c;
    private static final String TAG = "TagBroadcastProcessor";
    private TagBeepCallback callback;
    private List<Bot> bots;
    /**
     * EPCs on this device: used to find bots near it, and skipped as beep candidates along with
     * otherCartEPCs.
     */
    private ArrayList<String> myEPCs =  new ArrayList<>();
    private ArrayList<String> otherCartEPCs =  new ArrayList<>();
    private SharedPreferences prefs;

    public TagBroadcastProcessor(Context c, TagBeepCallback callback) {
        this.c = c;
        this.callback = callback;
        prefs = this.c.getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE);

        bots = new ArrayList<>();
        // Writes the current values back, so the defaults of 2 and 15 seconds are stored the first
        // time.
        loadTimingsFromPrefs();

        onBroadcastReceived = new BroadcastReceiver() {
            @Override
            public synchronized void onReceive(Context context, Intent intent) {
                try {
                    handleBroadcastReceived(intent.getStringExtra("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void handleBroadcastReceived(String message) {
        //message will be the entire JSON from the bot
        //parse into objects
        try {
            // processRead runs after parsing so it sees this message's tags. If parsing throws,
            // processRead is skipped, but bots handled before the failing entry keep their
            // updates.
            parseJSON(message);
            processRead();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseJSON(String jsonString) throws JSONException {
        // Expects a JSON array of bot objects, each with mac_addr, bot_name, lastPing and a tags
        // array. getString throws JSONException on a missing key, which aborts the rest of the
        // message.
        JSONArray aJsonBots = new JSONArray(jsonString);
        for (int i = 0; i < aJsonBots.length(); i++) {
            JSONObject jsonBot = aJsonBots.getJSONObject(i);

            String macAddress = jsonBot.getString("mac_addr");
            String name = jsonBot.getString("bot_name");
            // Non-numeric or missing-as-text values become 0 through safeParseLong instead of
            // failing.
            long lastPing = safeParseLong(jsonBot.getString("lastPing"));

            List<Tag> updatedTagList = new ArrayList<>();

            JSONArray botTags = jsonBot.getJSONArray("tags");
            for (int j = 0; j < botTags.length(); j++) {
                JSONObject jsonTag = botTags.getJSONObject(j);

                String epc = Utils.formatEPC(jsonTag.getString("epc"));
                String response = jsonTag.getString("response");
                long responseTime = safeParseLong(jsonTag.getString("responseTime"));
                long lastRead = safeParseLong(jsonTag.getString("lastRead"));
                long firstRead = safeParseLong(jsonTag.getString("firstRead"));
                String antenna = jsonTag.getString("ant");
                long lastSent = safeParseLong(jsonTag.getString("lastSent"));

                Tag tag = new Tag(epc, lastRead, responseTime, firstRead, antenna, lastSent, response);
                updatedTagList.add(tag);

                if (callback != null) {
                    // The callback sees every parsed tag on every message, whether or not it later
                    // beeps.
                    callback.onTagResponseUpdate(tag);
                }
            }

            Bot bot = getBotWithMac(macAddress);
            if (bot != null) {
                bot.setName(name);
                bot.setLastPing(lastPing);
                // The whole tag list is replaced, so tags absent from this message are dropped.
                // Pruning runs after the replacement so that it checks against the new list.
                bot.setTags(new ArrayList<>(updatedTagList));
                pruneBotBeepedList(bot);
            } else {
                // A bot with an unseen MAC is appended and is not pruned on this pass.
                Bot newBot = new Bot(macAddress, name, lastPing);
                newBot.setTags(new ArrayList<>(updatedTagList));
                bots.add(newBot);
            }
        }
    }

    private void processRead() {
        //first, determine what TBs are within dist from me in the last MAX_BOT_READ_SECONDS seconds
        //key is bot, when is long value
        HashMap<Bot, Long> botsThatHaveSeenMe = getBotsThatHaveSeenMeAndWhen(MAX_BOT_READ_SECONDS, System.currentTimeMillis() / 1000);
        if (botsThatHaveSeenMe.entrySet().size() == 0) {
            Log.d(TAG, "No bots have seen me in the last " + MAX_BOT_READ_SECONDS + "secs");
        }
        for (Map.Entry<Bot, Long> entry : botsThatHaveSeenMe.entrySet()) {
            Bot bot = entry.getKey();
            long botReadMeTS = entry.getValue();
            boolean shouldBeep = false;
            // A tag qualifies if it is not in myEPCs or otherCartEPCs, its lastRead is within the
            // pair threshold (default 2) of when the bot read this device, and it is not yet in
            // the bot's beeped map. With the device read at 1000, a pallet read at 1002 qualifies
            // and one at 1003 does not.
            for (Tag tag : bot.getTags()) {
                //check that not a tag on me or on another cart
                if (!myEPCs.contains(tag.getEpc()) && !otherCartEPCs.contains(tag.getEpc())) {
                    //check that the tag read by me was within the threshold
                    if (Math.abs(tag.getLastReadTimestamp() - botReadMeTS) <= getTabletPalletPairThresholdSeconds()) {
                        //check that not already beeped
                        if (!bot.getBeepedTags().keySet().contains(tag)) {
                            // The flag gives one sound per bot per message, even when several of
                            // its tags qualify.
                            shouldBeep = true;
                            Log.d(TAG, "Going to beep for tag: " + tag.getEpc());
                            //update beep list, and beep it once for all beepable items
                            long beepTime = System.currentTimeMillis() / 1000;
                            // Because Tag equality is by EPC, this key blocks later reads of the
                            // same EPC from beeping until pruning removes it.
                            bot.getBeepedTags().put(tag, beepTime);
                            if (callback != null) {
                                callback.onTagBeeped(tag, bot, beepTime);
                            }
                        }
                    }
                }
            }

            if (shouldBeep) {
                beep();
            }
        }
    }

    public void pruneBotBeepedList(Bot bot) {
        // An explicit iterator lets entries be removed while iterating.
        Iterator<Map.Entry<Tag, Long>> iter = bot.getBeepedTags().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Tag, Long> entry = iter.next();
            //remove if it no longer exists in the bot's list i.e. is not scanned; OR
            // if more than PREFS_BEEP_LIST_DRAIN_SECONDS has elapsed since it was last beeped.
            if (!bot.getTags().contains(entry.getKey()) ||
                    Math.abs((System.currentTimeMillis() / 1000) - entry.getValue()) > getBeepListDrainSeconds()) {
                //remove it
                Log.d("BOT", "pruneBeepedList: removing " + entry.getKey().getEpc() + " from bot " + bot.getName() + "'s beep list");
                iter.remove();
            }
        }
    }

    private Bot getBotWithMac(String mac) {
        for (Bot bot : bots) {
            if (bot.getMacAddress().equals(mac)) {
                return bot;
            }
        }
        // A null result tells parseJSON to create a new Bot.
        return null;
    }

    private HashMap<Bot, Long> getBotsThatHaveSeenMeAndWhen(int withinSeconds, long nowTS) {
        HashMap<Bot, Long> botsThatHaveSeenMeAndWhen = new HashMap<>();
        for (Bot bot : bots) {
            for (Tag tag: bot.getTags()) {
                // If a bot holds several of myEPCs in the window, the later one in tag-list order
                // overwrites the stored timestamp.
                if (myEPCs.contains(tag.getEpc())) {
                    Log.d(TAG, "bot " + bot.getName() + " saw me " + Math.abs(tag.getLastReadTimestamp() - nowTS) + "secs ago");
                }
                // The absolute difference means a timestamp slightly ahead of now also counts.
                if (myEPCs.contains(tag.getEpc()) && Math.abs(tag.getLastReadTimestamp() - nowTS) <= withinSeconds) {
                    botsThatHaveSeenMeAndWhen.put(bot, tag.getLastReadTimestamp());
                }
            }
        }
        return botsThatHaveSeenMeAndWhen;
    }

    public void startListener() {
        c.startService(new Intent(c, UDPListenerService.class));
        IntentFilter filter = new IntentFilter(UDPListenerService.UDP_BROADCAST);
        // From TIRAMISU onward the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            c.registerReceiver(onBroadcastReceived, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(onBroadcastReceived, filter);
        }
    }

    public void stopListener() {
        c.stopService(new Intent(c, UDPListenerService.class));
        try {
            // unregisterReceiver throws if the receiver is not registered, for example when
            // stopListener runs twice; that exception is caught here.
            c.unregisterReceiver(onBroadcastReceived);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void beep() {
        //so it plays through the speaker even when a wired headset is plugged in
        final AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // The flag records whether the audio mode was changed, so the completion handler restores
        // it only in that case.
        final boolean routedToSpeaker = am.isWiredHeadsetOn();
        if (routedToSpeaker) {
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setSpeakerphoneOn(true);
        }

        final MediaPlayer mp = MediaPlayer.create(c, R.raw.tagbot_scan_proc);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Release and audio restore run 500 ms after playback ends, on a Handler bound to
                // the looper of the thread running onCompletion.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mp.release();
                        if (routedToSpeaker) {
                            am.setSpeakerphoneOn(false);
                            am.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                }, 500);
            }
        });
        mp.start();
    }

    /**
     * Returns 0 for null, empty or non-numeric input, so a bad timestamp reads as epoch 0 rather
     * than failing the message.
     */
    private long safeParseLong(String string) {
        try {
            return Long.parseLong(string);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, leaving out zero parts. For example, 3725
     * gives "1h 2m5s" and 60 gives "1m". Zero or negative input returns a fixed HTML-escaped
     * string.
     */
    public static String getDurationBreakdown(long seconds) {
        if (seconds <= 0) {
            return "&lt;0 sec";
        }

        long millis = seconds * 1000;
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);
        if (hours > 0) {
            sb.append(hours);
            sb.append("h");
            sb.append(" ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m");
        }
        if (secondsLeft > 0) {
            sb.append(secondsLeft);
            sb.append("s");
        }
        return (sb.toString());
    }

    public ArrayList<String> getMyEPCs() {
        return myEPCs;
    }

    public void setMyEPCs(ArrayList<String> myEPCs) {
        // Stores the caller's list itself, so later changes the caller makes to it affect
        // processRead.
        this.myEPCs = myEPCs;
    }

    public ArrayList<String> getOtherCartEPCs() {
        return otherCartEPCs;
    }

    public void setOtherCartEPCs(ArrayList<String> otherCartEPCs) {
        this.otherCartEPCs = otherCartEPCs;
    }

    private void loadTimingsFromPrefs() {
        setTabletPalletPairThresholdSeconds(getTabletPalletPairThresholdSeconds());
        setBeepListDrainSeconds(getBeepListDrainSeconds());
    }

    /**
     * Read from preferences on every call, so a new value takes effect at once, even partway
     * through processRead's loop.
     */
    public int getBeepListDrainSeconds() {
        return prefs.getInt(PREFS_BEEP_LIST_DRAIN_SECONDS, 15);
    }

    public void setBeepListDrainSeconds(int value) {
        prefs.edit().putInt(PREFS_BEEP_LIST_DRAIN_SECONDS, value).apply();
    }

    public int getTabletPalletPairThresholdSeconds() {
        return prefs.getInt(PREFS_TABLET_PALLET_PAIR_THRESHOLD_SECONDS, 2);
    }

    public void setTabletPalletPairThresholdSeconds(int value) {
        prefs.edit().putInt(PREFS_TABLET_PALLET_PAIR_THRESHOLD_SECONDS, value).apply();
    }
}
