/*
 * Wraps a tag reader link behind one shared instance. open picks a transport (audio jack, SD or
 * Bluetooth), and init pairs that transport with a command encoder and a response parser for the
 * matching reader family. Each command method asks mIRcp to fill an RcpPacket, then sends its
 * packet_len bytes through readerIo; the boolean result only tells whether encoding and sending
 * worked. Replies travel the other way, from readerIo's bytes-available listener into RcpResponse,
 * which hands them to the registered iRcpEvent or iRcpEvent2 listener. As a broadcast receiver it
 * also tracks headset plugging and, for Bluetooth, drives discovery, connection and bonding
 * callbacks. open must run before any command, and a few configuration commands also need
 * submitPassword first.
 */
package com.talvivan.rcp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvivan.common.ReaderIo;

/**
 * A single eagerly created instance is returned by getInstance, so every field below is shared by
 * all callers and by the broadcasts delivered to onReceive.
 */
public class RcpApi2 extends BroadcastReceiver {
	/**
	 * Transport choices for open. AUDIO and SD both get the PR9200 parser and the Rcp9200 encoder;
	 * BLUETOOTH gets PR9000 and Rcp9000.
	 */
	public enum ioType {
		AUDIO, SD, BLUETOOTH
	}

	private static final RcpApi2 mInstance = new RcpApi2();
	/**
	 * Constant true, so every if (D) block below runs; errors are logged under the simple class
	 * name.
	 */
	private final boolean D = true;
	/**
	 * Parser for incoming bytes, replaced by init whenever the transport type changes; listeners
	 * registered earlier are copied onto each new parser.
	 */
	private RcpResponse m_RcpRespose = null;
	/**
	 * The listeners are held here as well so that they survive init replacing m_RcpRespose.
	 */
	private iRcpEvent mRcpEvent = null;
	private iRcpEvent2 mRcpEvent2 = null;
	private iAudioEvent mAudioEvent = null;
	private iBluetoothEvent mBluetoothEvent = null;
	/**
	 * Null until the first open. init compares against it, so reopening with the same type keeps
	 * the existing readerIo, encoder and parser.
	 */
	private ioType mIoType = null;
	/**
	 * Builds command packets for the current reader family; only init sets it, so no encoder
	 * exists before open.
	 */
	private iRcp mIRcp = null;
	/**
	 * Counts discovery restarts after a finish with no target. It is reset after the
	 * not-found report or when a target is found.
	 */
	private int mDiscoveryCount = 0;
	private final String mPassword = "0925";
	/**
	 * Gates setRegion, setChannel, setRfCw, updateRegistry and eraseRegistry. Each submitPassword
	 * call overwrites it, so a wrong password revokes an earlier success.
	 */
	private boolean isPasswordValidated = false;
	private boolean isOpen = false;
	private ReaderIo readerIo = null;
	/**
	 * Last headset plug state seen by actionHeadsetPlug, replayed to an audio listener when one is
	 * registered.
	 */
	private boolean mPlugged = false;

	private RcpApi2() {
	}

	public static RcpApi2 getInstance() {
		return mInstance;
	}

	/**
	 * Returns the transport built by the last init, or null before the first successful init.
	 */
	public ReaderIo getIo() {
		return readerIo;
	}

