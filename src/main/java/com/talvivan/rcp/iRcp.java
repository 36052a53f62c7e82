/*
 * Declares one frame builder per reader command. They cover reader setup and registry, Type C
 * select and query settings, RF channel, hopping/LBT, power and carrier control, inventory, tag
 * memory access, locking and killing, and test commands. Every method takes the RcpPacket to fill
 * as its first argument and reports only through its boolean return, so argument errors carry no
 * reason or code.
 */
package com.talvivan.rcp;

/**
 * Builds RCP command frames for one reader model into the given packet. Each method returns false
 * when an argument is out of range or the frame could not be built.
 */
public interface iRcp {
    boolean setReaderPowerManagement(RcpPacket rcp, int sleepmode);
    boolean getReaderInfo(RcpPacket rcp, int type);
    boolean getRegion(RcpPacket rcp);
    boolean setRegion(RcpPacket rcp, int region);
    boolean resetReader(RcpPacket rcp);
    boolean getTypeCSelectParam(RcpPacket rcp);
    boolean setTypeCSelectParam(RcpPacket rcp, RcpTypeCSelect type_c_select);
    boolean getTypeCQueryParam(RcpPacket rcp);
    boolean setTypeCQueryParam(RcpPacket rcp, RcpTypeCQuery type_c_query);
    boolean getCurrChannel(RcpPacket rcp);
    boolean setCurrChannel(RcpPacket rcp, RcpChannelInfo channel);
    boolean getFhLbtParam(RcpPacket rcp);
    boolean setFhLbtParam(RcpPacket rcp, RcpFhLbtParam fh_lbt_param);
    boolean getOutputPowerLevel(RcpPacket rcp);
    boolean setOutputPowerLevel(RcpPacket rcp, byte power_level);
    boolean setRfCw(RcpPacket rcp, int control);
    boolean ReadTypeCUserData(RcpPacket rcp, RcpTypeCTag tag);
    boolean readFromTagMemory(RcpPacket rcp, RcpTypeCTag tag);
    boolean getFreqHoppingTable(RcpPacket rcp);
    /**
     * max_tags, max_time and repeat_cycle are plain ints with no units fixed here;
     * startReadTagsWithRssi takes the same three, and stopReadTags is the only stop method for
     * both.
     */
    boolean startReadTags(RcpPacket rcp, int max_tags, int max_time, int repeat_cycle);
    boolean startReadTagsWithRssi(RcpPacket rcp, int max_tags, int max_time, int repeat_cycle);
    boolean stopReadTags(RcpPacket rcp);
    boolean writeToTagMemory(RcpPacket rcp, RcpTypeCTag tag);
    boolean blockwriteToTagMemory(RcpPacket rcp, RcpTypeCTag tag);
    boolean blockeraseTagMemory(RcpPacket rcp, RcpTypeCTag tag);
    boolean killTag(RcpPacket rcp, RcpTypeCTag tag);
    boolean lockTagMemory(RcpPacket rcp, RcpTypeCTag tag);
    boolean getTemperature(RcpPacket rcp);
    boolean getRssi(RcpPacket rcp);
    boolean scanRssi(RcpPacket rcp);
    boolean updateRegistry(RcpPacket rcp, int update_mode);
    boolean eraseRegistry(RcpPacket rcp, int erase_reg);
    boolean getRegistry(RcpPacket rcp, int regid);
    boolean getOutputPowerTable(RcpPacket rcp);
    /**
     * The one method taking a prebuilt raw packet instead of typed parameters.
     */
    boolean nativeRcp(RcpPacket rcp, byte[] packet);
    boolean authentication(RcpPacket rcp, byte[] ich, byte[] tag_uid);
    boolean getBeep(RcpPacket rcp);
    boolean setBeep(RcpPacket rcp, boolean onoff);
    boolean FERtest(RcpPacket rcp);
    boolean loopBackTest(RcpPacket rcp);
    boolean waveTest(RcpPacket rcp, int frequencyRange);
    boolean readLongTag(RcpPacket rcp, RcpTypeCTag tag);
    /**
     * Takes the same RcpTypeCTag as the memory commands, but its data_length is read as a bit
     * count.
     */
    boolean genericTransport(RcpPacket rcp, RcpTypeCTag tag);
}
