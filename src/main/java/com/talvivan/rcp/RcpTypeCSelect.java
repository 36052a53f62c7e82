package com.talvivan.rcp;

/**
 * Type C select parameters; length is the mask length and sizes the mask.
 */
public class RcpTypeCSelect {
    public int target;
    public int action;
    public int memoryBank;
    public long pointer;
    public int length;
    public int truncate;
    public byte[] mask;

    public RcpTypeCSelect(int length) {
        this.length = length;
        mask = new byte[length];
    }
}
