/*
 * Builds and checks frames of a serial command protocol inside one shared byte buffer: a 0xBB
 * preamble, then type, code and two length bytes, the payload from index 5, a 0x7E end mask and an
 * optional two-byte CRC. To encode, call startEncodePacket, then write the payload at
 * PAYLOAD_INDEX, then call endEncodePacket, which adds a CRC that RcpLib computes over this same
 * object. Decoding relies on payload_len already matching the received frame, because
 * checkValidPacket uses it to find the end mask and the CRC before it applies the per-code payload
 * rules. checkExpectedResponse and checkExpectedNotification then turn failure frames and
 * mismatched codes into RcpException.
 */
package com.talvivan.rcp;

public class RcpPacket {

	/**
	 * Five header bytes, the end mask and two CRC bytes; the buffer is sized as the largest
	 * payload plus this, so a frame with a CRC always fits.
	 */
	private static final int PACKET_LEN_EXCLUDING_PAYLOAD = 8;

	public static final int PAYLOAD_INDEX = 5;

	/**
	 * Created eagerly and returned by getInstance, so every caller shares the buffer and length
	 * fields; one encode or check overwrites whatever another caller left in them.
	 */
	public static final RcpPacket INSTANCE = new RcpPacket();

	protected int packet_len;
	protected int payload_len;

	/**
	 * Only grows: checkPacketSize raises it for a larger payload and never lowers it, so the
	 * buffer keeps its largest size.
	 */
	private int max_payload_len = 256;
	protected byte[] packet = new byte[max_payload_len+PACKET_LEN_EXCLUDING_PAYLOAD];
	
	// Singleton: instances are only created inside this class
	private RcpPacket() {
	}

	// Returns the singleton instance
	public static RcpPacket getInstance() {
		return INSTANCE;
	}

	private byte getPreamble() {
		return this.packet[0];
	}

	private byte getType() {
		return this.packet[1];
	}

	private byte getCode() {
		return this.packet[2];
	}
	
	private byte getEndMask() {
		// The end mask sits right after the payload, at payload_len + 5, so payload_len must
		// already describe the frame in the buffer.
		return this.packet[this.payload_len + 5];
	}
	
	private int getUCRC16() throws RcpException {
		// The CRC follows the end mask, starting at payload_len + 6, and spans two bytes.
		return RcpLib.convertByteArrayToInt(this.packet, this.payload_len + 5 + 1, 2);
	}

	/**
	 * Sets payload_len and packet_len for the frame about to be written. Example: a 1-byte payload
	 * with crc gives packet_len 1 + 5 + 3 = 9.
	 */
	public void checkPacketSize(int payload_len, boolean crc) {
		if (payload_len > this.max_payload_len) {
			this.max_payload_len = payload_len;
			// Reallocating drops the old contents, which is why this runs before any header or
			// payload byte is written.
			this.packet = new byte[this.max_payload_len+PACKET_LEN_EXCLUDING_PAYLOAD];
		}
		this.payload_len = payload_len;

		// Header plus end mask (0x7E), and the 2-byte CRC if present
		if (crc)
			this.packet_len = payload_len + PAYLOAD_INDEX + 3;
		else
			this.packet_len = payload_len + PAYLOAD_INDEX + 1;
	}

	/**
	 * Writes every byte except the payload and the CRC; the caller fills the bytes between index 5
	 * and the end mask.
	 */
	public void startEncodePacket(byte type, byte code, int payload_len, boolean crc) throws RcpException {
		checkPacketSize(payload_len, crc);

		// 0xBB is the preamble, 0x7E marks the end of the frame
		this.packet[0] = (byte) 0xBB;
		this.packet[1] = type;
		this.packet[2] = code;
		RcpLib.convertIntToByteArray(payload_len, this.packet, 3, 2);  //location 3 = payload length, length is 2
		// Comes after checkPacketSize so that the buffer is already large enough for index
		// payload_len + 5.
		this.packet[payload_len + PAYLOAD_INDEX] = 0x7E;

	}

	public void endEncodePacket() throws RcpException {
		// Call this only after the payload is in place, because the checksum is computed from this
		// packet's current bytes.
		int crc_checkSum = RcpLib.calculateCRC(this);
		// The CRC is written after the end mask even when startEncodePacket got crc false; in that
		// case packet_len does not count these two bytes.
		RcpLib.convertIntToByteArray(crc_checkSum, this.packet, this.payload_len + PAYLOAD_INDEX + 1, 2);
	}

	/**
	 * Rule 0: the payload length must equal the value passed in for this code.
	 */
	private void checkValidPayloadFormat0(int payload_len) throws RcpException {
		if (this.payload_len != payload_len) {
			throw new RcpException("invalid packet format", (byte) 3);
		}
	}
	
