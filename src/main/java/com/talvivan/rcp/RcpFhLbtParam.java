package com.talvivan.rcp;

/**
 * Frequency hopping / listen-before-talk parameters: times in ms, modes 0 or 1.
 */
public class RcpFhLbtParam {
    public int readtime;
    public int idletime;
    public int sensetime;
    public int powerlevel;
    public int fhmode;
    public int lbtmode;
    public int cwmode;
}
