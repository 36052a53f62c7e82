/*
 * Callbacks that RcpResponse drives for either reader target, with scalar forms for single values
 * when the payload is long enough.
 */
package com.talvivan.rcp;

public interface iRcpEvent2 {
    void onReaderInfoReceived(int[] dat);
    void onResetReceived();
    void onTxPowerLevelReceived(int dat);
    void onRegionReceived(int dat);
    void onChannelReceived(int channelNum, int spacing);
    void onSelectParamReceived(int[] data);
    void onQueryParamReceived(int[] data);
    void onTagReceived(int[] data);
    void onTagMemoryReceived(int[] data);
    void onTagMemoryLongReceived(int[] data);
    void onFhLbtReceived(int[] dat);
    void onBatteryStateReceived(int[] data);
    void onFailureReceived(int[] data);
    void onTagWithRssiReceived(int[] dat, int rssi);
    /**
     * code is the frame's code byte sign-extended, so 0x82 arrives as -126.
     */
    void onSuccessReceived(int[] data, int code);
}
