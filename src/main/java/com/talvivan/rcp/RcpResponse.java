/*
 * Turns raw frames from a reader into listener callbacks. The listener from
 * getOnBytesAvailableListener receives the bytes, checks the CRC only for the PR9200 target, logs
 * the frame and hands it to the parser for that target. Both parsers read a two-byte big-endian
 * payload length at indexes 3 and 4, copy the payload that starts at index 5, and switch on the
 * code byte at index 2. Each case notifies mRcpEvent and mRcpEvent2 when they are set, so one or
 * both listeners see the same frame. Frames too short for their length field are logged and
 * dropped.
 */
package com.talvivan.rcp;

import android.util.Log;

import com.talvivan.common.OnBytesAvailableListener;
import com.talvivan.common.ReaderIo;

public class RcpResponse {
	/**
	 * Set once in the constructor; it selects both the CRC rule and the parser.
	 */
	private targetType mTarget = null;
	public enum targetType{
		PR9000, PR9200
	}

	public RcpResponse(targetType target) {
		mTarget = target;
	}

	/**
	 * Both listeners are settable through the setRcpEvent overloads, and a null listener is
	 * skipped at every dispatch.
	 */
	public iRcpEvent mRcpEvent = null;
	public iRcpEvent2 mRcpEvent2 = null;

