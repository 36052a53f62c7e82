package com.talvivan.rcp;

/**
 * The RCP frame CRC for a byte buffer, as RcpLib.Cal_CRC16 computes it for an int buffer:
 * CRC-16/CCITT (initial value 0xFFFF) over elements 1 to len-1, so the preamble at 0 is left out
 * and len = frame length - 2 leaves out the CRC bytes.
 */
public class CRCCalculator {

    public static int Cal_CRC16(byte[] buf, int len) {
        int[] values = new int[len];
        for (int i = 0; i < len; i++) {
            values[i] = buf[i];
        }
        return RcpLib.Cal_CRC16(values, len);
    }
}
