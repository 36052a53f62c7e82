/*
 * Callback receiving the address string of the chosen Bluetooth printer.
 */
package com.valsatia.fruittracker.utils;

public interface OnPrinterSelected {

    void handlePrinterSelected(String bluetoothDeviceAddress);
}