	/**
	 * Rule 1: a single payload byte equal to 0x00.
	 */
	private void checkValidPayloadFormat1() throws RcpException {
		if (this.payload_len != 1 || this.packet[PAYLOAD_INDEX] != 0x00) {
			throw new RcpException("invalid packet format", (byte) 3);
		}
	}
	
	/**
	 * Rule 2 reads buffer byte 11, which is payload offset 6: the value covertUShorttoInt gives
	 * for it, plus 7, must equal payload_len, and its low seven bits must be zero.
	 */
	private void checkValidPayloadFormat2() throws RcpException {
		if ((RcpLib.covertUShorttoInt(this.packet[11]) + 7) != this.payload_len || (this.packet[11] & 0x7F) != 0x00) {
			throw new RcpException("invalid packet format", (byte) 3);
		}
	}

	/**
	 * Rule 3: a two-byte payload whose second byte has its low three bits clear.
	 */
	private void checkValidPayloadFormat3() throws RcpException {
		if (this.payload_len != 2 || (this.packet[PAYLOAD_INDEX + 1] & 0x07) != 0) {
			throw new RcpException("invalid packet format", (byte) 3);
		}
	}

	/**
	 * Rule 4: the first payload byte counts the bytes after it. Example: a first byte of 0x05
	 * requires payload_len 6.
	 */
	private void checkValidPayloadFormat4() throws RcpException {
		if (this.payload_len != (RcpLib.covertUbytetoInt(this.packet[PAYLOAD_INDEX]) + 1)) {
			throw new RcpException("invalid packet format", (byte) 3);
		}
	}
	
	/**
	 * Rule 5: a single payload byte equal to 0x1F.
	 */
	private void checkValidPayloadFormat5() throws RcpException {
		if (this.payload_len != 1 || this.packet[PAYLOAD_INDEX] != 0x1F) {
			throw new RcpException("invalid packet format", (byte) 3);
		}
	}

