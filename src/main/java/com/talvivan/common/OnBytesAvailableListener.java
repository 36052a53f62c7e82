package com.talvivan.common;

/**
 * Receives one complete RCP frame (preamble through CRC) from a reader transport.
 */
public interface OnBytesAvailableListener {
    void onBytesAvailable(byte[] rxData);
}
