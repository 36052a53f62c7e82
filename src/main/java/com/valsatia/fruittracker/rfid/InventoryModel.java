package com.valsatia.fruittracker.rfid;

import android.os.Handler;
import android.util.Log;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.ReaderResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

import java.util.ArrayList;

/**
 * While enabled, listens on the commander for what the reader reads (trigger-pulled inventories
 * and barcodes) and posts it to the handler: TRANSPONDER per tag, SCAN_FINISHED with every tag of
 * the round, BARCODE, and COMMAND_ERROR.
 */
public class InventoryModel {
    private static final String TAG = "InventoryModel";

    // The message codes RFIDManager's handler switches on.
    private static final int TRANSPONDER = 2;
    private static final int SCAN_FINISHED = 3;
    private static final int BARCODE = 4;
    private static final int COMMAND_ERROR = 5;

    private AsciiCommander mCommander;
    private Handler mHandler;
    private boolean mEnabled = false;
    private final ArrayList<TransponderData> mRoundTags = new ArrayList<>();

    private final ReaderResponder mResponder = new ReaderResponder() {
        @Override
        public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
            mRoundTags.add(transponder);
            sendMessage(TRANSPONDER, transponder);
            if (!moreAvailable) {
                sendMessage(SCAN_FINISHED, new ArrayList<>(mRoundTags));
                mRoundTags.clear();
            }
        }

        @Override
        public void barcodeReceived(String barcode) {
            sendMessage(BARCODE, barcode);
        }
    };

    public void setCommander(AsciiCommander commander) {
        if (mEnabled && mCommander != null) {
            mCommander.removeResponder(mResponder);
        }
        mCommander = commander;
        if (mEnabled && mCommander != null) {
            mCommander.addResponder(mResponder);
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        mRoundTags.clear();
        if (mCommander == null) {
            return;
        }
        if (enabled) {
            mCommander.addResponder(mResponder);
        } else {
            mCommander.removeResponder(mResponder);
        }
    }

    /**
     * Asks the reader for an inventory round; the tags come back as from a trigger pull.
     */
    public void scan() {
        if (mCommander == null || !mCommander.isConnected()) {
            sendMessage(COMMAND_ERROR, new CommandError("The reader is not connected"));
            return;
        }
        mCommander.requestInventory();
    }

    private void sendMessage(int what, Object obj) {
        if (mHandler == null) {
            Log.d(TAG, "No handler for message " + what);
            return;
        }
        mHandler.obtainMessage(what, obj).sendToTarget();
    }
}
