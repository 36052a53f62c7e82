/*
 * Holds at most one open BufferedWriter. initFile closes any previous writer and opens a new file
 * under external storage, write appends text as given with no line breaks added, and releaseFile
 * closes the writer. All methods are synchronized on the instance, so calls from several threads
 * don't interleave. A failure to open or write leaves writer null, and write then returns silently
 * until initFile succeeds again.
 */
package com.talvivan.utility;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a capture file (CSV text) to a folder on external storage. Without mounted or writable
 * storage nothing is written and calls do nothing.
 */
public class Logger {
    private static final String TAG = "Logger";
    private BufferedWriter writer = null;

    public Logger() {
    }

    /**
     * Opens (and replaces) dirName/fileName under the external storage directory.
     */
    public synchronized void initFile(String dirName, String fileName) {
        releaseFile();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.w(TAG, "external storage not mounted, " + fileName + " not written");
            return;
        }
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), dirName);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // FileWriter without append truncates an existing file of that name.
            writer = new BufferedWriter(new FileWriter(new File(dir, fileName)));
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + fileName + ": " + e);
            writer = null;
        }
    }

    public synchronized void write(String text) {
        if (writer == null) {
            return;
        }
        try {
            // Buffered, so text reaches the file only when the buffer fills or releaseFile closes
            // the writer.
            writer.write(text);
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e);
            releaseFile();
        }
    }

    public synchronized void releaseFile() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed: " + e);
        }
        writer = null;
    }
}
