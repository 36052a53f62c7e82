/*
 * Stand-in for the TSL Bluetooth RFID reader SDK's commander (a device; not served, and no reader
 * is here). connect() takes the given reader as connected at once. The reader's side is played by
 * the caller of readTags / readBarcode (a test standing in for the device): what it "reads" goes
 * to the responders the app added. State changes are sent as the local broadcast
 * "TSLAsciiCommanderStateChangedNotification" with the reason in the String extra "reason_key".
 */
package com.uk.tsl.rfid.asciiprotocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.uk.tsl.rfid.asciiprotocol.responders.ReaderResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsciiCommander {
    private static final String TAG = "AsciiCommander";
    private static final String STATE_CHANGED_NOTIFICATION = "TSLAsciiCommanderStateChangedNotification";
    private static final String REASON_KEY = "reason_key";

    private final Context mContext;
    private final List<ReaderResponder> mResponders = new CopyOnWriteArrayList<>();
    private boolean mHasSynchronousResponder = false;
    private BluetoothDevice mDevice = null;
    private BluetoothDevice mLastDevice = null;

    public AsciiCommander(Context context) {
        mContext = context;
    }

    /**
     * Connects to the reader; null means the last reader connected successfully.
     */
    public void connect(BluetoothDevice device) {
        if (device == null) {
            device = mLastDevice;
        }
        if (device == null) {
            notifyStateChanged("No reader to reconnect to");
            return;
        }
        mDevice = device;
        mLastDevice = device;
        notifyStateChanged("Connected to " + device.getAddress());
    }

    public void disconnect() {
        if (mDevice != null) {
            mDevice = null;
            notifyStateChanged("Disconnected");
        }
    }

    public boolean isConnected() {
        return mDevice != null;
    }

    public boolean hasConnectedSuccessfully() {
        return mLastDevice != null;
    }

    /**
     * The responder that takes the replies to commands the app sends.
     */
    public void addSynchronousResponder() {
        mHasSynchronousResponder = true;
    }

    public void removeSynchronousResponder() {
        mHasSynchronousResponder = false;
    }

    public void addResponder(ReaderResponder responder) {
        if (!mResponders.contains(responder)) {
            mResponders.add(responder);
        }
    }

    public void removeResponder(ReaderResponder responder) {
        mResponders.remove(responder);
    }

    /**
     * Asks the reader for an inventory round; its answer comes as from a trigger pull (readTags).
     */
    public void requestInventory() {
        if (!isConnected()) {
            throw new IllegalStateException("The reader is not connected");
        }
        if (!mHasSynchronousResponder) {
            throw new IllegalStateException("No synchronous responder to take the reply");
        }
        Log.d(TAG, "inventory requested");
    }

    /**
     * Device side: one inventory round (a trigger pull) that read these EPCs. A round that read
     * nothing reports nothing.
     */
    public void readTags(String... epcs) {
        checkConnected();
        for (int i = 0; i < epcs.length; i++) {
            TransponderData transponder = new TransponderData(epcs[i]);
            for (ReaderResponder responder : mResponders) {
                responder.transponderReceived(transponder, i < epcs.length - 1);
            }
        }
    }

    /**
     * Device side: the reader's barcode scanner read this barcode.
     */
    public void readBarcode(String barcode) {
        checkConnected();
        for (ReaderResponder responder : mResponders) {
            responder.barcodeReceived(barcode);
        }
    }

    private void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("A reader that is not connected reads nothing");
        }
    }

    private void notifyStateChanged(String reason) {
        Log.d(TAG, reason);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                new Intent(STATE_CHANGED_NOTIFICATION).putExtra(REASON_KEY, reason));
    }
}
