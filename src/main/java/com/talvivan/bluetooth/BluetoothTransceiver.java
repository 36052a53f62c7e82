/*
 * Keeps one RFCOMM link at a time. connect() first runs disconnect() to drop any old link. A
 * background thread then opens the socket, publishes it and its output stream under the instance
 * lock, passes on a locally built name frame, and stays in readFrames until the stream ends or
 * fails. Each complete frame goes to the bytes listener and then to repeatRead, which may hand the
 * saved read command back to write(). Socket, stream, auto-read flag, saved command and generation
 * are changed only under the instance lock, and AutoreadStart must come before the read command is
 * written.
 */
package com.talvivan.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.talvivan.common.OnBytesAvailableListener;
import com.talvivan.rcp.iBluetoothEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Serial (SPP) link to a PR9000 Bluetooth reader. Received bytes are cut into frames (preamble
 * 0xBB, type, code, 2 length bytes, payload, end mark 0x7E, 2 CRC bytes) and passed on one frame
 * at a time. On connecting, a 0xE9 frame carrying the reader's name is passed on. While auto-read
 * is on, every tag or failure reply to a read command sends that read command again.
 */
public class BluetoothTransceiver {
    private static final String TAG = "BluetoothTransceiver";
    /**
     * The well-known Serial Port Profile UUID, so the socket opens the reader's serial service.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Matched case-insensitively anywhere in a device name, so "pr9000-01" counts as a reader.
     */
    private static final String READER_NAME = "PR9000";

    private static final byte RCP_PKT_PRAMBL = (byte) 0xBB;
    private static final byte RCP_PKT_ENDMRK = (byte) 0x7E;
    private static final byte CMD_READ = (byte) 0x22;
    private static final byte CMD_FAILURE = (byte) 0xFF;
    private static final byte CMD_CONNECT = (byte) 0xE9;

    private final BluetoothAdapter mAdapter;
    private iBluetoothEvent mBluetoothEvent = null;
    private OnBytesAvailableListener bytesAvailableListener = null;
    private String mTargetAddress = null;
    private BluetoothSocket mSocket = null;
    private OutputStream mOut = null;
    private boolean mAutoread = false;
    /**
     * Copy of the last read command written while auto-read was on; cleared by AutoreadStop and
     * disconnect.
     */
    private byte[] mReadCommand = null;
    /**
     * Raised by every disconnect(); a connect thread compares it with the value it captured to
     * learn whether it was cancelled meanwhile.
     */
    private int mGeneration = 0;

    public BluetoothTransceiver(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    public void setBluetoothEvent(iBluetoothEvent e) {
        mBluetoothEvent = e;
    }

    public void registerBytesAvailableListener(OnBytesAvailableListener listener) {
        bytesAvailableListener = listener;
    }

    public void startDiscovery() {
        try {
            if (mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }
            mAdapter.startDiscovery();
        } catch (SecurityException e) {
            Log.e(TAG, "startDiscovery: " + e);
        }
    }

    public void stopDiscovery() {
        try {
            mAdapter.cancelDiscovery();
        } catch (SecurityException e) {
            Log.e(TAG, "stopDiscovery: " + e);
        }
    }

    public String getTargetAddress() {
        return mTargetAddress;
    }

    public void setTargetAddress(String address) {
        mTargetAddress = address;
    }

    /**
     * The address of the device found by a BluetoothDevice.ACTION_FOUND broadcast if it is a
     * reader, else null.
     */
    public String getDiscoveredAddress(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return null;
        }
        String name = deviceName(device);
        if (name != null && name.toUpperCase(Locale.US).contains(READER_NAME)) {
            return device.getAddress();
        }
        return null;
    }

    /**
     * Connects in the background; the reader's name arrives as a 0xE9 frame once connected, and a
     * failed connect reports onDisconnected.
     */
    public synchronized void connect(final String address) {
        // Closes any earlier link and bumps mGeneration, so an older connect thread still running
        // will not publish its socket.
        disconnect();
        final int generation = mGeneration;
        new Thread(new Runnable() {
            public void run() {
                BluetoothSocket socket = null;
                boolean linked = false;
                try {
                    BluetoothDevice device = mAdapter.getRemoteDevice(address);
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Discovery is stopped before the blocking connect() because a running scan
                    // slows connecting.
                    stopDiscovery();
                    socket.connect();
                    InputStream in = socket.getInputStream();
                    synchronized (BluetoothTransceiver.this) {
                        // A disconnect() or newer connect() happened while connecting; the throw
                        // skips publishing, and the cleanup below closes this socket without
                        // reporting it.
                        if (generation != mGeneration) {
                            throw new IOException("connect cancelled");
                        }
                        mSocket = socket;
                        mOut = socket.getOutputStream();
                    }
                    linked = true;
                    String name = deviceName(device);
                    notifyBytesAvailable(nameFrame(name != null ? name : address));
                    // Returns or throws only when the stream ends or the socket is closed, for
                    // example by disconnect().
                    readFrames(in);
                } catch (Exception e) {
                    Log.e(TAG, "connect " + address + ": " + e);
                }
                // A link or connect attempt that disconnect() cancelled is not reported.
                boolean lost;
                synchronized (BluetoothTransceiver.this) {
                    // Example: if the socket was linked and then disconnect() cleared mSocket,
                    // lost is false; if connecting simply failed with no disconnect() meanwhile,
                    // generation is unchanged and lost is true.
                    lost = linked ? mSocket == socket : generation == mGeneration;
                    // Only this thread's own socket is cleared; a newer link's fields stay.
                    if (mSocket == socket) {
                        mSocket = null;
                        mOut = null;
                    }
                }
                closeQuietly(socket);
                if (lost && mBluetoothEvent != null) {
                    mBluetoothEvent.onDisconnected();
                }
            }
        }).start();
    }

