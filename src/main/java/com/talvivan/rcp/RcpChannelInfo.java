package com.talvivan.rcp;

/**
 * RF channel number and its offset.
 */
public class RcpChannelInfo {
    public int channel_num;
    public int channel_offset;
}
