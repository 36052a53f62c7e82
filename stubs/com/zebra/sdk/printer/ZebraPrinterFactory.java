/*
 * Stand-in for the Zebra printer SDK's ZebraPrinterFactory (com.zebra.sdk.printer), a device that
 * is absent here. Written from the app's caller: makes the printer on an open connection; the
 * stand-in printer is a Link-OS one, so createLinkOsPrinter never answers null.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;

public class ZebraPrinterFactory {

    private ZebraPrinterFactory() {
    }

    public static ZebraPrinter getInstance(Connection connection) {
        return new ZebraPrinter(connection);
    }

    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) {
        return new ZebraPrinterLinkOs(printer.getConnection());
    }
}
