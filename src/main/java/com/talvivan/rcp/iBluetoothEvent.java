package com.talvivan.rcp;

/**
 * Bluetooth reader search, pairing and link events.
 */
public interface iBluetoothEvent {
    void onDiscovering();
    void onDiscoveredAndConnecting();
    void onDiscoveredAndNotFound();
    void onDisconnected();
    void onFairing();
    void onNotFaired();
}