	/**
	 * Rebuilds the stack only when the type changes. For example, open(AUDIO) then open(BLUETOOTH)
	 * swaps all three objects, while a second open(AUDIO) reuses them. A null type while mIoType
	 * is still null does nothing and leaves readerIo null.
	 */
	private void init(ioType io) {
		if (mIoType != io) {
			mIoType = io;

			if (mIoType == ioType.AUDIO) {
				m_RcpRespose = new RcpResponse(
						RcpResponse.targetType.PR9200);
				// Both setRcpEvent overloads are called so that either listener kind, possibly
				// null, reaches the new parser.
				m_RcpRespose.setRcpEvent(mRcpEvent);
				m_RcpRespose.setRcpEvent(mRcpEvent2);
				mIRcp = new Rcp9200();
				readerIo = new AudioIo(mAudioEvent);
				// Wiring the io's incoming bytes to the parser is what delivers replies; without
				// this step, commands would still be sent but no event would fire.
				readerIo.setOnBytesAvailableListener(m_RcpRespose
						.getOnBytesAvailableListener());
			} else if (mIoType == ioType.SD) {
				m_RcpRespose = new RcpResponse(
						RcpResponse.targetType.PR9200);
				m_RcpRespose.setRcpEvent(mRcpEvent);
				m_RcpRespose.setRcpEvent(mRcpEvent2);
				mIRcp = new Rcp9200();
				readerIo = new SdIo();
				readerIo.setOnBytesAvailableListener(m_RcpRespose
						.getOnBytesAvailableListener());
			} else if (mIoType == ioType.BLUETOOTH) {
				m_RcpRespose = new RcpResponse(
						RcpResponse.targetType.PR9000);
				m_RcpRespose.setRcpEvent(mRcpEvent);
				m_RcpRespose.setRcpEvent(mRcpEvent2);
				mIRcp = new Rcp9000();
				readerIo = new BluetoothIo();
				readerIo.setOnBytesAvailableListener(m_RcpRespose
						.getOnBytesAvailableListener());
			}
		}
	}

	/**
	 * Stores the listener for parsers built later and installs it on the current parser if there
	 * is one, so it does not matter whether it is registered before or after open.
	 */
	public void setOnRcpEventListener(iRcpEvent e) {
		mRcpEvent = e;
		if (m_RcpRespose != null)
			m_RcpRespose.setRcpEvent(mRcpEvent);
	}

	public void setOnRcpEventListener(iRcpEvent2 e) {
		mRcpEvent2 = e;
		if (m_RcpRespose != null)
			m_RcpRespose.setRcpEvent(mRcpEvent2);
	}

	/**
	 * Calls onPlugged at once with the stored state, so a listener registered after the headset
	 * broadcast still learns whether the headset is plugged.
	 */
	public void setOnAudioEventListener(iAudioEvent e) {
		mAudioEvent = e;

		if (mAudioEvent != null)
			mAudioEvent.onPlugged(mPlugged);
	}

	/**
	 * Forwards the listener only while the current io is BLUETOOTH, the only case in which the
	 * cast holds. Otherwise the listener is only stored, and onReceive reads the stored field.
	 */
	public void setOnsetBluetoothEventListener(iBluetoothEvent e) {
		mBluetoothEvent = e;

		if (mIoType == ioType.BLUETOOTH)
			((BluetoothIo) readerIo).setBluetoothEvent(mBluetoothEvent);
	}

	/**
	 * Compares against the built-in password with equals, so the match is case-sensitive and a
	 * null argument throws NullPointerException.
	 */
	public boolean submitPassword(String password) {
		isPasswordValidated = password.equals(mPassword);
		return isPasswordValidated;
	}

	/**
	 * Logging starts through a static ReaderIo method, so it does not depend on open; any
	 * exception becomes false.
	 */
	public boolean startLog(String log) {
		boolean ret = true;
		try {
			ReaderIo.log_start(log);

		} catch (Exception exception) {
			if (D)
				Log.e(getClass().getSimpleName(), exception.toString());
			ret = false;
		}

		return ret;
	}

	/**
	 * Declares throws Exception but catches everything inside, so callers only ever see the
	 * boolean.
	 */
	public boolean stopLog() throws Exception {
		boolean ret = true;

		try {
			ReaderIo.log_stop();

		} catch (Exception exception) {
			if (D)
				Log.e(getClass().getSimpleName(), exception.toString());
			ret = false;
		}

		return ret;
	}

