/*
 * Static facade over an RFID-style reader link that first picks a transport and a matching packet
 * builder, then sends one command packet per call. init wires a new transport's incoming bytes to
 * a new RcpResponse parser, which reports to the stored iRcpEvent, so replies arrive later through
 * that listener rather than as return values. The same static state also serves the
 * BroadcastReceiver side, which turns headset-plug intents into audio events and Bluetooth intents
 * into discovery retries, connection and bonding callbacks. Event setters for audio should run
 * before init or open, the Bluetooth setter after them, and every command needs init or open
 * first.
 */
package com.talvivan.rcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvivan.common.ReaderIo;

// Rcp Layer
public class RcpApi extends BroadcastReceiver{
	private static final boolean D     = true;
	
	/**
	 * Chooses what init builds: AUDIO and SD both get a PR9200 parser with Rcp9200, and BLUETOOTH
	 * gets a PR9000 parser with Rcp9000.
	 */
	public enum ioType {
		AUDIO,
		SD,
		BLUETOOTH,
	};
	
	/**
	 * Parser for bytes coming back from the reader; replaced on every init and handed the current
	 * mRcpEvent each time.
	 */
	private static RcpResponse   rcpResponse    = null;
	/**
	 * Kept here so a listener set before init still reaches the RcpResponse that init creates
	 * later.
	 */
	private static iRcpEvent     mRcpEvent      = null;
	/**
	 * Only read when init constructs AudioIo and in actionHeadsetPlug, so an AudioIo built earlier
	 * keeps the listener it was given.
	 */
	private static iAudioEvent   mAudioEvent    = null;
	/**
	 * Used for the Bluetooth callbacks in onReceive and forwarded to BluetoothIo only by
	 * setBluetoothEvent, not by init.
	 */
	private static iBluetoothEvent mBluetoothEvent = null;
	/**
	 * Defaults to AUDIO, so the no-argument open uses audio unless init or open(type) has chosen
	 * another type.
	 */
	private static ioType        mIoType        = ioType.AUDIO;
	
	/**
	 * Packet builder for the chosen reader variant; null until init runs, so any command before
	 * that throws NullPointerException.
	 */
	private static iRcp mIRcp = null;
	
	/**
	 * Number of discovery restarts made in the current Bluetooth search, read and reset only in
	 * onReceive.
	 */
	private static int mDiscoveryCount = 0;
	
	/**
	 * Set by open and close; none of the command methods here check it before sending.
	 */
	public static boolean   isOpen                  = false;
	
	/**
	 * Current transport; null until init, and replaced without being closed when init runs again.
	 */
	public static ReaderIo readerIo                 = null;
	
	/**
	 * Android creates manifest-declared receivers through a public no-argument constructor, so
	 * this must stay.
	 */
	public RcpApi() { };
	
	/**
	 * Each call builds a new parser, builder and transport for the given type, then attaches the
	 * parser's listener to the transport so received bytes flow into RcpResponse. The previous
	 * transport is dropped by this method, not closed. A null type matches no branch and leaves
	 * the old objects in place.
	 */
	public static void init(final ioType io) {
		mIoType = io;
		
		if(mIoType == ioType.AUDIO) {
			rcpResponse = new RcpResponse(RcpResponse.targetType.PR9200);
			rcpResponse.setRcpEvent(mRcpEvent);
			
			mIRcp = new Rcp9200();
			
			// AudioIo takes mAudioEvent as it is at this moment, so setAudioEvent has to be called
			// before init or open to take effect here.
			readerIo = new AudioIo(mAudioEvent);
			// Reading the listener works only because rcpResponse was created a few lines above;
			// reversing the steps would leave the transport feeding nothing.
			readerIo.setOnBytesAvailableListener(rcpResponse.getOnBytesAvailableListener());
		}
		else if(mIoType == ioType.SD) {
			rcpResponse = new RcpResponse(RcpResponse.targetType.PR9200);
			rcpResponse.setRcpEvent(mRcpEvent);
			
			mIRcp = new Rcp9200();
			
			readerIo = new SdIo();
			readerIo.setOnBytesAvailableListener(rcpResponse.getOnBytesAvailableListener());
		}
		else if(mIoType == ioType.BLUETOOTH) {
			rcpResponse = new RcpResponse(RcpResponse.targetType.PR9000);
			rcpResponse.setRcpEvent(mRcpEvent);
			
			mIRcp = new Rcp9000();
			
			// The new BluetoothIo gets no Bluetooth listener here; setBluetoothEvent must be
			// called after this to pass one in.
			readerIo = new BluetoothIo();
			readerIo.setOnBytesAvailableListener(rcpResponse.getOnBytesAvailableListener());
		}
	}
	/**
	 * Can be called before or after init: the listener is stored for future inits and also pushed
	 * into the current parser if one exists.
	 */
	public static void setRcpEvent(iRcpEvent rcpEvent) {
		mRcpEvent = rcpEvent;
		if(rcpResponse != null)
			rcpResponse.setRcpEvent(mRcpEvent);
	}
	public static void setAudioEvent(iAudioEvent audioEvent) {
		mAudioEvent = audioEvent;
	}
	/**
	 * The cast holds because init pairs BLUETOOTH only with BluetoothIo. Called before a Bluetooth
	 * init, mIoType is still another type, so the listener is only stored and onReceive alone uses
	 * it.
	 */
	public static void setBluetoothEvent(iBluetoothEvent bluetoothEvent) {
		mBluetoothEvent = bluetoothEvent;
		if(mIoType == ioType.BLUETOOTH)
			((BluetoothIo) readerIo).setBluetoothEvent(mBluetoothEvent);
	}
	
