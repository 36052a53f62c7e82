/*
 * Encodes RCP commands for one reader model into a caller-supplied RcpPacket, implementing iRcp.
 * Each supported method calls startEncodePacket with a command code and payload length, writes
 * payload bytes through RcpLib helpers, then calls endEncodePacket. It returns true when encoding
 * finishes and false when validation or encoding throws, printing the exception instead of passing
 * it on. Many iRcp operations are not supported here and just return false without touching the
 * packet, so false does not by itself mean an exception occurred.
 */
package com.talvivan.rcp;

// Payload bytes are written at fixed offsets; the payload starts at index 5 of the packet.
public class Rcp9000 implements iRcp{

    @Override
    public boolean getReaderInfo(RcpPacket packet, int type) {
        boolean ret = true;
        try{
            // The third argument reserves a payload of one byte for type at index 5; the boolean
            // argument is false in every call in this class.
            packet.startEncodePacket((byte) 0x00, (byte) 0x03, 1, false);
            RcpLib.convertIntToByteArray(type, packet.packet, 5, 1);
            packet.endEncodePacket();
        }catch(Exception e){
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean setReaderPowerManagement(RcpPacket packet, int sleep) {
        return false;
    }

    @Override
    public boolean getRegion(RcpPacket packet) {
        boolean ret = false;
        try{
            // The query uses code 0x06 with no payload and setRegion uses 0x07 with one byte, the
            // same codes as RCPCommandBuilder's two RegionCmd overloads.
            packet.startEncodePacket((byte) 0x00, (byte) 0x06, 0, false);
            packet.endEncodePacket();
            ret = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean setRegion(RcpPacket packet, int argRegion) {
        boolean ret = false;
        try{
            // Accepts only the six region codes listed; anything else throws code 2, which the
            // catch turns into false with no packet encoded.
            if((argRegion != 0x11) && (argRegion != 0x21) && (argRegion != 0x31) && (argRegion != 0x41) && (argRegion != 0x51)  && (argRegion != 0x52))
                throw new RcpException("invalid argument", (byte) 2);
            packet.startEncodePacket((byte) 0x00, (byte) 0x07, 1, false);
            RcpLib.convertIntToByteArray(argRegion, packet.packet, 5, 1);
            packet.endEncodePacket();
            ret = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean resetReader(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean getTypeCSelectParam(RcpPacket packet) {
        boolean ret = false;
        try{
            packet.startEncodePacket((byte) 0x00, (byte) 0x0B, 0, false);
            packet.endEncodePacket();
            ret = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean setTypeCSelectParam(RcpPacket packet, RcpTypeCSelect argSelect) {
        boolean ret = true;
        // Read before the try, so a null argSelect throws out of the method instead of returning
        // false.
        int length = argSelect.length;
        try{
            //check validation
            if(	((argSelect.target != 0) && (argSelect.target != 1) && (argSelect.target != 2) && (argSelect.target != 3) && (argSelect.target != 4)) ||
                    ((argSelect.memoryBank != 1) && (argSelect.memoryBank != 0) && (argSelect.memoryBank != 2) && (argSelect.memoryBank != 3))  ||
                    ((argSelect.truncate != 1) && (argSelect.truncate != 0)) || (argSelect.length != argSelect.mask.length)){
                // Rejects a target outside 0–4, a memory bank outside 0–3, a truncate other than 0
                // or 1, or a length that differs from the mask array size; action is not checked.
                throw new RcpException("invalid argument", (byte) 2);
            }
            // The payload is 7 fixed bytes plus the mask: a flags byte at 5, a 4-byte pointer at
            // 6–9, the length at 10, the truncate byte at 11 and length mask bytes from index 12.
            packet.startEncodePacket((byte) 0x00, (byte) 0x0C, 7 + length, false);

            // Packs target from bit 5 up, action from bit 2 and memory bank in the low bits; e.g.
            // target 4, action 0, bank 1 gives (4<<5) + 1 = 0x81.
            int temp = (argSelect.target << 5) + (argSelect.action << 2) + argSelect.memoryBank;
            RcpLib.convertIntToByteArray(temp, packet.packet, 5, 1);
            RcpLib.convertLongToByteArray(argSelect.pointer, packet.packet, 6, 4);
            RcpLib.convertIntToByteArray(argSelect.length, packet.packet, 10, 1);
            // Truncate occupies only the top bit, so 1 encodes as 0x80 and 0 as 0x00.
            temp = argSelect.truncate << 7;
            RcpLib.convertIntToByteArray(temp, packet.packet, 11, 1);
            // The earlier check ties this copy's length to the mask array, so it cannot read past
            // mask.
            RcpLib.copyByteArray(argSelect.mask, 0, packet.packet, 12, argSelect.length);
            packet.endEncodePacket();
        }catch(Exception e){
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean getTypeCQueryParam(RcpPacket packet) {
        boolean ret = false;
        try{
            packet.startEncodePacket((byte) 0x00, (byte) 0x0D, 0, false);
            packet.endEncodePacket();
            ret = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean setTypeCQueryParam(RcpPacket packet, RcpTypeCQuery argQuery) {
        boolean ret = true;
        try{
            //check validation
            if(	((argQuery.queryDR != 0) && (argQuery.queryDR != 1)) || (argQuery.queryM < 0) || (argQuery.queryM > 3) ||
                    ((argQuery.trext != 0) && (argQuery.trext != 1)) || (argQuery.sel < 0) || (argQuery.sel > 3) ||
                    (argQuery.session < 0) || (argQuery.session > 3) || ((argQuery.target != 0) && (argQuery.target != 1))|| (argQuery.slot_num < 0) || (argQuery.slot_num > 0xF)){
                // Each field must fit its bit slot: DR, TRext and target are 0 or 1; M, Sel and
                // session are 0–3; the slot count is 0–15.
                throw new RcpException("invalid argument", (byte) 2);
            }
            packet.startEncodePacket((byte) 0x00, (byte) 0x0E, 2, false);

            // First byte from high to low: DR in bit 7, M in bits 6–5, TRext in bit 4, Sel in bits
            // 3–2, session in bits 1–0; e.g. DR 1, M 2, TRext 0, Sel 0, session 1 gives
            // 0x80|0x40|0x01 = 0xC1.
            int temp = (argQuery.queryDR << 7) | (argQuery.queryM << 5) | (argQuery.trext << 4) | (argQuery.sel << 2) | (argQuery.session);
            RcpLib.convertIntToByteArray(temp, packet.packet, 5, 1);
            // Second byte: target in bit 7 and slot count in bits 6–3, with the low three bits
            // zero; target 1 with slot count 4 gives 0x80|0x20 = 0xA0.
            temp = (argQuery.target << 7) | (argQuery.slot_num << 3);
            RcpLib.convertIntToByteArray(temp, packet.packet, 6, 1);
            packet.endEncodePacket();
        }catch(Exception e){
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean getCurrChannel(RcpPacket packet) {
        boolean ret = false;
        try{
            packet.startEncodePacket((byte) 0x00, (byte) 0xAA, 0, false);
            packet.endEncodePacket();
            ret = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean setCurrChannel(RcpPacket packet, RcpChannelInfo argChannelInfo) {
        boolean ret = true;
        try{
            //check validation
            if(	(argChannelInfo.channel_num < 0) || (argChannelInfo.channel_num > 0xFF)|| (argChannelInfo.channel_offset < 0) || (argChannelInfo.channel_offset > 0xFF)){
                // Channel number and offset must each fit one unsigned byte, 0–255, since each
                // fills a single payload byte at index 5 or 6.
                throw new RcpException("invalid argument", (byte) 2);
            }
            packet.startEncodePacket((byte) 0x00, (byte) 0xAB, 2, false);
            RcpLib.convertIntToByteArray(argChannelInfo.channel_num, packet.packet, 5, 1);
            RcpLib.convertIntToByteArray(argChannelInfo.channel_offset, packet.packet, 6, 1);
            packet.endEncodePacket();
        }catch(Exception e){
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean getFhLbtParam(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean setFhLbtParam(RcpPacket packet, RcpFhLbtParam argFhLbtParam) {
        return false;
    }

    @Override
    public boolean getOutputPowerLevel(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean setOutputPowerLevel(RcpPacket packet, byte data) {
        return false;
    }

    @Override
    public boolean startReadTags(RcpPacket packet, int max_tags, int max_time, int repeat_cycle) {
        boolean ret = false;
        try
        {
            // max_tags, max_time and repeat_cycle are not encoded; command 0x22 goes out with an
            // empty payload.
            packet.startEncodePacket((byte) 0x00, (byte) 0x22, 0, false);
            packet.endEncodePacket();
            ret = true;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean stopReadTags(RcpPacket packet) {
        boolean ret = false;
        try
        {
            // 0x28 is the code BluetoothIo intercepts to stop auto-read without writing the
            // packet.
            packet.startEncodePacket((byte) 0x00, (byte) 0x28, 0, false);
            packet.endEncodePacket();
            ret = true;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean ReadTypeCUserData(RcpPacket packet, RcpTypeCTag tag) {
        return false;
    }

    @Override
    public boolean readFromTagMemory(RcpPacket packet, RcpTypeCTag tag) {
        return false;
    }

    @Override
    public boolean writeToTagMemory(RcpPacket packet, RcpTypeCTag tag) {
        return false;
    }

    @Override
    public boolean blockwriteToTagMemory(RcpPacket packet, RcpTypeCTag tag) {
        return false;
    }

    @Override
    public boolean blockeraseTagMemory(RcpPacket packet, RcpTypeCTag tag) {
        return false;
    }

    @Override
    public boolean killTag(RcpPacket packet, RcpTypeCTag tag) {
        return false;
    }

    @Override
    public boolean lockTagMemory(RcpPacket packet, RcpTypeCTag tag) {
        return false;
    }

    @Override
    public boolean getFreqHoppingTable(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean getRssi(RcpPacket packet) {
        boolean ret = false;
        try
        {
            packet.startEncodePacket((byte) 0x00, (byte) 0xC5, 0, false);
            packet.endEncodePacket();
            ret = true;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean scanRssi(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean getTemperature(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean updateRegistry(RcpPacket packet, int grp) {
        return false;
    }

    @Override
    public boolean eraseRegistry(RcpPacket packet, int grp) {
        return false;
    }

    @Override
    public boolean getRegistry(RcpPacket packet, int grp) {
        return false;
    }

    @Override
    public boolean getOutputPowerTable(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean nativeRcp(RcpPacket packet, byte[] data) {
        return false;
    }

    @Override
    public boolean genericTransport(RcpPacket packet, RcpTypeCTag tag) {
        return false;
    }

    @Override
    public boolean authentication(RcpPacket packet, byte[] data1, byte[] data2) {
        return false;
    }

    @Override
    public boolean getBeep(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean setBeep(RcpPacket packet, boolean b) {
        return false;
    }

    @Override
    public boolean FERtest(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean loopBackTest(RcpPacket packet) {
        return false;
    }

    @Override
    public boolean waveTest(RcpPacket packet, int data) {
        return false;
    }

    @Override
    public boolean setRfCw(RcpPacket packet, int enable) {
        boolean ret = false;
        try{
            // Only 0xFF and 0x00 pass; either one becomes the single payload byte of command 0xB0.
            if(enable != 0xFF && enable != 0x00){
                throw new RcpException("invalid argument", (byte) 2);
            }
            packet.startEncodePacket((byte) 0x00, (byte) 0xB0, 1, false);
            RcpLib.convertIntToByteArray(enable, packet.packet, 5, 1);
            packet.endEncodePacket();
            ret = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean readLongTag(RcpPacket packet, RcpTypeCTag tag) {
        return false;
    }

    @Override
    public boolean startReadTagsWithRssi(RcpPacket packet, int max_tags, int max_time, int repeat_cycle) {
        return false;
    }
}
