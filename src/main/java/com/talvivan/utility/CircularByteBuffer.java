package com.talvivan.utility;

import java.io.EOFException;

/**
 * A fixed-size byte queue shared by one producer thread and one consumer thread. When full, put
 * drops the oldest byte to make room.
 */
public class CircularByteBuffer {
    private final byte[] buffer;
    private int head = 0;
    private int count = 0;

    public CircularByteBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public synchronized void put(byte b) {
        if (count == buffer.length) {
            head = (head + 1) % buffer.length;
            count--;
        }
        buffer[(head + count) % buffer.length] = b;
        count++;
    }

    /**
     * @throws EOFException when the buffer is empty
     */
    public synchronized byte get() throws EOFException {
        if (count == 0) {
            throw new EOFException("buffer is empty");
        }
        byte b = buffer[head];
        head = (head + 1) % buffer.length;
        count--;
        return b;
    }

    /**
     * The number of bytes queued.
     */
    public synchronized int length() {
        return count;
    }

    public synchronized void clear() {
        head = 0;
        count = 0;
    }
}
