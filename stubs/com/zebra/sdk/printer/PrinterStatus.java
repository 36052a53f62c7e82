/*
 * Stand-in for the Zebra printer SDK's PrinterStatus (com.zebra.sdk.printer), part of a device
 * that is absent here. Written from the app's caller: what the printer reports before a print.
 * The stand-in printer is always ready: ready to print, head closed, not paused, paper in.
 */
package com.zebra.sdk.printer;

public class PrinterStatus {

    public boolean isReadyToPrint = true;
    public boolean isHeadOpen;
    public boolean isPaused;
    public boolean isPaperOut;

    PrinterStatus() {
    }
}
