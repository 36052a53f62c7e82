/*
 * Builds complete RCP command packets as byte arrays. Each public helper packs its parameters into
 * a payload and passes it to RCPCommand. RCPCommand frames the payload with a start byte, command
 * code, big-endian length and end byte, then appends a CRC-16 over everything before it. The
 * packet sits in a field between the framing and CRC steps, so one builder must not serve two
 * threads at once; each call returns a new array.
 */
package com.talvivan.rcp;

public class RCPCommandBuilder {
    private byte[] RCPCmdPacket;

    /**
     * Uses the whole array as payload, so a null payload throws here; payload-less commands call
     * the three-argument form with length 0.
     */
    public byte[] RCPCommand(byte Code, byte[] payload){
        return RCPCommand(Code, payload, payload.length);
    }

    /* Packet Format
     * SOP(1) + Reserved(1) + CMD Code(1) + Length(2) + Payload(n) + EOP(1) + CRC(2)
     */
    public byte[] RCPCommand(byte Code, byte[] payload, int payload_length){
        //Make RCP Command Packet
        RCPCmdPacket = new byte[payload_length + 8];
        //Command Build
        UserCommandBuild(Code,payload,payload_length);
        //Calculate CRC
        AppendCRC();
        //return
        return	RCPCmdPacket;
    }

    /**
     * The packet is payload_length + 8 bytes: 5 header bytes, the payload, 1 end byte and 2 CRC
     * bytes. For payload_length 3 the end byte lands at index 8 and the CRC at 9 and 10.
     */
    private void UserCommandBuild(byte Code, byte[] payload, int payload_length){
        RCPCmdPacket[0] = (byte) 0xBB;				//SOP
        RCPCmdPacket[1] = (byte) 0x00;				//resv
        RCPCmdPacket[2] = Code;				//CMD
        // Length is stored high byte first, e.g. 300 gives 0x01 then 0x2C; values above 65535 lose
        // their upper bits.
        RCPCmdPacket[3] = (byte) ((payload_length>>>8) & 0x000000FF);		//length(U)
        RCPCmdPacket[4] = (byte) ((payload_length>>>0) & 0x000000FF);		//length(L)
        //Payload
        if(payload != null)
            System.arraycopy(payload, 0, RCPCmdPacket, 5, payload_length);

        //EOP
        RCPCmdPacket[payload_length + 5] = (byte) 0x7E;
    }

    private void AppendCRC(){
        // The CRC covers the start byte through the end byte, all but the last two bytes, and is
        // stored high byte first.
        int CRC = CRCCalculator.Cal_CRC16(RCPCmdPacket, RCPCmdPacket.length - 2);
        RCPCmdPacket[RCPCmdPacket.length - 2] = (byte) ((CRC>>>8) & 0x000000FF);	//CRC(U)
        RCPCmdPacket[RCPCmdPacket.length - 1] = (byte) ((CRC>>>0) & 0x000000FF);	//CRC(L)
    }

    public byte[] ReaderInformationCmd(byte type){
        byte[] temp = new byte[1];
        temp[0] = type;
        return RCPCommand((byte) 0x03, temp, temp.length);
    }

    public byte[] RegionCmd(){
        return RCPCommand((byte) 0x06, null, 0);
    }

    public byte[] RegionCmd(byte region){
        byte[] temp = new byte[1];
        temp[0] = region;
        return RCPCommand((byte) 0x07, temp, temp.length);
    }

    /**
     * The payload is a 0x02 byte followed by the repeat count as two big-endian bytes, so repeat
     * is cut to 16 bits.
     */
    public byte[] StartAutoRead(int repeat){
        byte[] temp = new byte[3];
        temp[0] = (byte)0x02;
        temp[1] = (byte) ((repeat>>>8) & 0x000000FF);		//repeat(U)
        temp[2] = (byte) ((repeat>>>0) & 0x000000FF);		//repeat(L)

        return RCPCommand((byte) 0x27, temp, temp.length);
    }
    public byte[] StopAutoRead(){
        return RCPCommand((byte) 0x28, null, 0);
    }

    public byte[] StartAutoRead2(byte NofTag, byte elapsed_time, int repeat){
        byte[] temp = new byte[5];
        temp[0] = (byte)0x02;
        temp[1] = NofTag; //Number of Tags
        temp[2] = elapsed_time;
        temp[3] = (byte) ((repeat>>>8) & 0x000000FF);		//repeat(U)
        temp[4] = (byte) ((repeat>>>0) & 0x000000FF);		//repeat(L)

        return RCPCommand((byte) 0x36, temp, temp.length);
    }

    public byte[] StopAutoRead2(){
        byte[] temp = new byte[1];

        // Passes a one-byte array with length 0, so nothing is copied and the packet is 8 bytes
        // long.
        return RCPCommand((byte) 0x37, temp, 0);
    }

    public byte[] Loopback(){
        byte[] temp = new byte[20];
        for(int m=0; m<temp.length; m++){
            temp[m] = (byte) 0xAA;
        }
        return RCPCommand((byte) 0xAC, temp, temp.length);
    }

    public byte[] AudioTone(int data){
        byte[] temp = new byte[2];
        temp[0] = (byte) 0xFF;
        // Only the low 8 bits of data are sent, after a fixed 0xFF byte.
        temp[1] = (byte) (data&0xFF);
        return RCPCommand((byte) 0xAE, temp, temp.length);
    }

    public byte[] Fer(){
        return RCPCommand((byte) 0xAD, null, 0);
    }
}
