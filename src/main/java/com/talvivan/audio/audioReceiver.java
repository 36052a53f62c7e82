/*
 * Receives bytes sent as audio through the microphone by turning samples into run lengths between
 * level changes, then decoding those runs into bytes and frames. start() opens an AudioRecord and
 * launches two threads. inputProcessor smooths each sample, slices it against adaptive thresholds
 * into 0 or 1, and puts each run length into diffBuffer. diffProcessor drains diffBuffer, finds a
 * preamble of short runs, decodes bits into bytes, and passes each finished frame to the
 * registered listener. stop() sets bStop, joins both threads and then releases the recorder;
 * capture can optionally log raw samples to a CSV file.
 */
package com.talvivan.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;
import android.os.Build;

import com.talvivan.common.OnBytesAvailableListener;
import com.talvivan.utility.CircularByteBuffer;
import com.talvivan.utility.Logger;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class audioReceiver {
	
	/**
	 * States of processDiffBuffer: PREAMBLE counts short runs, START resets the byte accumulator,
	 * and DECODE collects bits into bytes.
	 */
	private enum inputState {
		AIO_BIT_START,
		AIO_BIT_NEXT,
		AIO_BIT_STOP,
		AIO_BIT_START_FALL,
		AIO_BIT_DECODE,
		AIO_BIT_SILENCE,
		AIO_BIT_PREAMBLE
	}
	
	private final boolean __DEBUG__ = true;
	
	/**
	 * Frame layout: one 0xbb byte, four header bytes (the last two hold the payload length), the
	 * payload, the end mark, then two more bytes; a payload of 10 gives an 18-byte frame with the
	 * end mark at index 15.
	 */
	private final byte		RCP_PKT_PRAMBL =  (byte)0xbb;
	private final byte		RCP_PKT_ENDMRK	= 126;
	private final byte		RCP_PRAMBL_LEN	= 1;
	private final byte		RCP_HEADER_LEN	= 4;	
	private final byte		RCP_ENDMRK_LEN	= 1;
	private final byte		RCP_HEADEND_LEN =	RCP_PRAMBL_LEN + RCP_HEADER_LEN + RCP_ENDMRK_LEN;
	private final byte		RCP_CRC_LEN		= 2;	
	private final byte		RCP_HEADEND_CRC_LEN = RCP_HEADEND_LEN + RCP_CRC_LEN;	
	
	
	/**
	 * Run lengths are counted in samples at this rate; a run under DIFF_THRESHOLD (16) is short,
	 * and a run over LONG_USL (20*3/2 = 30) counts as a gap.
	 */
	private final int  SAMPLE_FREQUENCY  = 44100;	//[Hz]
    /**
     * The envelope stops decaying once it is inside this band of plus or minus 500.
     */
    private final int  THRESHOLD_PREAMBLE_H_F0 =  500;
    private final int  THRESHOLD_PREAMBLE_L_F0 = -500;
    private final int  SYMBOL_LENGTH = 20;
    private final int  RX_LONG   = 20;
    private final int  RX_SHORT  = 10;
    private final int  DIFF_THRESHOLD = 16;
    private final int  LONG_USL = RX_LONG * 3 / 2;
    private boolean bStart = false;
	/**
	 * Volatile because both worker threads poll it as their loop condition while stop() sets it
	 * from another thread.
	 */
	private volatile boolean bStop  = true;
	
	/**
	 * When false, bits are sliced from raw samples, though the level monitor still uses the
	 * averaged value.
	 */
	private boolean integrator  = true;
	
	private byte preamble_count = 0;
    private byte lastSample	= 0;			//Last received signal
    private byte sample		= 0;			//received signal, 0 or 1
    /**
     * Samples counted since the last 0/1 change; this count becomes the run length put into
     * diffBuffer.
     */
    private int	 phaseRx	= 0;			//Rx sampling phase
    private int  diff = 0;
    private int  diff_prev = 0;
    private int  half_symbol_count = 0;
    /**
     * Tracked negative and positive signal envelope; a fifth of each becomes the low and high
     * slicing threshold.
     */
    private int  symbol_min	= 0;
    private int  symbol_max	= 0;    
    
    /**
     * Hand-off queue from the input thread to the diff thread, holding one run length per byte.
     */
    CircularByteBuffer  diffBuffer = new CircularByteBuffer(3000);
    
    private inputState  state = inputState.AIO_BIT_PREAMBLE;
	/**
	 * Bytes of the frame being assembled, starting at the first 0xbb byte.
	 */
	private List<Byte>  m_incoming = new ArrayList<Byte>();
	
	
	private boolean capture_enable = false;
	private boolean capture_start = false;
	private int  capture_count = 0;
	private int[] valPrev = new int[5];
	private int  capture_preamble_count = 0;
	private int  athreshold_h = 0;
    private int  athreshold_l = 0;
		
	private AudioRecord mAudioRecord;
	private int recBufferSize;
	private short[] AudioInBuffer;
	
	private Thread inputThread;
	private Thread diffThread;
	
	private OnBytesAvailableListener bytesAvailableListener = null;
	
    public audioReceiver()
    {    	
    }
    
    public void finalize()
	{
	    stop();
	}
		
    /**
     * Rebuilds the recorder with a buffer of four times the platform minimum, as 44100 Hz mono
     * 16-bit from the microphone. It only logs if initialisation fails, because start() checks the
     * state and throws.
     */
    private void AudioResources()
    {
    	releaseAudioResources();
    	
    	recBufferSize = AudioRecord.getMinBufferSize(
											  SAMPLE_FREQUENCY,
											  AudioFormat.CHANNEL_IN_MONO,
											  AudioFormat.ENCODING_PCM_16BIT);
    	
    	AudioInBuffer = new short[recBufferSize * 4];
    	
    	mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						    			SAMPLE_FREQUENCY,
						    			AudioFormat.CHANNEL_IN_MONO,
						    			AudioFormat.ENCODING_PCM_16BIT,
						    			AudioInBuffer.length);
		if(mAudioRecord.getState()  != AudioRecord.STATE_UNINITIALIZED)
		{
			AudioEffect.Descriptor[] desc = AudioEffect.queryEffects();
			for(int i = 0; i < desc.length; i++){
				System.out.println("[" + i +"]"+ desc[i].name + "(" + desc[i].implementor + ")");
			}		
			
			System.out.println("AudioInBufferSize:" + AudioInBuffer.length);
		}
		else
		{
			System.out.println("Failure to initialize AudioRecord");
		}
    }
        
	/**
	 * Stops before releasing; the nulls let the next start() build fresh objects.
	 */
	private void releaseAudioResources()
	{
	    if(mAudioRecord != null)
	    {
	    	mAudioRecord.stop();
	        mAudioRecord.release();
	    }
	   
	    mAudioRecord = null;
	    AudioInBuffer = null;
	}
	    
    /**
     * Recording starts before the threads so the first read has data. If the recorder fails to
     * initialise, bStop is set back to true so a later stop() does nothing.
     */
    public void start()
	{
		if(!bStart)
		{
			bStop = false;
		    m_incoming.clear();
		    diffBuffer.clear();
		    
			AudioResources();		
			if(mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED)
			{
				mAudioRecord.release();
				mAudioRecord = null;
				AudioInBuffer = null;
				bStop = true;
				throw new IllegalStateException("Failure to initialize AudioRecord");
			}
			mAudioRecord.startRecording();
			
			thresholdCal();
			
			inputThread = new Thread(inputProcessor);
			inputThread.start();
			
			diffThread = new Thread(diffProcessor);
			diffThread.start();
		    
			bStart = true;
			System.out.println("audioReceiver::start");
		}
	}
    
    /**
     * The threads are joined before the recorder is released, so inputProcessor never reads from a
     * released AudioRecord.
     */
    public void stop()
	{    
		if(!bStop)
		{
			bStop = true;
	
			try {
				inputThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				diffThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
					
		    stopCapture();
			releaseAudioResources();   
		    bStart = false;
		    System.out.println("audioReceiver::stop");
		}
	}
    
    private void thresholdCal()
    {
    	String model = Build.MODEL;
		System.out.println("model: " + model);
    }
    
	
	/**
	 * Blocking reads pace this loop. If read returns a negative error code, processInputBuffer's
	 * loop simply runs zero times.
	 */
	private Runnable inputProcessor = new Runnable()
	{
		public void run()
		{
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY); 	
			int buffsize = 0;
			
			phaseRx = 0;
			while(!bStop)
			{				
				buffsize = mAudioRecord.read(AudioInBuffer, 0, AudioInBuffer.length);
				
				processInputBuffer(buffsize);				
			}
		}		
	};
    
	
	/**
	 * Polls every 10 ms while no run lengths are queued.
	 */
	private Runnable diffProcessor = new Runnable()
	{
		public void run()
		{
			while(!bStop)
			{			
				if(diffBuffer.length()!=0)
					processDiffBuffer();
				else
				{
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}		
	};
	
	
	/**
	 * Handles each sample in order as follows: a five-sample average, a level monitor that adjusts
	 * the thresholds, slicing with hysteresis, optional capture, and run-length output on each
	 * level change.
	 */
	private void processInputBuffer(int readsize)
	{				
		for(int i = 0; i < readsize; i++)
		{	
            lastSample = sample;  //0 or 1    
		    
		    int val = AudioInBuffer[i];
		    
		    //Moving Average Filter
		    valPrev[4] = valPrev[3];
		    valPrev[3] = valPrev[2];
		    valPrev[2] = valPrev[1];
		    valPrev[1] = valPrev[0];
		    // Example: the last five samples 100, 200, 300, 400 and 500 give 1500 / 5 = 300.
		    valPrev[0] = val;
		    
		    val = 0;
		    
		    for(int idx=0; idx<5; idx++)
		    	val += valPrev[idx];
		    
		    val = val / 5;
		    
		    //Level Monitor
		    if( val > symbol_max)
		    {
		    	// The envelope rises by a thirtieth of each louder sample. Starting from 0, a
		    	// sample of 3000 raises symbol_max to 100 and athreshold_h to 20.
		    	symbol_max += val / 30;
		    	athreshold_h = symbol_max / 5;
		    }
		    else if( val < symbol_min)
		    {
		    	symbol_min += val / 30;
		    	athreshold_l = symbol_min / 5;
		    }
		    else if(val < THRESHOLD_PREAMBLE_H_F0 && symbol_max >= THRESHOLD_PREAMBLE_H_F0)
		    {
		    	// Decays by 1% while the signal stays below 500: 1000 becomes 990, and the
		    	// threshold becomes 198.
		    	symbol_max -= symbol_max/100;
		    	athreshold_h = symbol_max / 5;
		    }
		    else if(val > THRESHOLD_PREAMBLE_L_F0 && symbol_min <= THRESHOLD_PREAMBLE_L_F0)
		    {
		    	symbol_min -= symbol_min/100;
		    	athreshold_l = symbol_min / 5;
		    }		    
		    
		    //FIR Filter		    
		    if(integrator==false)
		    	val = AudioInBuffer[i];
		    
		    //Decode
		    if(val > athreshold_h)
		    {
		    	sample = 1;
		    }		    	
			else if(val < athreshold_l)
			{
				sample = 0;
			}
			
									
            phaseRx++;
            
            // Capture begins after more than SYMBOL_LENGTH short runs in a row. It logs lines of
            // the form "phase,raw sample" and closes the log after 10000 lines.
            if(capture_enable && capture_preamble_count > SYMBOL_LENGTH)
            	capture_start = true;
            
            if(capture_start)
            {
            	String strPC = "\r\n" + phaseRx + "," + AudioInBuffer[i];
            	synchronized (this)
            	{
            	if(m_log!=null){        	
        		    m_log.write(strPC);
            	}
            	}
        		capture_count++;
            	if(capture_count > 10000)
            	{
            		stopCapture(); 
            		capture_start = false;
            		capture_count = 0;
            		capture_preamble_count = 0;
            	}
            }
            
            if(sample != lastSample)
            {
            	if(capture_enable)
            	{
                	if(phaseRx < DIFF_THRESHOLD)
                    	capture_preamble_count++;
                    else
                    	capture_preamble_count = 0;
            	}
                
            	// Runs longer than 127 samples are sent as 127, so they still count as a gap.
            	diffBuffer.put((byte) Math.min(phaseRx, Byte.MAX_VALUE));
            	
                phaseRx = 0;
            }
		}		
	}
	
	/**
	 * Consumes run lengths one by one. Any gap resets the frame; in PREAMBLE, more than 8 short
	 * runs followed by a long one switch to START in the same pass, so START consumes that marker
	 * run.
	 */
	private void processDiffBuffer()
	{
		for(int i = 0; i < diffBuffer.length(); i++)
		{	
		    diff_prev = diff;
		    try {
				diff = diffBuffer.get();
			} catch (EOFException e) {
				e.printStackTrace();
				return;
			}
		    
		    // Example: a run of 40 samples drops the partial frame and restarts preamble search.
		    if(diff > LONG_USL)
		    {
		    	state = inputState.AIO_BIT_PREAMBLE;
		    	preamble_count = 0;
		    	synchronized (this) 
		    	{
		    		m_incoming.clear();
				}
		    	continue;
		    }		    
		    
		    if(state == inputState.AIO_BIT_PREAMBLE)
		    {
		    	// Example: ten runs under 16 followed by a run of 20 begin a byte.
		    	if(diff > DIFF_THRESHOLD && diff_prev < DIFF_THRESHOLD && preamble_count > 8)
			    {
			    	if(capture_start)
					{
			    		System.out.print("P:" + diff + " preamble_count:" + preamble_count);
					}
			    	else
			    	{
			    		System.out.print("_");
			    	}
			    	state = inputState.AIO_BIT_START;
			    	preamble_count = 0;
			    }
			    else
			    {
			    	if(diff_prev < DIFF_THRESHOLD)
				    	preamble_count++;
				    else
				    	preamble_count = 0;
			    }
		    }
		    
            switch(state)
            {
                // Clears the accumulator; decoding starts with the next run.
                case AIO_BIT_START:   //catch PreambleB                    
                	uartByteRx = 0;
                	bitNum = 0;
                	state = inputState.AIO_BIT_DECODE;                        
                    break;

                case AIO_BIT_DECODE:
                	// A 1 bit is two short runs: the first short run only sets half_symbol_count.
                	// A single long run is a 0 bit. For example, long, short, short gives bits 0
                	// then 1.
                	if(diff < DIFF_THRESHOLD && half_symbol_count == 0)//If half bit, did not work decode
                	{
                		half_symbol_count = 1;
                		break;
                	}                		
                	else
                	{                		
                		half_symbol_count = 0;
                		    
	                	if(diff < DIFF_THRESHOLD)
	                	{
	                		// Bits fill from bit 0 upward, so the first decoded bit is the least
	                		// significant.
	                		uartByteRx = (byte) ((uartByteRx & 0xFF) | (1 << bitNum));
	                		if(diff_prev >= DIFF_THRESHOLD)
	                		{
	                    		System.out.print("?");
	                		}               			
	                	}

                        bitNum++;

                        if(bitNum == 8)
						{
                            // Adding 0x100 and dropping the first digit keeps a leading zero: 0x0A
                            // becomes "10A" and then "0A".
                            System.out.print(Integer.toHexString((uartByteRx & 0xFF) + 0x100).substring(1).toUpperCase(Locale.US));
                            
                        	// Bytes are ignored until a 0xbb starts a frame.
                        	if( uartByteRx == RCP_PKT_PRAMBL || m_incoming.size() > 0 ){ 
							//Packet preamble or m_incoming has some bytes, collect bytes for one incoming frame
								m_incoming.add(uartByteRx);
							}
							uartByteRx = 0;
							bitNum = 0;


							//receive the incoming data package at receiver end
							if(m_incoming.size()  >= RCP_HEADEND_CRC_LEN){
						
									// Payload length is read big-endian from frame indices 3 and
									// 4. A length over 288 drops the frame.
									int payload_len = (((m_incoming.get(RCP_PRAMBL_LEN + 2).byteValue()  & 0x000000FF) << 8) |
											  (m_incoming.get(RCP_PRAMBL_LEN + 3).byteValue() & 0x000000FF));
									
									if(payload_len > 288)
									{
							    		System.out.println(" 2. processInputBuffer: clear");
										m_incoming.clear();
										state = inputState.AIO_BIT_PREAMBLE;									
										break;
									}								
									
									// The frame is complete at 8 + payload bytes. It is delivered
									// only if the end mark sits at index 5 + payload; otherwise it
									// is discarded.
									if(m_incoming.size() == (RCP_HEADEND_CRC_LEN + payload_len))
									{
										if(m_incoming.get(RCP_HEADEND_LEN + payload_len - 1).byteValue() == RCP_PKT_ENDMRK)
										{										
										//Endmark check, all the waveforms data have been captured
											System.out.println(" ");
				  
											//Parser
											byte[]  ba = new byte[m_incoming.size()];            
											int     j = 0;

											for (Byte b : m_incoming.toArray(new Byte[0])) {
												ba[j++] = b;
											}

											// The listener runs on the diffProcessor thread.
											notifyBytesAvailable(ba);
												
											m_incoming.clear();
											state = inputState.AIO_BIT_PREAMBLE;									
										}
										else
										{
											System.out.println(" 3. processInputBuffer: clear");
											System.out.print(" "); 
											m_incoming.clear();
											state = inputState.AIO_BIT_PREAMBLE;									
										}
								}
							}

						}
                	}
                    break;

				default:
					break;
            }
		}
	}
	
	/**
	 * Bit accumulator and bit count for the byte being decoded, kept across calls.
	 */
	private byte uartByteRx = 0;
    private byte bitNum = 0;
    
    private void notifyBytesAvailable(byte[] bytesArray) 
    {
        if (bytesAvailableListener != null) 
        {
            bytesAvailableListener.onBytesAvailable(bytesArray);
        }
    }
    
    /**
     * Holds one listener; a new registration replaces the old one.
     */
    public void registerBytesAvailableListener(OnBytesAvailableListener delegate) 
    {
        bytesAvailableListener = delegate;
    }	
	
	//Capture
	Logger m_log = null;
	
	public void setThresholdPreamble(int val)
	{
	}
	
	/**
	 * Reports whether slicing uses the five-sample average.
	 */
	public boolean isDoFirFiltering()
	{
		return integrator;
	}
	
	public void setDoFirFiltering(boolean doFirFiltering)
	{
		integrator = doFirFiltering;
	}
	
	public boolean isCaptureEnable()
	{
		return capture_enable;
	}
	
	/**
	 * Builds the name as name_model_YYYYMMDDhhmmss.csv, closing any open log first. Adding 101
	 * then dropping a digit turns the zero-based month index 2 into "03".
	 */
	public void startCapture(String name)
	{
		long time = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		
		name += "_" + Build.MODEL;
		name += "_" + Integer.toString(c.get(Calendar.YEAR)) + Integer.toString(c.get(Calendar.MONTH)+101).substring(1) + Integer.toString(c.get(Calendar.DATE)+100).substring(1) + Integer.toString(c.get(Calendar.HOUR_OF_DAY)+100).substring(1) + Integer.toString(c.get(Calendar.MINUTE)+100).substring(1) + Integer.toString(c.get(Calendar.SECOND)+100).substring(1);
		name += ".csv";
		
		stopCapture();
		m_log = new Logger();
		m_log.initFile("AudioTest", name);        	
    	capture_enable = true;
	}

	/**
	 * Synchronised with the capture writer in processInputBuffer. capture_enable stays set.
	 */
	public void stopCapture()
	{
		synchronized (this)
		{
		if(m_log != null){
			m_log.releaseFile();
			m_log = null;
		}
		}
	}
}
