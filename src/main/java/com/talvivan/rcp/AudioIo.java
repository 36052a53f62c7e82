/*
 * Carries reader packets over audio, sending each one through a modulating transmitter and
 * receiving through a receiver that hands bytes to the registered listener. The transmitter,
 * receiver, event sink and open flag are static, so every instance shares one audio link, and each
 * constructor call replaces the shared event sink. open must precede TransmitData. The threshold,
 * filter and wave-capture methods pass straight to the receiver.
 */
package com.talvivan.rcp;

import com.talvivan.audio.audioReceiver;
import com.talvivan.audio.audioTransmitter;
import com.talvivan.common.OnBytesAvailableListener;
import com.talvivan.common.ReaderIo;

public class AudioIo extends ReaderIo {
    private static iAudioEvent mAudioEvent = null;
    public static audioTransmitter mTx = new audioTransmitter();
    private static audioReceiver mRx = new audioReceiver();
    private static boolean opened = false;

    public AudioIo(iAudioEvent e){
        mAudioEvent = e;
    }

    public void open() throws RcpException {
        if(opened == true){
            // A second open throws code -14 without restarting the receiver or transmitter.
            throw new RcpException("fail: already opened", (byte) -14);
        }
        mRx.start();
        mTx.start();
        if(mAudioEvent!=null){
            mAudioEvent.onAudioInitialized();
        }
        opened = true;
    }

    public void close() throws RcpException{
        // Closing when not open does nothing, so close may be called repeatedly.
        if(opened == true) {
            mRx.stop();
            mTx.stop();
            opened = false;
        }
    }

    public void TransmitData(byte[] data, int len) throws RcpException {
        if(opened == false){
            throw new RcpException("fail: serial port is not open", (byte) -12);
        }
        // Copies only the first len bytes so the modulator gets exactly one packet even from a
        // larger buffer; a len beyond data's length throws.
        byte[] temp = new byte[len];
        System.arraycopy(data, 0, temp, 0, temp.length);
        mTx.modulator(temp);
        log_write(ReaderIo.logType.CMD,data,len);
    }

    public void setOnBytesAvailableListener(OnBytesAvailableListener listener){
        mRx.registerBytesAvailableListener(listener);
    }

    public void setThreshold(int val) {
        if(mRx != null) {
            mRx.setThresholdPreamble(val);
        }
    }

    public void setFilter(boolean enable) {
        if(mRx != null) {
            mRx.setDoFirFiltering(enable);
        }
    }

    public void startCaptureWave(String fileName) {
        if(mRx != null) {
            mRx.startCapture(fileName);
        }
    }

    public void stopCaptureWave() {
        if(mRx != null) {
            mRx.stopCapture();
        }
    }
}
