/*
 * Static helpers for a packet protocol: a table-driven CRC-16 seeded with 0xFFFF that skips
 * element 0 of a buffer, unsigned widening of bytes and shorts, big-endian packing and unpacking
 * of multi-byte values, and hex text encoding and decoding. The only state is the constant lookup
 * table, so the methods can be called in any order. Chk_CRC goes through Cal_CRC16, and
 * calculateCRC repeats the same table step over an RcpPacket. getPartialBits,
 * convertByteArrayToLong, convertByteArrayToInt and convertLongToByteArray throw RcpException with
 * code 2 on bad arguments, and the other methods leave bad indices to array access.
 */
package com.talvivan.rcp;

import android.annotation.SuppressLint;

public class RcpLib {
	// CRC Table
	
	private static final int[] crc16Table = {
		// 0       1       2       3       4       5       6       7
		0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7, 
		0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef,	// 0
		0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294, 0x72f7, 0x62d6,
		0x9339, 0x8318, 0xb37b, 0xa35a, 0xd3bd, 0xc39c, 0xf3ff, 0xe3de,	// 1
		0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7, 0x44a4, 0x5485,
		0xa56a, 0xb54b, 0x8528, 0x9509, 0xe5ee, 0xf5cf, 0xc5ac, 0xd58d,	// 2
		0x3653, 0x2672, 0x1611, 0x0630, 0x76d7, 0x66f6, 0x5695, 0x46b4,
		0xb75b, 0xa77a, 0x9719, 0x8738, 0xf7df, 0xe7fe, 0xd79d, 0xc7bc,	// 3
		0x48c4, 0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861, 0x2802, 0x3823,
		0xc9cc, 0xd9ed, 0xe98e, 0xf9af, 0x8948, 0x9969, 0xa90a, 0xb92b,	// 4
		0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50, 0x3a33, 0x2a12,
		0xdbfd, 0xcbdc, 0xfbbf, 0xeb9e, 0x9b79, 0x8b58, 0xbb3b, 0xab1a,	// 5
		0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03, 0x0c60, 0x1c41,
		0xedae, 0xfd8f, 0xcdec, 0xddcd, 0xad2a, 0xbd0b, 0x8d68, 0x9d49,	// 6
		0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13, 0x2e32, 0x1e51, 0x0e70,
		0xff9f, 0xefbe, 0xdfdd, 0xcffc, 0xbf1b, 0xaf3a, 0x9f59, 0x8f78,	// 7
		0x9188, 0x81a9, 0xb1ca, 0xa1eb, 0xd10c, 0xc12d, 0xf14e, 0xe16f,
		0x1080, 0x00a1, 0x30c2, 0x20e3, 0x5004, 0x4025, 0x7046, 0x6067,	// 8
		0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c, 0xe37f, 0xf35e,
		0x02b1, 0x1290, 0x22f3, 0x32d2, 0x4235, 0x5214, 0x6277, 0x7256,	// 9
		0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f, 0xd52c, 0xc50d,
		0x34e2, 0x24c3, 0x14a0, 0x0481, 0x7466, 0x6447, 0x5424, 0x4405,	// A
		0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e, 0xc71d, 0xd73c,
		0x26d3, 0x36f2, 0x0691, 0x16b0, 0x6657, 0x7676, 0x4615, 0x5634,	// B
		0xd94c, 0xc96d, 0xf90e, 0xe92f, 0x99c8, 0x89e9, 0xb98a, 0xa9ab,
		0x5844, 0x4865, 0x7806, 0x6827, 0x18c0, 0x08e1, 0x3882, 0x28a3,	// C
		0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8, 0xabbb, 0xbb9a,
		0x4a75, 0x5a54, 0x6a37, 0x7a16, 0x0af1, 0x1ad0, 0x2ab3, 0x3a92,	// D
		0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b, 0x9de8, 0x8dc9,
		0x7c26, 0x6c07, 0x5c64, 0x4c45, 0x3ca2, 0x2c83, 0x1ce0, 0x0cc1,	// E
		0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba, 0x8fd9, 0x9ff8,
		0x6e17, 0x7e36, 0x4e55, 0x5e74, 0x2e93, 0x3eb2, 0x0ed1, 0x1ef0,	// F
	};
	
