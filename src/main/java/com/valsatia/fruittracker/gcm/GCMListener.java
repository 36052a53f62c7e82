/*
 * Receives GCM push messages and routes each one by its "stream" value. A "pallet_notification"
 * message becomes a system notification whose tap opens FamousPalletNotificationReceiver with the
 * full message bundle, unless the user has turned that preference off. A "tagbot" message for the
 * organisation currently selected in FruitTrackerApp is wrapped in a PushMessage and sent as a
 * local "MESSAGE_RECEIVED" broadcast. A "trigger_refresh" message sends a local broadcast whose
 * action is the message's "type". Messages with any other or missing stream are ignored.
 */
package com.valsatia.fruittracker.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;

public class GCMListener extends GcmListenerService {
    private static final String TAG = "GCMListener";
    private Context c;

    public GCMListener() {
        this.c = this;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (data != null) {
            // TextUtils.isEmpty first rules out a missing stream, so the equals call never runs on
            // null.
            if (!TextUtils.isEmpty(data.getString("stream")) && data.getString("stream").equals("pallet_notification")) {
                SharedPreferences loginPrefs = getSharedPreferences("com.valsatia.fruittracker",  Context.MODE_PRIVATE);
                // The preference defaults to true, so pallet notifications are shown until the
                // setting has been stored as false.
                if(loginPrefs.getBoolean("PREFS_FAMOUS_PALLET_CHANGE_NOTIFICATIONS", true)) {
                    // For example, pallet_tag "T100", removed "true" and org_name "Orchard A" give
                    // "Famous Pallet T100 has been removed for Orchard A".
                    String message = "Famous Pallet " + data.getString("pallet_tag") + " has been " + (data.getString("removed").equals("true") ? "removed" : "updated") + " for " + data.getString("org_name");
                    ArrayList<Intent> backstack = new ArrayList<>();
                    // The whole received bundle is passed on, so the receiver activity reads the
                    // same keys the push carried.
                    backstack.add(new Intent(this, FamousPalletNotificationReceiver.class).putExtra("NOTIFICATION_DATA", data));
                    sendNotification("Famous Pallet Notification", message, backstack);
                }
            }
            else if (!TextUtils.isEmpty(data.getString("stream")) && data.getString("stream").equals("tagbot")) {
                FruitTrackerApp app = (FruitTrackerApp) getApplication();
                String org_id = data.getString("org_id");
                if (!TextUtils.isEmpty(org_id)) {
                    // The org id arrives as a string, so the current id is turned into a string
                    // before comparing; a push with "42" is only forwarded while org 42 is
                    // selected, and others are dropped.
                    if (org_id.equals(String.valueOf(app.getCurrentOrgId()))) {
                        PushMessage pushMsg = new PushMessage(data.getString("stream"), data.getString("type"), data.getString("message"), data.getString("driver_message"), data.getString("org_rfidtag_label"));
                        Intent intent = new Intent("MESSAGE_RECEIVED");
                        intent.putExtra("EXTRA_PUSH_MSG", pushMsg);
                        // Local broadcasts reach only receivers registered inside this app for the
                        // "MESSAGE_RECEIVED" action.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                }
            }
            else if (!TextUtils.isEmpty(data.getString("stream")) && data.getString("stream").equals("trigger_refresh")) {
                String refresh = data.getString("type");
                // The "type" value is used directly as the broadcast action, so a receiver must
                // register for that exact string to be refreshed.
                Intent intent = new Intent(refresh);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    private void sendNotification(String title, String message, ArrayList<Intent> backstack) {
        // Uses a time-based id so a new notification does not replace earlier ones. The cast keeps
        // only the low 32 bits. It is also the request code, so each notification's tap keeps its
        // own data: the same code and intent would hand back the first one's PendingIntent.
        int id = (int)System.currentTimeMillis();

        // getActivities starts the intents in array order with the last one on top; FLAG_ONE_SHOT
        // lets the PendingIntent fire only once.
        PendingIntent pendingIntent =  PendingIntent.getActivities(this, id, backstack.toArray(new Intent[]{}), PendingIntent.FLAG_ONE_SHOT);

        // Auto-cancel removes the notification when tapped, and the default vibration and sound
        // are used.
        Notification notif = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent).build();

        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(id, notif);
    }

}