	/**
	 * Exceptions from init or readerIo.open are logged and become false, and isOpen turns true
	 * only after open returns. For example, open(null) before any other open leaves readerIo null;
	 * the open call then throws NullPointerException and the result is false.
	 */
	public boolean open(ioType type) {
		boolean ret = true;

		try {
			init(type);

			readerIo.open();

			isOpen = true;

		} catch (Exception exception) {
			if (D)
				Log.e(getClass().getSimpleName(), exception.toString());
			ret = false;
		}

		return ret;
	}

	/**
	 * Behaves exactly like open(ioType.AUDIO).
	 */
	public boolean open() {
		boolean ret = true;

		try {
			init(ioType.AUDIO);

			readerIo.open();

			isOpen = true;

		} catch (Exception exception) {
			if (D)
				Log.e(getClass().getSimpleName(), exception.toString());
			ret = false;
		}

		return ret;
	}

	/**
	 * Reports only the flag written by open and close; the Bluetooth disconnect broadcast handled
	 * in onReceive does not change it.
	 */
	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * isOpen is cleared only when readerIo.close succeeds. Any failure, including a close before
	 * any open, returns false and leaves the flag as it was.
	 */
	public boolean close() {
		boolean ret = true;

		try {
			readerIo.close();

			isOpen = false;

		} catch (Exception exception) {
			if (D)
				Log.e(getClass().getSimpleName(), exception.toString());
			ret = false;
		}

		return ret;
	}