	/**
	 * Logging is a static switch on ReaderIo, so it works independently of which transport is
	 * open.
	 */
	public static void startLog(final String logPath) throws Exception {
		ReaderIo.log_start(logPath);
	}
	public static void stopLog() throws Exception {
		ReaderIo.log_stop();
	}
	
	/**
	 * Re-runs init on every open, so each open gets a new parser, builder and transport. isOpen
	 * becomes true only if readerIo.open returns without throwing.
	 */
	public static void open(ioType type) throws Exception {
		init(type);
		readerIo.open();
		isOpen = true;
	}
	/**
	 * Same as open(type) with the last chosen type, which is AUDIO if none was chosen.
	 */
	public static void open() throws Exception {
		init(mIoType);
		readerIo.open();
		isOpen = true;
	}
	/**
	 * Throws NullPointerException if no init has run. isOpen stays true when readerIo.close
	 * throws.
	 */
	public static void close() throws Exception {
		readerIo.close();
		isOpen = false;
	}
	
	/**
	 * Pattern shared by every command below: the builder fills the packet from
	 * RcpPacket.getInstance(), and a false result means nothing is sent and false is returned.
	 * True means the bytes were handed to the transport, not that the reader answered; the answer
	 * comes through rcpResponse to mRcpEvent. The catch rethrows the same RcpException, so a
	 * transmit failure reaches the caller and status is never set.
	 */
	public static boolean setReaderPowerManagement(final int sleepmode) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.setReaderPowerManagement(rcpPacket, sleepmode) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * type is passed straight to the builder with no range check here; the builder decides whether
	 * it can encode it.
	 */
	public static boolean getReaderInfo(final int type) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getReaderInfo(rcpPacket, type) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getRegion() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getRegion(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * A type the builder rejects gives false and sends nothing.
	 */
	public static boolean setRegion(final int type) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.setRegion(rcpPacket, type) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean resetReader() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.resetReader(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getTypeCSelectParam() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getTypeCSelectParam(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * The select data object goes straight to the builder; this method neither reads nor copies
	 * its fields.
	 */
	public static boolean setTypeCSelectParam(final RcpTypeCSelect data) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.setTypeCSelectParam(rcpPacket, data) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getTypeCQueryParam() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getTypeCQueryParam(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean setTypeCQueryParam(final RcpTypeCQuery data) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.setTypeCQueryParam(rcpPacket, data) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getCurrChannel() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getCurrChannel(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getFhLbtParam() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getFhLbtParam(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean setFhLbtParam(final RcpFhLbtParam data) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.setFhLbtParam(rcpPacket, data) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getOutputPowerLevel() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getOutputPowerLevel(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * The level is a signed byte passed unchanged to the builder; any range check happens there.
	 */
	public static boolean setOutputPowerLevel(final byte level) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.setOutputPowerLevel(rcpPacket, level) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * Like the other tag commands, the tag object only feeds the builder, and results come back
	 * asynchronously as events.
	 */
	public static boolean ReadTypeCUserData(final RcpTypeCTag tag) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.ReadTypeCUserData(rcpPacket, tag) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean readFromTagMemory(final RcpTypeCTag tag) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.readFromTagMemory(rcpPacket, tag) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getFreqHoppingTable() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getFreqHoppingTable(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * All three limits go unchanged to the builder; the tag reports they trigger arrive later
	 * through the parser, not from this return value.
	 */
	public static boolean startReadTags(final int max_tags, final int max_time, final int repeat_cycle) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.startReadTags(rcpPacket, max_tags, max_time, repeat_cycle) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * Same flow as startReadTags, with the builder choosing the RSSI variant of the command.
	 */
	public static boolean startReadTagsWithRssi(final int max_tags, final int max_time, final int repeat_cycle) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.startReadTagsWithRssi(rcpPacket, max_tags, max_time, repeat_cycle) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * Sending this depends on a transport that is still open; after close, TransmitData decides
	 * what happens.
	 */
	public static boolean stopReadTags() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.stopReadTags(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * Write, block write, block erase, kill and lock all follow the same build-then-send pattern
	 * with the tag object.
	 */
	public static boolean writeToTagMemory(final RcpTypeCTag tag) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.writeToTagMemory(rcpPacket, tag) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean blockwriteToTagMemory(final RcpTypeCTag tag) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.blockwriteToTagMemory(rcpPacket, tag) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean blockeraseTagMemory(final RcpTypeCTag tag) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.blockeraseTagMemory(rcpPacket, tag) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean killTag(final RcpTypeCTag tag) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.killTag(rcpPacket, tag) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean lockTagMemory(final RcpTypeCTag tag) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.lockTagMemory(rcpPacket, tag) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getTemperature() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getTemperature(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getRssi() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getRssi(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * address is forwarded as an int with no check here.
	 */
	public static boolean getRegistry(int address) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getRegistry(rcpPacket, address) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean genericTransport(final RcpTypeCTag tag) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.genericTransport(rcpPacket, tag) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * The caller's raw bytes go through the builder first, so what is sent is whatever the builder
	 * places in rcpPacket, not necessarily the array itself.
	 */
	public static boolean nativeRcp(final byte[] packet) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.nativeRcp(rcpPacket, packet) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * Both arrays are handed to the builder unchanged; a false result from it means nothing was
	 * transmitted.
	 */
	public static boolean authentication(final byte[] cdata, final byte[] eprs) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.authentication(rcpPacket, cdata, eprs) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean getBeep() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.getBeep(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * onoff is passed to the builder, and the new beep setting is confirmed only by a later reply
	 * event.
	 */
	public static boolean setBeep(final boolean onoff) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.setBeep(rcpPacket, onoff) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean FERtest() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.FERtest(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean loopBackTest() throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.loopBackTest(rcpPacket) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	/**
	 * region_index is forwarded unchanged; the builder decides whether it can encode it.
	 */
	public static boolean waveTest(final int region_index) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.waveTest(rcpPacket, region_index) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	public static boolean readLongTag(final RcpTypeCTag tag) throws RcpException {
		boolean status = false;
		final RcpPacket rcpPacket = RcpPacket.getInstance();
		if ( mIRcp.readLongTag(rcpPacket, tag) == true) {
			try {
				readerIo.TransmitData(rcpPacket.packet, rcpPacket.packet_len);
				status = true;
			}catch(RcpException e) {
				throw e;
			} 
		}
		return status;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println(intent.toString());;
		final String action = intent.getAction();
		
		if(mIoType == ioType.AUDIO) {
		    if(action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
		    	actionHeadsetPlug(context, intent);
		    }
		}
		else if(mIoType == ioType.BLUETOOTH) {
			// The cast matches the transport that init pairs with BLUETOOTH.
			final BluetoothIo io = ((BluetoothIo)readerIo);
			// Until the transport has a BluetoothApi, every Bluetooth intent is ignored, including
			// discovery finishes, so mDiscoveryCount does not change.
			if(io.getBluetoothApi() != null) {
				if(action.equalsIgnoreCase("android.bluetooth.adapter.action.DISCOVERY_STARTED")) {
					if(mBluetoothEvent != null)
						mBluetoothEvent.onDiscovering();
				}
				else if(action.equalsIgnoreCase("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
					// The target address is stored by the FOUND branch below, so a non-null value
					// means a device was accepted during this scan and connecting can start.
					final String address = io.getBluetoothApi().getTargetAddress();
					if(address != null) {
						// Resetting here means the next search starts with a full set of retries.
						mDiscoveryCount = 0;
						if(mBluetoothEvent != null)
							mBluetoothEvent.onDiscoveredAndConnecting();
						io.getBluetoothApi().connect(address);
					}
					else {
						// Retry rule: each finish without a target restarts discovery until three
						// restarts have been made. The next empty finish resets the count and
						// reports not found, so at most four scans run in one search. Finding a
						// target also resets the count.
						if(mDiscoveryCount < 3) {
							// Example: empty finishes with counts 0, 1 and 2 restart the scan and
							// raise the count to 3; the fourth empty finish goes to the else
							// branch.
							io.getBluetoothApi().startDiscovery();
							mDiscoveryCount++;
						}
						else {
							mDiscoveryCount = 0;
							if(mBluetoothEvent != null)
								mBluetoothEvent.onDiscoveredAndNotFound();
						}
					}
				}
				else if(action.equalsIgnoreCase("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED")) {
					
				}
				else if(action.equalsIgnoreCase("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE")) {
					
				}
				else if(action.equalsIgnoreCase("android.bluetooth.adapter.action.REQUEST_ENABLE")) {
					
				}
				else if(action.equalsIgnoreCase("android.bluetooth.adapter.action.SCAN_MODE_CHANGED")) {
					
				}
				else if(action.equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
					
				}
				else if(action.equalsIgnoreCase("android.bluetooth.device.action.ACL_CONNECTED")) {
					
				}
				else if(action.equalsIgnoreCase("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED")) {
					
				}
				else if(action.equalsIgnoreCase("android.bluetooth.device.action.ACL_DISCONNECTED")) {
					// Reported for any ACL disconnect broadcast received, without checking which
					// device it came from.
					if(mBluetoothEvent != null)
						mBluetoothEvent.onDisconnected();
				}
				else if(action.equalsIgnoreCase("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
					// Defaults to -1 when the extra is missing, which matches neither case, so no
					// callback fires. BOND_BONDED is not handled either.
					final int state = intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE, -1);
					System.out.println("EXTRA_BOND_STATE : "+state);
					switch(state){
						case android.bluetooth.BluetoothDevice.BOND_BONDING:
							if(mBluetoothEvent != null)
								mBluetoothEvent.onFairing();
							break;
							
						case android.bluetooth.BluetoothDevice.BOND_NONE:
							if(mBluetoothEvent != null)
								mBluetoothEvent.onNotFaired();
							break;
					}
				}
				else if(action.equalsIgnoreCase("android.bluetooth.device.action.CLASS_CHANGED")) {
					
				}
				else if(action.equalsIgnoreCase("android.bluetooth.device.action.FOUND")) {
					// discovered
					final String address = io.getBluetoothApi().getDiscoveredAddress(intent);
					// Discovery stops at the first address that getDiscoveredAddress accepts. The
					// connect itself happens in the DISCOVERY_FINISHED branch, which reads the
					// address stored here.
					if(address != null) {
						io.getBluetoothApi().stopDiscovery();
						io.getBluetoothApi().setTargetAddress(address);
					}
				}
				else if(action.equalsIgnoreCase("android.bluetooth.device.action.NAME_CHANGED")) {
					
				}
			}
		}
	}
	
	/**
	 * Android puts the plug state in the "state" extra, 0 for unplugged and 1 for plugged. The
	 * hasExtra check keeps a missing extra from being read as the default 0 and reported as
	 * unplugged. Other values give no callback.
	 */
	public void actionHeadsetPlug(final Context context, final Intent intent) {
		if(intent.hasExtra("state")) {
			if(intent.getIntExtra("state", 0) == 0) {
				if(mAudioEvent != null)
					mAudioEvent.onPlugged(false);
			}
			else if(intent.getIntExtra("state", 0) == 1) {
				if(mAudioEvent != null)
					mAudioEvent.onPlugged(true);
			}
		}
	}
}
