/*
 * Stand-in for the TSL Bluetooth RFID reader SDK (a device; not served): one tag the reader read.
 * Only what the app uses: the tag's EPC as hex text.
 */
package com.uk.tsl.rfid.asciiprotocol.responders;

public class TransponderData {
    private final String mEpc;

    public TransponderData(String epc) {
        mEpc = epc;
    }

    public String getEpc() {
        return mEpc;
    }
}
