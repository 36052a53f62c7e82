package com.talvivan.rcp;

/**
 * Parameters of a Type C (EPC Gen2) tag access. data_length counts 16-bit words for memory reads
 * and writes, and bits for genericTransport.
 */
public class RcpTypeCTag {
    public long password;
    public int epc_length;
    public byte[] epc;
    public int memory_bank;
    public int start_address;
    public int data_length;
    public byte[] data;
    public int recom;
    public int lock_mask;
    public byte ts;
    public byte rm;

    public RcpTypeCTag(int epcLength, int dataLength) {
        epc_length = epcLength;
        data_length = dataLength;
        epc = new byte[epcLength];
    }
}
