/*
 * Extends the ZXing IntentIntegrator so that a caller can choose the request code that the scan
 * result comes back with.
 */
package com.valsatia.fruittracker.utils;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

public class MyIntentIntegrator extends IntentIntegrator {
    /**
     * This field is static, so a code set through one instance applies to every instance.
     */
    private static int MY_REQUEST_CODE = 0;
    public MyIntentIntegrator(Activity activity) {
        super(activity);
    }

    public MyIntentIntegrator setRequestCode(int requestCode) {
        MY_REQUEST_CODE = requestCode;
        return this;
    }

    public final void initiateTheScan() {
        startActivityForResult(createScanIntent(), MY_REQUEST_CODE);
    }
}