	/**
	 * Needs at least two elements, since the last two hold the expected CRC with the high byte
	 * first.
	 */
	public static boolean Chk_CRC(int[] dest) {
		int length = dest.length - 2;
		
		// With an 8-element array, length is 6, the stored value is dest[6]<<8 | dest[7], and the
		// CRC is computed over indices 1 to 5.
		int crc_chksum = ((dest[length] << 8) & 0x0000FF00) + (dest[length + 1] & 0xFF);
		int crc_calc = Cal_CRC16(dest, length);

		if (crc_chksum == crc_calc) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Processes indices 1 through length-1, so byteBuffer[0] never enters the CRC.
	 */
	public static int Cal_CRC16(int[] byteBuffer, int length) {
		int calc_crc = 0xFFFF;

		for (int i=1 ; i<length ; i++) {
			// calc_crc is not masked inside the loop, but only bits 8 to 15 feed the table index
			// and the return masks to 16 bits, so the higher bits that pile up don't change the
			// result.
			calc_crc = (calc_crc << 8) ^ crc16Table[ ((calc_crc >> 8) ^ byteBuffer[i]) & 0xFF ];
		}
		return (calc_crc & 0xFFFF);
	}
	
	/**
	 * Calculates the CRC-16 over bytes 1 to (payload_len + 5) of the packet.
	 * @param packet
	 * @return crc_value
	 */
	public static int calculateCRC(RcpPacket packet) {
		int crc_value = 0x0000FFFF;
		
		// The bound is inclusive, so a payload_len of 3 covers indices 1 to 8. Unlike Cal_CRC16,
		// the running value is masked to 16 bits on every step.
		for (int i=1 ; i<=(packet.payload_len + 5) ; i++) {
			crc_value = ((crc_value << 8) ^ crc16Table[ ((crc_value >> 8) ^ packet.packet[i]) & 0xFF ]) & 0xFFFF;
		}
		return crc_value;
	}
	
	public static int covertUShorttoInt(short value) {
		int int_value;
		
		// A negative short is the unsigned value minus 65536, so -1 becomes 65535.
		int_value = value;
		if (int_value < 0) {
			int_value += 65536;
		}
		
		return int_value;
	}
	
	public static int covertUbytetoInt(byte value) {
		int int_value;
		
		// (byte)0xF0 is read as -16 and comes back as 240.
		int_value = value;
		if (int_value < 0) {
			int_value += 256;
		}
		
		return int_value;
	}
	
	/**
	 * Gives two lowercase hex digits per byte with no separator, so {0x0A, 0xFF} gives "0aff".
	 */
	public static String convertByteArrayToString(byte[] pVal, int index, int count) {
	    String s = "";
	    int i;
	    
	    for (i=index; i<(index+count); i++) {
	      int int_val = RcpLib.covertUbytetoInt(pVal[i]);
	      String hexStr = Integer.toHexString(int_val);
	      if (int_val <= 0x0F) {
	    	  s += "0" + hexStr;
	      } else {
	    	  s += hexStr;
	      }
	    }

	    return s;
	}
	
	
	/**
	 * Decimal values are joined without padding or separator, so {1, 23} and {12, 3} both give
	 * "123".
	 */
	public static String convertByteArrayToDecString(byte[] pVal, int index, int count) {
	    String s = "";
	    int i;
	    
	    for (i=index; i<(index+count); i++) {
	      int int_val = RcpLib.covertUbytetoInt(pVal[i]);
	      String hexStr = Integer.toString(int_val);
	      s += hexStr;
	    }

	    return s;
	}
	
	/**
	 * Convert an unsigned byte to a short
	 * @param value 0x00 ~ 0xFF
	 * @return 0 ~ 255
	 */
	public static short covertUbytetoShort(byte value) {
		short short_value;
		
		short_value = value;
		if (short_value < 0) {
			// The compound += narrows back to short on its own, and -1 becomes 255.
			short_value += 256;
		}
		
		return short_value;
	}
	
				
	public static byte covertShorttoByte(short value) {
		byte byte_value;
		
		// Keeps only the low 8 bits, so 0x1234 becomes 0x34.
		byte_value = (byte) (value & 0xFF); 
		return byte_value;
	}
	
	/**
	 * 
	 * @param value
	 * @param sPosition	start bit position
	 * @param length	number of bits
	 * @return the extracted bits, shifted down to bit 0
	 * @throws RcpException
	 */
	public static int getPartialBits(int value, int sPosition, int length) throws RcpException {
		int mask_value = 0x00000001;
		
		// The length is capped at 31 bits, so the mask loop below never builds all 32 ones.
		if ( (length <= 0) || (length >= 32)) {
			throw new RcpException("invalid argument", (byte) 2);
		}
		
		if ((sPosition < 0) || (sPosition >= 32)) {
			throw new RcpException("invalid argument", (byte) 2);
		}
		
		
		// Builds a run of `length` one-bits. For value 0xB4, sPosition 2 and length 3, the mask
		// 0b111 shifted by 2 is 0x1C, 0xB4 & 0x1C is 0x14, and shifting that down by 2 returns 5.
		for (int i=0 ; i<(length-1) ; i++) {
			mask_value = (mask_value << 1) + 1;
		}
		
		mask_value = mask_value << sPosition;
		
		return ((value & mask_value) >> sPosition);
	}
	
	public static long convertByteArrayToLong(byte[] byteBuffer, int index, int count) throws RcpException {
		long long_value = 0;
		int i;
		
		if ((count <= 0) || (count > 8)) {
			throw new RcpException("invalid argument", (byte) 2);
		}
		
		if ( (index<0) || (byteBuffer.length < (index+count)) ) {
			throw new RcpException("invalid argument", (byte) 2);
		}
		
		// Big-endian: each byte but the last is added and then shifted. {0x01,0x02,0x03} with
		// count 3 gives 0x100, then 0x10200, then 0x10203 after the last add.
		for(i=0; i<(count-1); i++) {
			long_value =(long_value +  
					RcpLib.covertUbytetoInt(byteBuffer[index+i])) << 8;
		}
		
		// After the loop, i equals count-1, so this adds the final byte without a shift.
		long_value = long_value + RcpLib.covertUbytetoInt(byteBuffer[index+i]);
		
		return long_value;
	}
	
	public static int convertByteArrayToInt(byte[] byteBuffer, int index, int count) throws RcpException {
		int int_value = 0;
		int i;
		
		if ((count <= 0) || (count > 4)) {
			throw new RcpException("invalid argument", (byte) 2);
		}
		
		if ( (index<0) || (byteBuffer.length < (index+count)) ) {
			throw new RcpException("invalid argument", (byte) 2);
		}
		
		// Same big-endian accumulation as convertByteArrayToLong, limited to four bytes.
		for(i=0; i<(count-1); i++) {
			int_value = (int_value +  
					RcpLib.covertUbytetoInt(byteBuffer[index+i])) << 8;
		}
		
		int_value += RcpLib.covertUbytetoInt(byteBuffer[index+i]);
		
		return int_value;
	}
	
	public static void convertLongToByteArray(long src, byte[] dest, int index, int count) throws RcpException {
		int i;
		
		if ( (count <= 0) || (count > 8) || (src < 0) ) {
			throw new RcpException("invalid argument", (byte) 2);
		}
		
		if ( (index < 0) || (dest.length < (index+count)) ) {
			throw new RcpException("invalid argument", (byte) 2);
		}
		
		// Fills from the last slot backward, so higher bytes beyond count are dropped. 0x10203
		// with count 2 writes {0x02, 0x03}.
		for(i=(count-1); i>=0; i--) {
			dest[index + i] = (byte)(0xFF & src);
			src = src >> 8;
		}
	}
	
	
	public static void convertIntToByteArray(int src, byte[] dest, int index, int count) throws RcpException {
		int i;
		
		// Same big-endian write as convertLongToByteArray, but with no argument checks. A bad
		// index or count raises ArrayIndexOutOfBoundsException, and a negative src is written as
		// its two's-complement low bytes.
		for(i=(count-1); i>=0; i--) {
			dest[index + i] = (byte)(0xFF & src);
			src = src >> 8;
		}
	}
	
	
	
	
	public static void copyByteArray(byte[] src, int sIdx, byte[] dest, int dIdx, int length) throws RcpException {
		int i;
		
		// A zero length returns at once. Nothing in this body throws the declared RcpException,
		// and bad offsets surface from the array access.
		if (length == 0) {
			return;
		}
		
		for(i=0; i<length; i++) {
			dest[dIdx + i] = src[sIdx + i];
		}		
	}
	
	
	public static byte[] convertStringToByteArray(String sData) {
		int length = sData.length();
		int convLen = length / 2;
		byte[] convData = new byte[convLen];
		
		int highNibble, lowNibble;
		
		
		// Reads two hex digits per byte in either case, so "0aFf" gives {0x0A, 0xFF}. An odd
		// length makes the last substring throw, and a non-hex character makes parseInt throw
		// NumberFormatException.
		for (int i=0; i<length; i+=2) {
			highNibble = Integer.parseInt(sData.substring(i, i+1), 16);
			lowNibble = Integer.parseInt(sData.substring(i+1, i+2), 16);
			convData[i/2] = (byte) (((highNibble << 4) + lowNibble) & 0xFF);
		}
		
		return convData;	
	}
	
	/**
	 * space string type의 byte array (spaced byte array) 변환 <br>
	 * ex) String data = "AC 31 11 11" => convData = [AC 31 11 11]	
	 * @param sData		"AC 31 11 11"
	 * @return convData
	 */
	public static byte[] convertSpaceStringToByteArray(String sData) {
		int length = sData.length();
		// Each byte takes three characters except the last, which has no trailing space, so "AC
		// 31" (length 5) sizes to 2.
		int convLen = (length+1) / 3;
		byte[] convData = new byte[convLen];
		
		int highNibble, lowNibble;
		
		
		for (int i=0; i<length; i+=3) {
			highNibble = Integer.parseInt(sData.substring(i, i+1), 16);
			lowNibble = Integer.parseInt(sData.substring(i+1, i+2), 16);
			convData[i/3] = (byte) (((highNibble << 4) + lowNibble) & 0xFF);
		}
		
		return convData;	
	}
	
	/**
	 * Lowercase pairs separated by single spaces with none at the end, so {0xAC, 0x31} gives "ac
	 * 31", which convertSpaceStringToByteArray parses back.
	 */
	public static String convertByteArrayToSpaceString(byte[] pVal, int index, int length) {
	    String s = "";
	    int i;
	    
	    for (i=index; i<(index+length); i++) {
	      int int_val = RcpLib.covertUbytetoInt(pVal[i]);
	      String hexStr = Integer.toHexString(int_val);
	      if (int_val <= 0x0F) {
	    	  s += "0" + hexStr;
	      } else {
	    	  s += hexStr;
	      }
	      if(i < (index+length-1)) {
	    	  s += " ";
	      }
	    }

	    return s;
	}
	
	@SuppressLint("DefaultLocale")
	public static String int2str(int[] arr) {
		StringBuffer sb = new StringBuffer();
		
		for ( int i=0; i<arr.length; i++ ) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to leave
			// a zero-padded pair. 0x0A becomes "10a", then "0a", then "0A". Only the low 8 bits of
			// each int are used.
			sb.append( Integer.toHexString((arr[i] & 0xFF) + 0x100).substring(1).toUpperCase() );
		} 
		
		return sb.toString();
	}
	
