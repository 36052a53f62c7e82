/*
 * Stand-in for the TSL Bluetooth RFID reader SDK (a device; not served): what a responder added to
 * the AsciiCommander hears from the reader.
 */
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface ReaderResponder {

    /**
     * One tag of an inventory round; moreAvailable is false for the round's last tag.
     */
    void transponderReceived(TransponderData transponder, boolean moreAvailable);

    void barcodeReceived(String barcode);
}
