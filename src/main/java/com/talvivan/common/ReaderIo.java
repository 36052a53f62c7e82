/*
 * Defines the transport that each reader back end implements: listener registration, open,
 * transmit and close. It also keeps one process-wide packet log shared by every subclass.
 * log_start opens a file and turns logging on, log_write appends one line of uppercase hex per
 * packet marked CMD or RSP, and log_stop closes the file. All log state is static, so starting the
 * log from any transport affects all of them.
 */
package com.talvivan.common;

import android.annotation.SuppressLint;

import com.talvivan.rcp.RcpException;

import java.io.BufferedWriter;
import java.io.FileWriter;

// Base class for the reader transports; also provides optional hex logging of RCP packets.
public abstract class ReaderIo {
    static private boolean logmode = false;
    static private java.io.BufferedWriter log = null;

    public enum logType
    {
        CMD,
        RSP,
    }
    /**
     * Closes any earlier log before opening the new file, so a second call switches files;
     * FileWriter truncates a file that already exists.
     */
    public static void log_start(String newlog) throws Exception
    {
        logmode = true;
        if(log != null){
            log.close();
        }
        log = new java.io.BufferedWriter(new FileWriter(newlog));
    }
    public static void log_stop() throws Exception{
        logmode = false;
        if(log != null){
            log.close();
        }
        log = null;
    }
    @SuppressLint("DefaultLocale")
    public static void log_write(logType type, byte[]rcp, int length)
    {
        try {
            if (logmode) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < length; i++) {
                    // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded
                    // pair, e.g. byte 0x0A becomes 0x10A, "10a", then "0A".
                    sb.append(Integer.toHexString((rcp[i] & 0xFF) + 0x100).substring(1).toUpperCase());
                }
                if(type == logType.CMD) {
                    log.write("CMD: " + sb.toString());

                }
                else{
                    log.write("RSP: " + sb.toString());

                }
                log.newLine();
                log.flush();
            }
        } catch (Exception e) {
            // A write failure turns logging off so later calls return at once; the writer itself
            // stays open until log_stop.
            logmode = false;
            e.printStackTrace();
        }
    }

    public abstract void setOnBytesAvailableListener(OnBytesAvailableListener listener);
    public abstract void open() throws RcpException;
    public abstract void TransmitData(byte[] transmitRCP, int len) throws RcpException;
    public abstract void close() throws RcpException;
}
