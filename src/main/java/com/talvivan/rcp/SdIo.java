/*
 * Adapts SdTransceiver to ReaderIo. open starts the card at the phone's microSD path and refuses a
 * second open, and close stops the card only if it is open. TransmitData sends the bytes, then
 * logs them. Received bytes go to the listener registered on the card.
 */
package com.talvivan.rcp;

import com.talvivan.common.OnBytesAvailableListener;
import com.talvivan.common.ReaderIo;
import com.talvivan.sd.PhoneInfo;
import com.talvivan.sd.SdTransceiver;

/**
 * Reader transport over a microSD RFID reader card.
 */
public class SdIo extends ReaderIo {
    private final SdTransceiver mSd = new SdTransceiver();
    private boolean opened = false;

    public SdIo() {
    }

    public void open() throws RcpException {
        if (opened) {
            throw new RcpException("fail: already opened", (byte) -14);
        }
        if (!mSd.onStartRFID(new PhoneInfo().getuSDPath())) {
            throw new RcpException("fail: microSD reader not found", (byte) -12);
        }
        opened = true;
    }

    public void close() throws RcpException {
        if (opened) {
            mSd.onStop();
            opened = false;
        }
    }

    public void TransmitData(byte[] data, int len) throws RcpException {
        if (!mSd.Send(data, len)) {
            throw new RcpException("fail: serial port is not open", (byte) -12);
        }
        // Reached only after a successful send; a failed send throws before anything is logged.
        log_write(ReaderIo.logType.CMD, data, len);
    }

    public void setOnBytesAvailableListener(OnBytesAvailableListener listener) {
        mSd.registerBytesAvailableListener(listener);
    }
}
