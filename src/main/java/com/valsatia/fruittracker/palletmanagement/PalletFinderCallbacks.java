/*
 * Lets a host react before a pallet lookup starts and after its reply is handled.
 */
package com.valsatia.fruittracker.palletmanagement;

public interface PalletFinderCallbacks {
    void onNewScanReceived(RecentScan scan);
    void onNewScanProcessed(RecentScan scan);

}
