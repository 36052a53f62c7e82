/*
 * Declares 24 void callbacks, so results flow back by call rather than by return value. An
 * implementation must supply all of them, even for replies it ignores.
 */
package com.talvivan.rcp;

/**
 * Receives reader frames from RcpResponse, one method per reply or notification; d is the
 * payload, sign-extended byte by byte.
 */
public interface iRcpEvent {
    void onSuccessReceived(int[] d);
    void onAuthenticat(int[] d);
    void onBeepStateReceived(int[] d);
    void onTestFerPacketReceived(int[] d);
    void onTxPowerLevelReceived(int[] d);
    void onTempReceived(int[] d);
    void onRssiReceived(int[] d);
    void onRegistryItemReceived(int[] d);
    void onAdcReceived(int[] d);
    void onFailureReceived(int[] d);
    void onReaderInfoReceived(int[] d);
    void onRegionReceived(int[] d);
    void onResetReceived(int[] d);
    void onSelectParamReceived(int[] d);
    void onQueryParamReceived(int[] d);
    void onChannelReceived(int[] d);
    void onFhLbtReceived(int[] d);
    void onTagReceived(int[] d);
    /**
     * The only callback with a second argument: the RSSI arrives apart from the payload d.
     */
    void onTagWithRssiReceived(int[] d, int rssi);
    void onTagMemoryReceived(int[] d);
    void onTagMemoryLongReceived(int[] d);
    void onHoppingTableReceived(int[] d);
    void onModulationParamReceived(int[] d);
    void onAnticolParamReceived(int[] d);
}
