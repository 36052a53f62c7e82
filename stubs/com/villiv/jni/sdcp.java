/*
 * Stand-in for com.villiv.jni.sdcp, the JNI driver of a microSD RFID reader card, whose native
 * library is absent here. Written from its caller (com.talvivan.sd.SdTransceiver): with no driver
 * no card can be reached, so Open fails (returns -1), Write fails, Read gives no bytes, and the
 * controls and Close do nothing.
 */
package com.villiv.jni;

import android.util.Log;

public class sdcp {

    private static final String TAG = "sdcp";
    private boolean mDebug;

    public sdcp() {
    }

    public void DebugEnable(boolean enable) {
        mDebug = enable;
    }

    /**
     * path is the card's SDCP.SYS file. Greater than 0 would be success.
     */
    public int Open(String path) {
        if (mDebug) {
            Log.d(TAG, "Open " + path + ": no card");
        }
        return -1;
    }

    public void SetControl(byte control, int value) {
    }

    public int Write(byte[] buf, int size) {
        return -1;
    }

    public int Read(byte[] buf) {
        return 0;
    }

    public void Close() {
    }
}
