package com.talvivan.rcp;

/**
 * A failure of the reader link or of an RCP frame. The code tells which: positive codes are the
 * reader's own failure bytes and frame checks (2 invalid argument, 3 invalid packet format, 4 CRC
 * mismatch, ...), negative codes come from this side (-12 port not open, -14 already opened, ...).
 */
public class RcpException extends Exception {
    private final byte code;

    public RcpException(String message, byte code) {
        super(message);
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
