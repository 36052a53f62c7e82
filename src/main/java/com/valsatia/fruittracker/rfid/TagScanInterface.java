/*
 * Callbacks that deliver RFID reader results: single tags, a finished scan's full list, barcodes
 * and command errors.
 */
package com.valsatia.fruittracker.rfid;

import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

import java.util.ArrayList;

public interface TagScanInterface {

	void onScanFinished(ArrayList<TransponderData> allTags);

	void onTagRead(TransponderData tag);

	void onCommandError(CommandError error);

	void onBarcodeRead(String barcodeRead);

}
