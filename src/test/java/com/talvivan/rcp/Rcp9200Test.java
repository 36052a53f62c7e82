/*
 * Checks the bytes Rcp9200.killTag writes into the shared RcpPacket for a tag's password, EPC and
 * recom, and that the frame passes RcpLib's CRC check.
 */
package com.talvivan.rcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The PR9200 command frames built from a tag's fields. */
public class Rcp9200Test {

    @Test
    public void aKillFrameCarriesTheRecomByteAfterTheEpc() {
        RcpTypeCTag tag = new RcpTypeCTag(2, 0);
        tag.password = 0x12345678L;
        tag.epc = new byte[] {0x30, 0x0A};
        tag.recom = 3;
        RcpPacket rcp = RcpPacket.getInstance();
        assertTrue(new Rcp9200().killTag(rcp, tag));

        // The password's four bytes follow the first five bytes; then come 00 02, the EPC 30 0A,
        // recom 03 and 7E. Bytes after these are not compared.
        byte[] expected = {(byte) 0xBB, 0x00, 0x65, 0x00, 0x09, 0x12, 0x34, 0x56, 0x78, 0x00, 0x02, 0x30, 0x0A, 0x03, 0x7E};
        assertArrayEquals(expected, Arrays.copyOf(rcp.packet, expected.length));
        int[] frame = new int[rcp.packet_len];
        // Java bytes are signed, so 0xBB is copied as -69 into the int array Chk_CRC takes.
        for (int i = 0; i < frame.length; i++) frame[i] = rcp.packet[i];
        assertTrue(RcpLib.Chk_CRC(frame));
    }
}