	/**
	 * Flow shared by the command methods below. mIRcp fills the RcpPacket, and packet_len bytes of
	 * packet are sent only if that call returns true. false means the encoder refused or the send
	 * threw. true says nothing about the reader's reply, which arrives later through the
	 * RcpResponse listeners. mIRcp and readerIo must already exist, so call open first.
	 */
	public boolean startReadTags(int maxTags, int maxTime, int repeatCycle) {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		// Only the transmit step sits inside the try, so an exception thrown while encoding
		// reaches the caller.
		if (mIRcp.startReadTags(rcpPacket, maxTags, maxTime, repeatCycle)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Same flow as startReadTags, but uses the RSSI variant of the encoder request; the three
	 * limits are passed on unchanged.
	 */
	public boolean startReadTagsWithRssi(int maxTags, int maxTime,
			int repeatCycle) {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.startReadTagsWithRssi(rcpPacket, maxTags, maxTime,
				repeatCycle)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Sends the stop request; the result reflects only the send.
	 */
	public boolean stopReadTags() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.stopReadTags(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Like every get method here, it does not return the value itself. The reply comes through the
	 * event listener, and true only means that the request went out.
	 */
	public boolean getRegion() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getRegion(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * type is passed to the encoder unchanged to select which information is requested.
	 */
	public boolean getReaderInfo(int type) {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getReaderInfo(rcpPacket, type)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Password-gated: without a successful submitPassword beforehand, it logs and returns false
	 * without building a packet. ret starts false, becomes true only when encoding succeeds, and
	 * turns false again if the send throws.
	 */
	public boolean setRegion(int region) {
		boolean ret = false;

		if (isPasswordValidated == false) {
			if (D)
				Log.e(getClass().getSimpleName(), "ERROR - PASSWORD REQUIRED COMMAND");
		} else {
			RcpPacket rcpPacket = RcpPacket.getInstance();

			if (mIRcp.setRegion(rcpPacket, region)) {
				ret = true;
				try {
					readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				} catch (Exception exception) {
					if (D)
						Log.e(getClass().getSimpleName(), exception.toString());
					ret = false;
				}
			}
		}

		return ret;
	}

	public boolean getSelectParam() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getTypeCSelectParam(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Fills a select parameter with truncate fixed at 0. length both sizes the RcpTypeCSelect and
	 * is stored as param.length, and mask is assigned as given.
	 */
	public boolean setSelectParam(int target, int action, int memoryBank,
			long pointer, int length, byte[] mask) {
		boolean ret = false;
		RcpTypeCSelect param = new RcpTypeCSelect(length);

		param.target = target;
		param.action = action;
		param.memoryBank = memoryBank;
		param.truncate = 0;
		param.pointer = pointer;
		param.length = length;
		param.mask = mask;

		RcpPacket rcpPacket = RcpPacket.getInstance();
		if (mIRcp.setTypeCSelectParam(rcpPacket, param)) {
			ret = true;
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		}

		return ret;
	}

	public boolean getQueryParam() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getTypeCQueryParam(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Maps the arguments one-to-one onto RcpTypeCQuery fields, with q stored as slot_num.
	 */
	public boolean setQueryParam(int dr, int m, int trext, int sel,
			int session, int target, int q) {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();
		RcpTypeCQuery param = new RcpTypeCQuery();

		param.queryDR = dr;
		param.queryM = m;
		param.trext = trext;
		param.sel = sel;
		param.session = session;
		param.target = target;
		param.slot_num = q;

		if (mIRcp.setTypeCQueryParam(rcpPacket, param)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean getChannel() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getCurrChannel(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Password-gated in the same way as setRegion; channel and offset travel in an RcpChannelInfo.
	 */
	public boolean setChannel(int channel, int channelOffset) {
		boolean ret = false;

		if (isPasswordValidated == false) {
			if (D)
				Log.e(getClass().getSimpleName(), "ERROR - PASSWORD REQUIRED COMMAND");
		} else {
			RcpChannelInfo param = new RcpChannelInfo();
			param.channel_num = channel;
			param.channel_offset = channelOffset;

			RcpPacket rcpPacket = RcpPacket.getInstance();

			if (mIRcp.setCurrChannel(rcpPacket, param)) {
				ret = true;
				try {
					readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				} catch (Exception exception) {
					if (D)
						Log.e(getClass().getSimpleName(), exception.toString());
					ret = false;
				}
			}
		}

		return ret;
	}

	public boolean getFhLbtParam() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getFhLbtParam(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Copies the seven settings into RcpFhLbtParam under shorter field names; for example, rfLevel
	 * becomes powerlevel and carrierSenseTime becomes sensetime.
	 */
	public boolean setFhLbtParam(int readTime, int idleTime,
			int carrierSenseTime, int rfLevel, int frequencyHopping,
			int listenBeforeTalk, int continuousWave) {
		boolean ret = true;
		RcpFhLbtParam param = new RcpFhLbtParam();

		param.readtime = readTime;
		param.idletime = idleTime;
		param.sensetime = carrierSenseTime;
		param.powerlevel = rfLevel;
		param.fhmode = frequencyHopping;
		param.lbtmode = listenBeforeTalk;
		param.cwmode = continuousWave;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.setFhLbtParam(rcpPacket, param)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean getOutputPowerLevel() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getOutputPowerLevel(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean setOutputPowerLevel(int power_level) {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		// Only the low 8 bits are kept: 300 & 0xff is 44, so an out-of-range level wraps here
		// instead of failing.
		if (mIRcp.setOutputPowerLevel(rcpPacket, (byte) (power_level & 0xff))) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Password-gated; control is passed to the encoder unchanged.
	 */
	public boolean setRfCw(int control) {
		boolean ret = false;

		if (isPasswordValidated == false) {
			if (D)
				Log.e(getClass().getSimpleName(), "ERROR - PASSWORD REQUIRED COMMAND");
		} else {
			RcpPacket rcpPacket = RcpPacket.getInstance();

			if (mIRcp.setRfCw(rcpPacket, control)) {
				ret = true;
				try {
					readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				} catch (Exception exception) {
					if (D)
						Log.e(getClass().getSimpleName(), exception.toString());
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * The tag parameter is sized from the EPC length and the requested data length. Unlike
	 * readFromTagMemory, no password or memory bank is set. epc must be non-null because
	 * epc.length is read first.
	 */
	public boolean readUserMemory(byte[] epc, int startAddress, int dataLength) {
		boolean ret = true;
		RcpTypeCTag param = new RcpTypeCTag(epc.length, dataLength);
		param.epc = epc;
		param.start_address = startAddress;
		param.data_length = dataLength;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.ReadTypeCUserData(rcpPacket, param)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Sends the access password and memory bank along with the address range; the data read
	 * arrives later through the listener.
	 */
	public boolean readFromTagMemory(long accessPassword, byte[] epc,
			int memoryBank, int startAddress, int dataLength) {
		boolean ret = true;
		RcpTypeCTag param = new RcpTypeCTag(epc.length, dataLength);

		param.password = accessPassword;
		param.epc = epc;
		param.memory_bank = memoryBank;
		param.start_address = startAddress;
		param.data_length = dataLength;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.readFromTagMemory(rcpPacket, param)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Takes the same parameters as readFromTagMemory, but the packet is built by readLongTag.
	 */
	public boolean readFromTagMemoryLong(long accessPassword, byte[] epc,
			int memoryBank, int startAddress, int dataLength) {
		boolean ret = true;
		RcpTypeCTag param = new RcpTypeCTag(epc.length, dataLength);

		param.password = accessPassword;
		param.epc = epc;
		param.memory_bank = memoryBank;
		param.start_address = startAddress;
		param.data_length = dataLength;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.readLongTag(rcpPacket, param)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean getFreqHoppingTable() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getFreqHoppingTable(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * The size given to RcpTypeCTag is half the byte count, with integer division: 8 data bytes
	 * give 4, and 5 bytes give 2. data_length is not set here.
	 */
	public boolean writeToTagMemory(long accessPassword, byte[] epc,
			int memoryBank, int startAddress, byte[] data) {
		boolean ret = true;
		RcpTypeCTag param = new RcpTypeCTag(epc.length, data.length / 2);

		param.password = accessPassword;
		param.epc = epc;
		param.memory_bank = memoryBank;
		param.start_address = startAddress;
		param.data = data;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.writeToTagMemory(rcpPacket, param)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Unlike writeToTagMemory, the size is the full byte count, so 8 bytes give 8.
	 */
	public boolean blockwriteToTagMemory(long accessPassword, byte[] epc,
			int memoryBank, int startAddress, byte[] data) {
		boolean ret = true;
		RcpTypeCTag param = new RcpTypeCTag(epc.length, data.length);

		param.password = accessPassword;
		param.epc = epc;
		param.memory_bank = memoryBank;
		param.start_address = startAddress;
		param.data = data;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.blockwriteToTagMemory(rcpPacket, param)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * No data bytes are sent; dataLength alone sizes the erase and is stored in data_length.
	 */
	public boolean blockeraseTagMemory(long accessPassword, byte[] epc, int memoryBank,
							int startAddress, int dataLength) {
		boolean ret = true;
		RcpTypeCTag param = new RcpTypeCTag(epc.length, dataLength);

		param.password = accessPassword;
		param.epc = epc;
		param.memory_bank = memoryBank;
		param.start_address = startAddress;
		param.data_length = dataLength;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.blockeraseTagMemory(rcpPacket, param)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Sizes the parameter with zero data and fixes recom at 0. ret is true only when encoding
	 * succeeds and the send does not throw.
	 */
	public boolean killTag(long killPassword, byte[] epc) {
		boolean ret = false;
		RcpTypeCTag param = new RcpTypeCTag(epc.length, 0);

		param.password = killPassword;
		param.epc = epc;
		param.recom = 0;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.killTag(rcpPacket, param)) {
			ret = true;
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * lockData is stored as lock_mask and passed on unchanged.
	 */
	public boolean lockTagMemory(long accessPassword, byte[] epc, int lockData) {
		boolean ret = false;
		RcpTypeCTag param = new RcpTypeCTag(epc.length, 0);

		param.password = accessPassword;
		param.epc = epc;
		param.lock_mask = lockData;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.lockTagMemory(rcpPacket, param)) {
			ret = true;
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Request only; the temperature value arrives as an event.
	 */
	public boolean getTemperature() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getTemperature(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Request only; the RSSI value arrives as an event.
	 */
	public boolean getRssi() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getRssi(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Password-gated; action is passed on unchanged. eraseRegistry below uses the same gate and
	 * flow.
	 */
	public boolean updateRegistry(int action) {
		boolean ret = false;

		if (isPasswordValidated == false) {
			if (D)
				Log.e(getClass().getSimpleName(), "ERROR - PASSWORD REQUIRED COMMAND");
		} else {
			RcpPacket rcpPacket = RcpPacket.getInstance();

			if (mIRcp.updateRegistry(rcpPacket, action)) {
				ret = true;
				try {
					readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				} catch (Exception exception) {
					if (D)
						Log.e(getClass().getSimpleName(), exception.toString());
					ret = false;
				}
			}
		}

		return ret;
	}

	public boolean eraseRegistry(int action) {
		boolean ret = false;

		if (isPasswordValidated == false) {
			if (D)
				Log.e(getClass().getSimpleName(), "ERROR - PASSWORD REQUIRED COMMAND");
		} else {
			RcpPacket rcpPacket = RcpPacket.getInstance();

			if (mIRcp.eraseRegistry(rcpPacket, action)) {
				ret = true;
				try {
					readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				} catch (Exception exception) {
					if (D)
						Log.e(getClass().getSimpleName(), exception.toString());
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Not password-gated, unlike updateRegistry and eraseRegistry.
	 */
	public boolean getRegistry(int item) {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getRegistry(rcpPacket, item)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean getBeep() {
		boolean ret = true;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.getBeep(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * state goes to the encoder as a boolean; getBeep reads the setting back through the listener.
	 */
	public boolean setBeep(boolean state) {
		boolean ret = true;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.setBeep(rcpPacket, state)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * gc sizes the parameter and becomes its data. ts and rm keep only their low 8 bits, so 257
	 * becomes 1.
	 */
	public boolean genericTransport(long accessPassword, byte[] epc, int ts,
			int rm, byte[] gc) {
		boolean ret = true;
		RcpTypeCTag param = new RcpTypeCTag(epc.length, gc.length);

		param.password = accessPassword;
		param.epc = epc;
		param.ts = (byte) (ts & 0xff);
		param.rm = (byte) (rm & 0xff);
		param.data = gc;

		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.genericTransport(rcpPacket, param)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * The caller's bytes go to the encoder. What is sent is rcpPacket.packet as the encoder filled
	 * it, not the argument array itself.
	 */
	public boolean nativeRcp(byte[] packet) {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.nativeRcp(rcpPacket, packet)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * ich and tag are handed to the encoder unchanged.
	 */
	public boolean authentication(byte[] ich, byte[] tag) {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.authentication(rcpPacket, ich, tag)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * The test requests here and below use the same encode-and-send flow; waveTest passes data on
	 * unchanged.
	 */
	public boolean FERtest() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.FERtest(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean loopBackTest() {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.loopBackTest(rcpPacket)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean waveTest(int data) {
		boolean ret = true;
		RcpPacket rcpPacket = RcpPacket.getInstance();

		if (mIRcp.waveTest(rcpPacket, data)) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
			} catch (Exception exception) {
				if (D)
					Log.e(getClass().getSimpleName(), exception.toString());
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Headset plug intents are handled for every transport. Bluetooth intents are handled only
	 * when the current io is BLUETOOTH and its BluetoothApi exists, and are ignored otherwise.
	 * intent.getAction() must not be null, because equalsIgnoreCase is called on it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (D) {
			System.out.println("onReceive");
			System.out.println(intent.toString());
		}

		String action = intent.getAction();

		if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG))
			actionHeadsetPlug(context, intent);

		// The cast holds because init assigns a BluetoothIo whenever mIoType is BLUETOOTH.
		if (mIoType == ioType.BLUETOOTH) {
			BluetoothIo io = (BluetoothIo) readerIo;

			if (io.getBluetoothApi() != null) {

				// Discovery cycle: ACTION_FOUND stores a target and stops discovery.
				// DISCOVERY_FINISHED then connects to that target, or restarts discovery when no
				// target was stored.
				if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
					if (mBluetoothEvent != null)
						mBluetoothEvent.onDiscovering();
				} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
					// A non-null target means that a device was accepted during this round, so the
					// retry count is reset before connecting.
					String address = io.getBluetoothApi().getTargetAddress();
					if (address != null) {
						mDiscoveryCount = 0;
						if (mBluetoothEvent != null)
							mBluetoothEvent.onDiscoveredAndConnecting();
						// The stored target address is left in place; only the retry counter was
						// reset.
						io.getBluetoothApi().connect(address);
					} else {
						// Retry discovery a few times before reporting the reader as not found
						if(mDiscoveryCount < 3) {
							io.getBluetoothApi().startDiscovery();
							mDiscoveryCount++;
						}
						else {
							// The count resets when giving up. The first finish without a
							// target, plus three retries at counts 0, 1 and 2, makes four
							// fruitless finishes before onDiscoveredAndNotFound. The next search
							// then gets three fresh retries.
							mDiscoveryCount = 0;
							if (mBluetoothEvent != null)
								mBluetoothEvent.onDiscoveredAndNotFound();
						}
					}
				} else if (action.equalsIgnoreCase("android.bluetooth.device.action.ACL_CONNECTED")) {
					// 아무 행동 없음
				} else if (action.equalsIgnoreCase("android.bluetooth.device.action.ACL_DISCONNECTED")) {
					if (mBluetoothEvent != null)
						mBluetoothEvent.onDisconnected();
				} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					// -1 is the default when the extra is absent. It matches no case, so nothing
					// is reported.
					int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

					if (D)
						System.out.println("EXTRA_BOND_STATE : " + bondState);

					switch (bondState) {
					case BluetoothDevice.BOND_NONE:
						if (mBluetoothEvent != null)
							mBluetoothEvent.onNotFaired();
						break;

					case BluetoothDevice.BOND_BONDING:
						if (mBluetoothEvent != null)
							mBluetoothEvent.onFairing();
						break;

					// Bonding is complete; no callback is raised for this state.
					case BluetoothDevice.BOND_BONDED:
						break;
					}
				} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
					// Only a non-null address returned by getDiscoveredAddress becomes the target;
					// other found devices leave discovery running.
					String address = io.getBluetoothApi().getDiscoveredAddress(intent);

					if (address != null) {
						// Stopping discovery ends the scan early, so the FINISHED branch above can
						// connect to the stored address without waiting for the full scan.
						io.getBluetoothApi().stopDiscovery();
						io.getBluetoothApi().setTargetAddress(address);
					}
				} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)) {
					// 아무 행동 없음
				} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)) {
					// 아무 행동 없음
				} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_REQUEST_ENABLE)) {
					// 아무 행동 없음
				} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
					// 아무 행동 없음
				} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					// 아무 행동 없음
				} else if (action.equalsIgnoreCase("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED")) {
					// 아무 행동 없음
				} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_CLASS_CHANGED)) {
					// 아무 행동 없음
				} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_NAME_CHANGED)) {
					// 아무 행동 없음
				}
			}
		}
	}

	/**
	 * A state of 0 means unplugged and 1 means plugged. Any other value, or a missing state extra,
	 * changes nothing and raises no event. onReceive calls this method for ACTION_HEADSET_PLUG.
	 */
	public void actionHeadsetPlug(Context context, Intent intent) {
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				mPlugged = false;

				if (mAudioEvent != null)
					mAudioEvent.onPlugged(false);
			} else if (intent.getIntExtra("state", 0) == 1) {
				mPlugged = true;

				if (mAudioEvent != null)
					mAudioEvent.onPlugged(true);
			}
		}
	}
}
