/*
 * Stand-in for the Zebra printer SDK's Connection (com.zebra.sdk.comm), a device that is absent
 * here. Written from the app's caller: a link to a printer that is opened, written to and closed.
 */
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;
}