	private OnBytesAvailableListener mListener = new OnBytesAvailableListener() {

		@Override
		public void onBytesAvailable(byte[] rxData) {
			// Each byte is sign-extended into an int, so 0xBB becomes -69; the parsers mask with
			// 0xFF where they need unsigned values, and callbacks receive the signed values.
			int[] rcv = new int[rxData.length];
			for (int i = 0; i < rcv.length; i++) {
				byte temp = Byte.valueOf(rxData[i]);
				rcv[i] = temp;
			}

			// 9200은 CRC check, 9000은 crc check 하지 않음
			if(mTarget == targetType.PR9000 || RcpLib.Chk_CRC(rcv)){
				
				try {
					// A logging failure is printed and swallowed so that the frame is still
					// parsed.
					ReaderIo.log_write(ReaderIo.logType.RSP, rxData, rxData.length);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 9000/9200 parsing data 구분 switch 문
				switch(mTarget){
				case PR9000:
					parse9000RxData(rcv);
					break;
				case PR9200:
				// Any target other than PR9000 falls through to the PR9200 parser.
				default:
					parse9200RxData(rcv);
					break;
				}
			}
			else{
				Log.i("RCPRsp","crc_error");
			}
		}
	};



	public OnBytesAvailableListener getOnBytesAvailableListener() {
		return this.mListener;
	}


	public void setRcpEvent(iRcpEvent e) {
		this.mRcpEvent = e;
	}

	public void setRcpEvent(iRcpEvent2 e){this.mRcpEvent2 = e;}

	// 9200 Rx data parsing
	public void parse9200RxData(int[] rcv) {
		// Five bytes are the minimum needed to read the code and the length fields.
		if (rcv == null || rcv.length < 5) {
			Log.i("RCPRsp","short_frame");
			return;
		}
		int paylord_length = ((rcv[3] & 0xFF) << 8) | (rcv[4]& 0xFF);
		// Bytes after the payload, such as the end mask and CRC, are not counted. Example: a
		// 9-byte frame may declare up to 4 payload bytes.
		if (paylord_length > rcv.length - 5) {
			Log.i("RCPRsp","length_error");
			return;
		}
		byte code = (byte) rcv[2];

		int[] dest = new int[paylord_length];

		System.arraycopy(rcv, 5, dest, 0, paylord_length);

		switch (code) {
			// Plain acknowledgements: mRcpEvent gets onSuccessReceived with the payload, and
			// mRcpEvent2 also gets the code.
			case (byte) 0x82:
			case (byte) 0xAB:
			case (byte) 0xB2:
			case (byte) 0xD2:
			case (byte) 0xD3:
			case (byte) 0x07:
			case (byte) 0x0C:
			case (byte) 0x0E:
			case (byte) 0x12:
			case (byte) 0x14:
			case (byte) 0x17:
			case (byte) 0x31:
			case (byte) 0x33:
			case (byte) 0x35:
			case (byte) 0x37:
			case (byte) 0x46:
			case (byte) 0x48:
			case (byte) 0x65:
				if (mRcpEvent != null)
					mRcpEvent.onSuccessReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;
			case (byte) 0x84:
				if (mRcpEvent != null)
					mRcpEvent.onAuthenticat(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;
			case (byte) 0xAA:
				if (mRcpEvent != null)
					mRcpEvent.onBeepStateReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;
			case (byte) 0xAD:
				if (mRcpEvent != null)
					mRcpEvent.onTestFerPacketReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;
			case (byte) 0xB3:
				if (mRcpEvent != null)
					mRcpEvent.onTxPowerLevelReceived(dest);
				// Scalar callbacks on mRcpEvent2 are guarded by the payload length so that dest[0]
				// or dest[1] is never read past the end; mRcpEvent still receives the whole array.
				if (mRcpEvent2 != null && paylord_length >= 1)
					mRcpEvent2.onTxPowerLevelReceived(dest[0]);
				break;
			case (byte) 0xB7:
				if (mRcpEvent != null)
					mRcpEvent.onTempReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;
			case (byte) 0xC5:
				if (mRcpEvent != null)
					mRcpEvent.onRssiReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;
			case (byte) 0xD4:
				if (mRcpEvent != null)
					mRcpEvent.onRegistryItemReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;
			case (byte) 0xDD:
				if (mRcpEvent != null)
					mRcpEvent.onAdcReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onBatteryStateReceived(dest);
				break;
			case (byte) 0xFF:
				if (mRcpEvent != null)
					mRcpEvent.onFailureReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onFailureReceived(dest);
				break;
			case (byte) 0x03:
				if (mRcpEvent != null)
					mRcpEvent.onReaderInfoReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onReaderInfoReceived(dest);
				break;
			case (byte) 0x06:
				if (mRcpEvent != null)
					mRcpEvent.onRegionReceived(dest);
				if (mRcpEvent2 != null && paylord_length >= 1)
					mRcpEvent2.onRegionReceived(dest[0]);
				break;
			case (byte) 0x08:
				if (mRcpEvent != null)
					mRcpEvent.onResetReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onResetReceived();
				break;
			case (byte) 0x0B:
				if (mRcpEvent != null)
					mRcpEvent.onSelectParamReceived(dest);
				if (mRcpEvent2 != null )
					mRcpEvent2.onSelectParamReceived(dest);
				break;
			case (byte) 0x0D:
				if (mRcpEvent != null)
					mRcpEvent.onQueryParamReceived(dest);
				if (mRcpEvent2 != null )
					mRcpEvent2.onQueryParamReceived(dest);
				break;
			case (byte) 0x11:
				if (mRcpEvent != null)
					mRcpEvent.onChannelReceived(dest);
				if (mRcpEvent2 != null && paylord_length >= 2)
					mRcpEvent2.onChannelReceived(dest[0], dest[1]);
				break;
			case (byte) 0x13:
				if (mRcpEvent != null)
					mRcpEvent.onFhLbtReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onFhLbtReceived(dest);
				break;
			case (byte) 0x22:
				if (mRcpEvent != null)
					mRcpEvent.onTagReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onTagReceived(dest);
				break;
			case (byte) 0x23: {
				// The frame needs its four trailing bytes, which hold RSSI and gain.
				if (paylord_length < 4) {
					Log.i("RCPRsp","length_error");
					break;
				}
				// The last four payload bytes carry RSSI I/Q and gain I/Q
				int rssi_i = dest[paylord_length - 4] & 0xff;
				int rssi_q = dest[paylord_length - 3] & 0xff;
				int gain_i = dest[paylord_length - 2] & 0xff;
				int gain_q = dest[paylord_length - 1] & 0xff;
				// Each channel takes 20·log10 of its RSSI and subtracts its gain and the fixed 33
				// and 30; the two results are turned back into amplitudes and combined. Example:
				// rssi 100 and gain 0 on both give -23, then 0.0708 each, a magnitude of 0.1001,
				// and a result of -19, because the cast truncates toward zero.
				double rfin_i = 20.0 * Math.log10(rssi_i) - gain_i - 33.0 - 30.0;
				double rfin_q = 20.0 * Math.log10(rssi_q) - gain_q - 33.0 - 30.0;

				rfin_i = Math.pow(10.0, rfin_i / 20.0);
				rfin_q = Math.pow(10.0, rfin_q / 20.0);

				// If both RSSI bytes are 0, log10 yields negative infinity and the int cast gives
				// Integer.MIN_VALUE.
				int rssi = (int) (20.0 * Math.log10(Math.sqrt(Math.pow(rfin_i, 2.0) + Math.pow(rfin_q, 2.0))));
				// The tag data passed on leaves out those four trailing bytes.
				int[] newDest = new int[paylord_length - 4];
				System.arraycopy(dest, 0, newDest, 0, paylord_length - 4);
				if (mRcpEvent != null)
					mRcpEvent.onTagWithRssiReceived(newDest, rssi);
				if (mRcpEvent2 != null)
					mRcpEvent2.onTagWithRssiReceived(newDest, rssi);
				break;
			}
			case (byte) 0x29:
				if (mRcpEvent != null)
					mRcpEvent.onTagMemoryReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onTagMemoryReceived(dest);
				break;
			case (byte) 0x2A:
				if (mRcpEvent != null)
					mRcpEvent.onTagMemoryLongReceived(dest);
				if (mRcpEvent2 != null )
					mRcpEvent2.onTagMemoryLongReceived(dest);
				break;
			case (byte) 0x30:
				if (mRcpEvent != null)
					mRcpEvent.onHoppingTableReceived(dest);
				if (mRcpEvent2 != null )
					mRcpEvent2.onSuccessReceived(dest, code);
				break;
			case (byte) 0x32:
				if (mRcpEvent != null)
					mRcpEvent.onModulationParamReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;
			case (byte) 0x34:
				if (mRcpEvent != null)
					mRcpEvent.onAnticolParamReceived(dest);
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;

			// Unlisted codes reach only mRcpEvent2, as a generic success that carries the code.
			default:
				if (mRcpEvent2 != null)
					mRcpEvent2.onSuccessReceived(dest, code);
				break;

		}

	}

	// 9000 Rx data parsing
	public void parse9000RxData(int[] rcv) {
		if (rcv == null || rcv.length < 5) {
			Log.i("RCPRsp","short_frame");
			return;
		}
		int paylord_length = ((rcv[3] & 0xFF) << 8) | (rcv[4]& 0xFF);
		if (paylord_length > rcv.length - 5) {
			Log.i("RCPRsp","length_error");
			return;
		}
		byte code = (byte) rcv[2];

		int[] dest = new int[paylord_length];

		System.arraycopy(rcv, 5, dest, 0, paylord_length);

		// This code table differs from the PR9200 one; for example 0xAA is a channel reply here
		// but a beep state there.
		switch (code) {
		case (byte) 0xAA:
			if (mRcpEvent != null)
				this.mRcpEvent.onChannelReceived(dest);
			if (mRcpEvent2 != null && paylord_length >= 2)
				mRcpEvent2.onChannelReceived(dest[0], dest[1]);
			break;
		case (byte) 0xAB:
		case (byte) 0xB0:
		case (byte) 0xB2:
		case (byte) 0x07:
		case (byte) 0x0C:
		case (byte) 0x0E:
		case (byte) 0x14:
		case (byte) 0x27:
		case (byte) 0x28:
			if (mRcpEvent != null)
				this.mRcpEvent.onSuccessReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onSuccessReceived(dest, code);
			break;
		case (byte) 0xE9: {
			// Print the payload as a zero-terminated string
			System.out.println();
			StringBuilder str = new StringBuilder(paylord_length);
			for (int i = 0; i < paylord_length; i++) {
				int k = dest[i];
				if (k == 0)
					break;
				str.append((char) (k));
			}
			System.out.println(str.toString());
			// Besides being printed, this code is reported to the listeners as a reset.
			if (mRcpEvent != null)
				this.mRcpEvent.onResetReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onResetReceived();
			break;
		}
		case (byte) 0xEC:
			// The payload is ignored, and the listeners get the fixed array {1, 0, 100}.
			dest = new int[3];
			dest[0] = 1;
			dest[2] = 100;
			if (mRcpEvent != null)
				this.mRcpEvent.onAdcReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onBatteryStateReceived(dest);
			break;
		case (byte) 0xFF:
			if (mRcpEvent != null)
				this.mRcpEvent.onFailureReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onFailureReceived(dest);
			break;
		case (byte) 0x01:
			if (mRcpEvent != null)
				this.mRcpEvent.onResetReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onResetReceived();

			// After the reset callbacks, a second fixed array {90, 0, 100} goes to onAdcReceived
			// and onBatteryStateReceived.
			dest = new int[3];
			dest[0] = 90;
			dest[2] = 100;
			if (mRcpEvent != null)
				this.mRcpEvent.onAdcReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onBatteryStateReceived(dest);
			break;
		case (byte) 0x03:
			if (mRcpEvent != null)
				this.mRcpEvent.onReaderInfoReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onReaderInfoReceived(dest);
			break;
		case (byte) 0x06:
			if (mRcpEvent != null)
				this.mRcpEvent.onRegionReceived(dest);
			if (mRcpEvent2 != null && paylord_length >= 1)
				mRcpEvent2.onRegionReceived(dest[0]);
			break;
		case (byte) 0x0B:
			if (mRcpEvent != null)
				this.mRcpEvent.onSelectParamReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onSelectParamReceived(dest);
			break;
		case (byte) 0x0D:
			if (mRcpEvent != null)
				this.mRcpEvent.onQueryParamReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onQueryParamReceived(dest);
			break;
		case (byte) 0x22:
			// The frame needs at least the two trailing bytes that are removed below.
			if (paylord_length < 2) {
				Log.i("RCPRsp","length_error");
				break;
			}
			// Drop the last two payload bytes
			dest = new int[paylord_length - 2];
			// Copies straight from the frame, so the result equals dest without its last two
			// entries.
			System.arraycopy(rcv, 5, dest, 0, dest.length);
			if (mRcpEvent != null)
				this.mRcpEvent.onTagReceived(dest);
			if (mRcpEvent2 != null)
				mRcpEvent2.onTagReceived(dest);
			break;
		// Unknown codes reach no listener, unlike in the PR9200 parser; the whole frame is printed
		// to standard output instead.
		default: {
			System.out.println();
			System.out.printf("Unknown Command: ");
			for (int i = 0; i < rcv.length; i++) {
				// The byte cast keeps each value to two hex digits, because Formatter adds 256 to
				// a negative Byte for %X.
				System.out.printf("%02X ", (byte) rcv[i]);
			}
			System.out.println();
			break;
		}
		}
	}
}