    public synchronized void disconnect() {
        // Auto-read and its saved command end with the link, so a new connection starts without
        // automatic reads.
        mAutoread = false;
        mReadCommand = null;
        mGeneration++;
        BluetoothSocket socket = mSocket;
        mSocket = null;
        mOut = null;
        closeQuietly(socket);
    }

    public synchronized void AutoreadStart() {
        mAutoread = true;
    }

    public synchronized void AutoreadStop() {
        mAutoread = false;
        mReadCommand = null;
    }

    public synchronized void write(byte[] data) {
        // Index 2 is the command code; the array is cloned so later changes by the caller don't
        // alter what is resent.
        if (mAutoread && data.length > 2 && data[2] == CMD_READ) {
            mReadCommand = data.clone();
        }
        // Sending without a link is only logged, but a read command has still been saved above.
        if (mOut == null) {
            Log.e(TAG, "write: not connected");
            return;
        }
        try {
            mOut.write(data);
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "write: " + e);
        }
    }

    private void readFrames(InputStream in) throws IOException {
        List<Byte> incoming = new ArrayList<Byte>();
        byte[] buf = new byte[512];
        int n;
        while ((n = in.read(buf)) > 0) {
            for (int i = 0; i < n; i++) {
                // Bytes before a preamble are skipped, which resynchronises after a bad frame.
                if (incoming.isEmpty() && buf[i] != RCP_PKT_PRAMBL) {
                    continue;
                }
                incoming.add(buf[i]);
                if (incoming.size() < 6) {
                    continue;
                }
                int payloadLen = ((incoming.get(3) & 0xFF) << 8) | (incoming.get(4) & 0xFF);
                // A whole frame is payloadLen + 8 bytes; e.g. payloadLen 3 waits for 11 bytes,
                // with the end mark at index 8.
                if (incoming.size() < payloadLen + 8) {
                    continue;
                }
                if (incoming.get(payloadLen + 5) == RCP_PKT_ENDMRK) {
                    byte[] frame = new byte[incoming.size()];
                    for (int j = 0; j < frame.length; j++) {
                        frame[j] = incoming.get(j);
                    }
                    notifyBytesAvailable(frame);
                    repeatRead(frame[2]);
                }
                // Cleared whether or not the end mark matched, so a malformed frame is dropped as
                // a whole.
                incoming.clear();
            }
        }
    }

    private void repeatRead(byte code) {
        byte[] command;
        synchronized (this) {
            command = (mAutoread && (code == CMD_READ || code == CMD_FAILURE)) ? mReadCommand : null;
        }
        if (command != null) {
            write(command);
        }
    }

    private static byte[] nameFrame(String name) {
        byte[] text = name.getBytes();
        // The payload is the name bytes plus one zero byte, and the frame stops at the end mark
        // without CRC bytes: "AB" gives BB 02 E9 00 03 41 42 00 7E.
        int payloadLen = text.length + 1;
        byte[] frame = new byte[payloadLen + 6];
        frame[0] = RCP_PKT_PRAMBL;
        frame[1] = 0x02;
        frame[2] = CMD_CONNECT;
        frame[3] = (byte) (payloadLen >> 8);
        frame[4] = (byte) payloadLen;
        System.arraycopy(text, 0, frame, 5, text.length);
        frame[payloadLen + 5] = RCP_PKT_ENDMRK;
        return frame;
    }

    private static String deviceName(BluetoothDevice device) {
        try {
            // Without Bluetooth permission getName throws SecurityException; returning null makes
            // callers fall back to the address or skip the device.
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close: " + e);
        }
    }

    private void notifyBytesAvailable(byte[] rxData) {
        // Runs on the connect thread, not the UI thread.
        if (bytesAvailableListener != null) {
            bytesAvailableListener.onBytesAvailable(rxData);
        }
    }
}
