/*
 * Stand-in for the Zebra printer SDK's BluetoothConnection (com.zebra.sdk.comm); the printer, a
 * device, is absent here. Written from the app's caller: instead of sending to the printer with
 * the given MAC address, each write is kept as a file in the app's files dir, in
 * zebra/<MAC with '-' for ':'>/, named label-<n>.png for a PNG image (what ZebraPrinter.printImage
 * sends) and label-<n>.zpl for anything else (raw ZPL), n counting from 1 in that folder.
 */
package com.zebra.sdk.comm;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BluetoothConnection implements Connection {

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G'};
    private final String mMacAddress;
    private File mFolder;

    public BluetoothConnection(String macAddress) {
        mMacAddress = macAddress;
    }

    @Override
    public synchronized void open() throws ConnectionException {
        Context app = currentApplication();
        if (app == null) {
            throw new ConnectionException("No application to keep the printout in");
        }
        File folder = new File(new File(app.getFilesDir(), "zebra"), mMacAddress.replace(':', '-'));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ConnectionException("Could not open printer " + mMacAddress);
        }
        mFolder = folder;
    }

    /**
     * Closing twice does no harm.
     */
    @Override
    public synchronized void close() throws ConnectionException {
        mFolder = null;
    }

    @Override
    public synchronized void write(byte[] data) throws ConnectionException {
        if (mFolder == null) {
            throw new ConnectionException("Printer " + mMacAddress + " is not open");
        }
        String[] existing = mFolder.list();
        String name = "label-" + ((existing == null ? 0 : existing.length) + 1) + (isPng(data) ? ".png" : ".zpl");
        try (FileOutputStream out = new FileOutputStream(new File(mFolder, name))) {
            out.write(data);
        } catch (IOException e) {
            throw new ConnectionException("Could not write to printer " + mMacAddress + ": " + e.getMessage());
        }
    }

    private static boolean isPng(byte[] data) {
        if (data.length < PNG_SIGNATURE.length) {
            return false;
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The connection is made from a MAC address alone, so the app's files dir is found through
     * the running Application (ActivityThread.currentApplication).
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
