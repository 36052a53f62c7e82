/*
 * Plain holder of Type C query settings; callers set its fields directly.
 */
package com.talvivan.rcp;

/**
 * Type C query parameters.
 */
public class RcpTypeCQuery {
    public int queryDR;
    public int queryM;
    public int trext;
    public int sel;
    public int session;
    public int target;
    public int slot_num;
}
