/*
 * Stand-in for the Zebra printer SDK's ZebraPrinter (com.zebra.sdk.printer), a device that is
 * absent here. Written from the app's caller: a printer on a Connection, always ready, that prints
 * an image by sending it as PNG bytes down the connection (the stand-in BluetoothConnection keeps
 * them as a .png file). Position and size are not applied: the image is sent as it is.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

public class ZebraPrinter {

    private final Connection mConnection;

    ZebraPrinter(Connection connection) {
        mConnection = connection;
    }

    public Connection getConnection() {
        return mConnection;
    }

    public PrinterStatus getCurrentStatus() {
        return new PrinterStatus();
    }

    public void printImage(ZebraImageAndroid image, int x, int y, int width, int height,
                           boolean insideFormat) throws ConnectionException {
        mConnection.write(image.toPng());
    }
}
