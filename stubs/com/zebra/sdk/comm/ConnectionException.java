/*
 * Stand-in for the Zebra printer SDK's ConnectionException (com.zebra.sdk.comm), a device that is
 * absent here. Written from the app's caller: a failure to reach or write to the printer.
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
