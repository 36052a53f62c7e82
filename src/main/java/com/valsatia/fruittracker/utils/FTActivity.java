package com.valsatia.fruittracker.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity holding the app object, a context and one progress dialog.
 */
public class FTActivity extends AppCompatActivity {

    protected FruitTrackerApp app;
    protected Context c = this;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (FruitTrackerApp) getApplicationContext();
    }

    /**
     * Reuses a dialog that is showing instead of stacking a second one. A dismissed or missing
     * dialog is replaced.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(c, title, message);
        }
    }

    public void dismissProgressDialog() {
        // Skipped once the activity is finishing or destroyed, when its window may already be
        // gone.
        if (progressDialog != null && progressDialog.isShowing() && (!isFinishing() && !isDestroyed())) {
            progressDialog.dismiss();
        }
    }
}
