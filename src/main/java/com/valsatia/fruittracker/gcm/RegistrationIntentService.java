package com.valsatia.fruittracker.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

/**
 * Fetches the GCM token on the IntentService worker thread. Intents are handled one at a time
 * there.
 */
public class RegistrationIntentService extends IntentService
{
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Default preferences are written only on the failure path.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try
        {
            // In the (unlikely) event that multiple refresh operations occur simultaneously, ensure
            // that they are processed sequentially.
            synchronized (TAG)
            {
                // Initially this call goes out to the network to retrieve the token, subsequent calls
                // are local.
                String token = InstanceID.getInstance(this).getToken("YOUR_GCM_SENDER_ID", "GCM", null);

                Log.i(TAG, "GCM Registration Token received");

                // The token goes to the "com.valsatia.fruittracker" file, not the default
                // preferences that hold SENT_TOKEN_TO_SERVER. Readers must use the matching file.
                getSharedPreferences("com.valsatia.fruittracker", MODE_PRIVATE).edit().putString("GCM_TOKEN", token).apply();
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Mark the token as not sent so the update is attempted again later.
            sharedPreferences.edit().putBoolean("SENT_TOKEN_TO_SERVER", false).apply();
            // Notify listeners of the failure.
            Intent registrationComplete = new Intent("REGISTRATION_COMPLETE");
            // On failure, listeners get two REGISTRATION_COMPLETE broadcasts; only this first one
            // carries REGISTRATION_STATUS.
            registrationComplete.putExtra("REGISTRATION_STATUS", e.getMessage());
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent("REGISTRATION_COMPLETE");
        // Sent on both success and failure. An absent REGISTRATION_STATUS does not by itself mean
        // success.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