	/** 
	 * Converts each int to a byte, keeping its low 8 bits.
	 * @param arr
	 * @return byte array of the same length
	 */
	public static byte[] int2byteArray(int[] arr) {
		byte[] packetB = new byte[arr.length];
		
		for (int i=0; i<arr.length ; i++) {
			packetB[i]= (byte) (arr[i] & 0xFF);
		}
		return packetB;		
	}
	
	@SuppressLint("DefaultLocale")
	public static String byte2string(byte num) {
		// Same 0x100 padding trick for a single byte. The lint suppression covers toUpperCase
		// called without a locale.
		return new String(Integer.toHexString((num & 0xFF) + 0x100).substring(1).toUpperCase());
	}
	
	@SuppressLint("DefaultLocale")
	public static String byte2str(byte[] arr) {
		StringBuilder sb = new StringBuilder();
		
		for ( int i=0; i<arr.length; i++ ) {
			sb.append( Integer.toHexString((arr[i] & 0xFF) + 0x100).substring(1).toUpperCase() );
		} 
		
		return sb.toString();
	}

	public static String reverseByte2str(byte[] arr) {
		StringBuilder sb = new StringBuilder();
		
		// Emits bytes from last to first, so {0x12, 0x34} gives "3412".
		for ( int i = arr.length - 1; i >= 0; i-- ) {
			sb.append( Integer.toHexString((arr[i] & 0xFF) + 0x100).substring(1).toUpperCase() );
		} 
		
		return sb.toString();
	}
	
	
	public static String payloadToString(RcpPacket packet) {
		char[] pString = new char[packet.payload_len];
		
		// The payload is read from index 5 onward, and each element is cast straight to a char
		// with no charset decoding.
		for (int i=0; i<packet.payload_len; i++) {
			pString[i] = (char)packet.packet[i+5];
		}
		
		String retVal = new String(pString);
		return retVal;
	}

}
