package com.valsatia.fruittracker.utils;

import android.os.AsyncTask;

/**
 * Looks up the app version that the store currently offers and hands it to the listener.
 * This build has no store to ask, so the version is unknown and null is handed on; the login
 * screen then reports the app as outdated. It is only reached after the end-of-life check.
 */
public class VersionChecker extends AsyncTask<String, Void, String> {

    private OnVersionCheckComplete onVersionCheckComplete;

    public VersionChecker(OnVersionCheckComplete onVersionCheckComplete) {
        this.onVersionCheckComplete = onVersionCheckComplete;
    }

    @Override
    protected String doInBackground(String... params) {
        // No store listing to read here.
        return null;
    }

    @Override
    protected void onPostExecute(String currentStoreVersion) {
        onVersionCheckComplete.onVersionCheckComplete(currentStoreVersion);
    }
}
