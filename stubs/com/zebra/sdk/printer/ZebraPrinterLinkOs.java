/*
 * Stand-in for the Zebra printer SDK's ZebraPrinterLinkOs (com.zebra.sdk.printer), a device that
 * is absent here. Written from the app's caller: a Link-OS printer, used like a ZebraPrinter.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;

public class ZebraPrinterLinkOs extends ZebraPrinter {

    ZebraPrinterLinkOs(Connection connection) {
        super(connection);
    }
}
