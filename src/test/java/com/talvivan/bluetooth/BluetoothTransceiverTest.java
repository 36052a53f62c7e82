/*
 * Checks that BluetoothTransceiver cuts the bytes arriving on its socket into frames and passes
 * each one whole to the registered listener. This includes the two bytes after the 7E end byte,
 * even when the first of them is 0xBB.
 */
package com.talvivan.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Bluetooth reader link cutting the received bytes into frames. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTransceiverTest {

    @Test
    public void replyFramesArePassedOnWithTheirCrcEvenWhenItHoldsAPreambleByte() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A copy-on-write list, because frames are added from another thread while the loop below
        // polls its size.
        final List<String> frames = new CopyOnWriteArrayList<>();
        BluetoothTransceiver transceiver = new BluetoothTransceiver(adapter);
        transceiver.registerBytesAvailableListener(rxData -> {
            StringBuilder hex = new StringBuilder();
            for (byte b : rxData) hex.append(String.format("%02X", b));
            frames.add(hex.toString());
        });
        transceiver.connect("00:11:22:33:44:55");
        // Gets the socket for the connected address and the serial-port UUID; bytes written to its
        // input-stream feeder are what the transceiver reads.
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        OutputStream reader = shadowOf(socket).getInputStreamFeeder();
        // Two tag replies; the first one's CRC (BB12) starts with the preamble byte.
        reader.write(new byte[] {(byte) 0xBB, 0x02, 0x22, 0x00, 0x01, 0x2B, 0x7E, (byte) 0xBB, 0x12,
                (byte) 0xBB, 0x02, 0x22, 0x00, 0x01, (byte) 0xC4, 0x7E, (byte) 0xBB, (byte) 0x9E});
        reader.flush();
        // Polls up to 50 times at 100 ms each, about five seconds, and stops as soon as three
        // frames have arrived.
        for (int i = 0; i < 50 && frames.size() < 3; i++) Thread.sleep(100);
        transceiver.disconnect();

        // Three frames in all: the two replies written above at indexes 1 and 2, and one earlier
        // frame at index 0 that this test does not inspect.
        assertEquals(3, frames.size());
        // All nine bytes stay together. If a frame were ended at the next 0xBB, the first reply
        // would be cut after 7E and its CRC byte BB would start a new frame.
        assertEquals("BB022200012B7EBB12", frames.get(1));
        assertEquals("BB02220001C47EBB9E", frames.get(2));
    }
}