	/**
	 * Checks the framing, then the CRC, then the payload shape for the code, throwing RcpException
	 * with code 3 for format errors and 4 for a CRC mismatch.
	 */
	public void checkValidPacket() throws RcpException {
		// The cast is needed because getPreamble returns a signed byte, so a comparison with the
		// int 0xBB would never match; codes of 0x80 and above are cast for the same reason.
		if (this.getPreamble() !=(byte)0xBB
		|| !(this.getType() ==0x00 
			|| this.getType() ==0x01
			|| this.getType() ==0x02)
		|| this.getEndMask() !=0x7E) {
			throw new RcpException("invalid packet format", (byte) 3);
		}

		// The CRC is checked before the payload rules, so a corrupted frame reports code 4 rather
		// than a format error.
		if (this.getUCRC16() != RcpLib.calculateCRC(this)) {
			throw new RcpException("invalid packet: CRC mismatch", (byte) 4);
		}
		
		// Codes not listed here (e.g. 0x03, 0x22, 0x24, 0x29, 0xD4, 0xD8) get no payload check
		if (this.getType() != 0x00) {
			// Type 0 frames skip every payload rule; only types 1 and 2 reach this chain.
			try {
				if (this.getCode() ==0x01) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x06) {
					this.checkValidPayloadFormat0(1);
				} else if (this.getCode() ==0x07) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x08) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x0B) {
					this.checkValidPayloadFormat2();
				} else if (this.getCode() ==0x0C) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x0D) {
					this.checkValidPayloadFormat3();
				} else if (this.getCode() ==0x0E) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x11) {
					this.checkValidPayloadFormat0(2);
				} else if (this.getCode() ==0x12) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x13) {
					this.checkValidPayloadFormat0(11);
				} else if (this.getCode() ==0x14) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==(byte)0xB3) {
					this.checkValidPayloadFormat0(2);
				} else if (this.getCode() ==(byte)0xB2) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x17) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x27) {
					// For codes 0x27 and 0x36 the rule depends on the type: type 1 expects the
					// 0x00 byte and type 2 expects 0x1F.
					if (this.getType() == 0x01) {
						this.checkValidPayloadFormat1();
					} else if (this.getType() == 0x02) {
						this.checkValidPayloadFormat5();
					}
				} else if (this.getCode() ==0x28) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x30) {
					checkValidPayloadFormat4();
				} else if (this.getCode() ==0x31) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x32) {
					this.checkValidPayloadFormat0(4);
				} else if (this.getCode() ==0x33) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x34) {
					this.checkValidPayloadFormat0(1);
				} else if (this.getCode() ==0x35) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x36) {
					if (this.getType() == 0x01) {
						this.checkValidPayloadFormat1();
					} else if (this.getType() == 0x02) {
						this.checkValidPayloadFormat5();
					}
				} else if (this.getCode() ==0x37) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x46) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x47) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x48) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==0x65) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==(byte)0x82) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==(byte)0xB7) {
					this.checkValidPayloadFormat0(1);
				} else if (this.getCode() ==(byte)0xC5) {
					this.checkValidPayloadFormat0(2);
				} else if (this.getCode() ==(byte)0xD2) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==(byte)0xD3) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==(byte)0xD9) {
					this.checkValidPayloadFormat1();
				} else if (this.getCode() ==(byte)0xFF) {
					this.checkValidPayloadFormat0(1);
				}
			} catch (RcpException e) {
				throw e;
			}
		}
	}

	/**
	 * A failure frame is code 0xFF with type 1 for a response, or type 2 for a notification.
	 */
	private boolean isResponseFailure() {
		if (this.getCode() == (byte) 0xFF && this.getType() == 0x01) {
			return true;
		} else {
			return false;
		}		
	}

	private boolean isNotificationFailure() {
		if (this.getCode() == (byte) 0xFF && this.getType() == 0x02) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Throws unless the frame has type 1 and the given code. Failure frames are checked first and
	 * map their first payload byte to the exception code; for example 0x10 gives 16 and unlisted
	 * bytes give -2.
	 */
	public void checkExpectedResponse(byte code) throws RcpException {
		if (isResponseFailure()) {
			switch (this.packet[PAYLOAD_INDEX]) {
			case (byte) 0xFF:
				throw new RcpException("CRC error", (byte) -1);
			case 0x09:
				throw new RcpException("fail to read tag memory", (byte) 9);
			case 0x0B:
				throw new RcpException("read type C tag ID multiple in operation", (byte) 11);
			case 0x0D:
				throw new RcpException("not in mode - read type C tag ID multiple", (byte) 13);
			case 0x0E:
				throw new RcpException("invalid command parameters", (byte) 14);
			case 0x10:
				throw new RcpException("fail to write data", (byte) 16);
			case 0x12:
				throw new RcpException("fail to kill a tag", (byte) 18);
			case 0x13:
				throw new RcpException("fail to lock a tag", (byte) 19);
			case 0x15:
				throw new RcpException("fail to read a tag", (byte) 21);
			case 0x18:
				throw new RcpException("not supported command", (byte) 24);
			default:
				throw new RcpException("unknown failure", (byte) -2);
			}
		} else if (this.getType() != 0x01) {
			// Reached by any non-failure frame whose type is not 1, notifications included.
			throw new RcpException("not response", (byte) 5);
		} else {
			if (this.getCode() != code) {
				throw new RcpException("unexpected response", (byte) 7);
			}
		}
	}

	/**
	 * Returns normally only for a type 2 frame with code 0x22. A frame carrying the expected code
	 * is reported as exception -16, and any other code as -15. A type 1 failure frame is not a
	 * notification failure here, so it ends with code 6.
	 */
	public void checkExpectedNotification(byte code) throws RcpException {
	if (isNotificationFailure()) {
		switch (this.packet[PAYLOAD_INDEX]) {
		case (byte) 0xFF:
			throw new RcpException("CRC error", (byte) -1);
		case 0x09:
			throw new RcpException("fail to read tag memory", (byte) 9);
		case 0x0B:
			throw new RcpException("read type C tag ID multiple in operation", (byte) 11);
		case 0x0D:
			throw new RcpException("not in mode - read type C tag ID multiple", (byte) 13);
		case 0x0E:
			throw new RcpException("invalid command parameters", (byte) 14);
		case 0x10:
			throw new RcpException("fail to write data", (byte) 16);
		case 0x12:
			throw new RcpException("fail to kill a tag", (byte) 18);
		case 0x13:
			throw new RcpException("fail to lock a tag", (byte) 19);
		case 0x15:
			throw new RcpException("fail to read a tag", (byte) 21);
		case 0x18:
			throw new RcpException("not supported command", (byte) 24);
		default:
			throw new RcpException("unknown failure", (byte) -2);
		}
	} else if (this.getType() != 0x02) {
		throw new RcpException("not notificaiton", (byte) 6);
	} else {
		if (this.getCode() != 0x22) {
			if (this.getCode() == code) {
				throw new RcpException("multiple read complete", (byte) -16);
			} else {
				throw new RcpException("unexpected notification", (byte) -15);
			}
		}
	}
	}
}
