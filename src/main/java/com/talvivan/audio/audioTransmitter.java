/*
 * Sends bytes as audio on the left channel of a 44100 Hz stereo stream while the right channel
 * plays a repeating sine table. modulator() expands each byte into 20 symbols (pilot, start, data,
 * stop and silent) and queues them in m_bitArray, then blocks until the output thread has taken
 * them all. start() creates the AudioTrack and a thread that keeps filling AudioOutBuffer through
 * updateOutputBuffer and writing it; modulator therefore needs start() to have run. stop() joins
 * that thread and releases the track.
 */
package com.talvivan.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.CopyOnWriteArrayList;

public class audioTransmitter {

	
	/**
	 * The sine table has 44100 / 300 = 147 entries, cycled one per output frame.
	 */
	private final int 	SAMPLE_FREQUENCY	= 44100;	// [Hz]
	private final int	POWER_FREQUENCY		= 300;	// [Hz]

	private final int 	PILOT_TONE_BIT_LEN	= 4;
	private final int	DATA_BIT_LEN		= 8;
	private final int	DUMMY_BIT_LEN		= 6;
	
	// pilot bits, start bit, data bits, stop bit, dummy bits
	private final int	BYTE_BIT_LEN		= (PILOT_TONE_BIT_LEN + 1 + DATA_BIT_LEN + 1 + DUMMY_BIT_LEN);
	
	private final byte STARTFRAME_BIT = 0;
	private final byte ENDFRAME_BIT = 1;
	
	/**
	 * False sends bit 0 first.
	 */
	private boolean DATA_ENDIAN = false;
	private short[] SIN_TABLE;
	
	private short[] Tone_0;
	private short[] Tone_1;
	private short[] Tone_Non;
	private int Tone_0_length;
	private int Tone_1_length;
	private int Tone_Non_length;
	private int Tone_length;
	
	private final double RAD_POWER_TONE = 0.042742757191697865;
	
	private boolean m_bStart = false;
	private volatile boolean m_bStop  = true;
		
	private int PowerFrequencyPos = 0;
	
	private AudioTrack mAudioTrack;
	private short[] AudioOutBuffer;
	
	private CopyOnWriteArrayList<byte[]> m_bitArray = new CopyOnWriteArrayList<byte[]>();
	
	private Thread outputThread;
	
	public audioTransmitter(){
		GenerateSineTable();
		GenerateTone();
	}
	
    /**
     * Entry i is 32767 * sin(i * RAD_POWER_TONE).
     */
    private void GenerateSineTable()
    {
    	SIN_TABLE = new short[SAMPLE_FREQUENCY / POWER_FREQUENCY];
        for(int i = 0; i < SIN_TABLE.length; i++) {
            SIN_TABLE[i] = (short)(32767 * Math.sin((double)i * RAD_POWER_TONE));
        }
    }
    
    /**
     * Each tone is a 5-sample edge (0, three samples at -32767, then 0) followed by a high run.
     * Tone 0 is 36 samples with 31 high, and tone 1 is 18 with 13 high. Tone_Non is 36 samples of
     * silence, and Tone_length is 36.
     */
    private void GenerateTone(){
        
    	int edge_Len = 6 - 1;
    	int sym_0_Len = 36 - edge_Len;
    	int sym_1_Len = 18 - edge_Len;
    	    	
    	Tone_0_length  = sym_0_Len + edge_Len;
        Tone_1_length  = sym_1_Len + edge_Len;
        
        if(Tone_0_length > Tone_1_length)
        	Tone_length = Tone_0_length;
        else
        	Tone_length = Tone_1_length;
        
        Tone_Non_length  = Tone_length;
    	
    	Tone_0 = new short[Tone_0_length];
        Tone_1 = new short[Tone_1_length];
        Tone_Non = new short[Tone_Non_length];
        
        short amp = 32767;
       
        //Symbol 0        
        Tone_0[0] = 0;
        Tone_0[1] = (short) (1 * (-1) * amp);
        Tone_0[2] = (short) (1 * (-1) * amp);
        Tone_0[3] = (short) (1 * (-1) * amp);
        Tone_0[4] = 0;
                
        for(int i = 0; i < sym_0_Len ; i++)
        	Tone_0[i+edge_Len] = amp;
        
        //Symbol 1        
        Tone_1[0] = 0;
        Tone_1[1] = (short) (1 * (-1) * amp);
        Tone_1[2] = (short) (1 * (-1) * amp);
        Tone_1[3] = (short) (1 * (-1) * amp);
        Tone_1[4] = 0;
        
        for(int i = 0; i < sym_1_Len ; i++)
        	Tone_1[i+edge_Len] = amp;
        
        
        for(int i = 0; i < Tone_Non_length ; i++)
        	Tone_Non[i] = 0;
    }

    /**
     * Returns once the output thread has removed every queued byte; on interrupt it restores the
     * flag and returns early.
     */
    public void modulator(byte[] txdata){
				
		System.out.print("TX>");
        
		for(int i = 0; i< txdata.length; i++)
		{
			byte[] bits = byteToBitArray(txdata[i]);
			m_bitArray.add(bits);
			
			System.out.printf("%02X ", txdata[i] & 0x00ff);
		}
		
		System.out.println(" ");
		
		while(m_bitArray.size() > 0)
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
	/**
	 * Example: 0x01 becomes 1,1,1,1, then 0, then 1,0,0,0,0,0,0,0, then 1, then six 2s. A 2 maps
	 * to silence through the default cases.
	 */
	private byte[] byteToBitArray(int number){
		int idx = 0;
		byte[] bits = new byte[BYTE_BIT_LEN];
		
		for(int i = 0; i < PILOT_TONE_BIT_LEN; i++)
			bits[idx++] = 1;
		
		bits[idx++] = STARTFRAME_BIT;
		
		for(int i = 0; i < DATA_BIT_LEN; i++)
		{
			int bit_pos;
			if(!DATA_ENDIAN)
				bit_pos = i;
			else
				bit_pos = DATA_BIT_LEN - 1 - i;
			
			int value = (((number) >> bit_pos) & 1);
			
			if(value == 1)
				bits[idx++] = 1;
			else
				bits[idx++] = 0;			
		}
		
		bits[idx++] = ENDFRAME_BIT;
		
		for(int i = 0; i < DUMMY_BIT_LEN; i++)
			bits[idx++] = 2;
		
		return bits;
	}	
	
    public void start()
	{
		if(!m_bStart)
		{
			m_bStop = false;    
			AudioResources();		
			mAudioTrack.play();
			
			outputThread = new Thread(outputGenerator);
			outputThread.start();
		    
			m_bStart = true;
			System.out.println("audioTransmitter:start");
		}
	}
	
	public void stop()
	{    
		if(!m_bStop)
		{
			m_bStop = true;
			try {
				outputThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		    releaseAudioResources();      
		    m_bStart = false;		    
		    System.out.println("audioTransmitter:stop");
		}
	}
	
	/**
	 * Uses 36 * 2 * 10 * 2 = 1440 shorts only when eight times the platform minimum is below that.
	 * For example, a minimum of 150 gives 1200, so 1440 is used.
	 */
	private void AudioResources()
    {
    	int AudioOutBufferSize = 0;
    	int minbufsize = 0;
    	
    	int bufferSize = (Tone_length * 2 * 10 ) * 2;
    	
    	minbufsize = AudioTrack.getMinBufferSize(
    											 SAMPLE_FREQUENCY,
    											 AudioFormat.CHANNEL_OUT_STEREO,
    											 AudioFormat.ENCODING_PCM_16BIT);
    	
    	if((minbufsize * 8) < bufferSize)
    		AudioOutBufferSize = bufferSize;
    	else
    		AudioOutBufferSize = minbufsize;
    	
    	AudioOutBuffer = new short[AudioOutBufferSize];
    	
    	mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
    								 SAMPLE_FREQUENCY, 
    								 AudioFormat.CHANNEL_OUT_STEREO, 
    								 AudioFormat.ENCODING_PCM_16BIT,
    								 AudioOutBufferSize,
    								 AudioTrack.MODE_STREAM);
		
		System.out.println("AudioOutBufferSize:" + AudioOutBuffer.length);
    }
    
	/**
	 * Clearing the queue lets a waiting modulator() return.
	 */
	private void releaseAudioResources()
	{
		m_bitArray.clear();
		
	    mAudioTrack.stop();
	    mAudioTrack.release();
	   
	    mAudioTrack = null;
		AudioOutBuffer = null;
	}
	
	private Runnable outputGenerator = new Runnable()
	{
		public void run()
		{	
			// In stream mode write blocks until the track accepts the buffer, so playback paces
			// this loop.
			while(!m_bStop)
			{					
				updateOutputBuffer();
				
				mAudioTrack.write(AudioOutBuffer, 0, AudioOutBuffer.length);
			}	
		}	
	};
	
	
	/**
	 * The byte currently being played; it stays null between bytes.
	 */
	byte[] symbol = null;
	boolean symbolStart = false;
	/**
	 * Fills interleaved stereo, with the left channel at even indices and the right at odd ones. A
	 * queued byte is taken only if all of its symbols at 36 frames each fit in the frames left in
	 * this buffer. Because bitpos and pos restart each call, a byte always finishes within one
	 * buffer.
	 */
	private void updateOutputBuffer()
	{
		int bitpos = 0;
		int pos = 0;
		int queueSize = m_bitArray.size();
		

		for (int i = 0; i < AudioOutBuffer.length / 2; i++) {

				if(PowerFrequencyPos == SIN_TABLE.length)
					PowerFrequencyPos = 0;
				
				//Stereo-R
				AudioOutBuffer[(i * 2) + 1] = SIN_TABLE[PowerFrequencyPos++];

				//Stereo-L
				if((queueSize > 0) && symbol == null)
				{
					if((m_bitArray.get(0).length * Tone_length) < (AudioOutBuffer.length / 2 - i - 1))
					{
						symbol = m_bitArray.remove(0);
						queueSize--;
					}
				}
				
				if(symbol != null)
				{
					AudioOutBuffer[(i * 2)] = Data2Waveform(symbol[bitpos], pos++);
					
					if(pos == getToneLength(symbol[bitpos]))
					{
						bitpos++;
						pos = 0;
					}
					else
						continue;
					
					if(bitpos == symbol.length)
					{
						bitpos = 0;
						symbol = null;
					}
				}
				else
					AudioOutBuffer[(i * 2)] = 0;
		}
	}
	
	/**
	 * Symbol values other than 0 and 1 use the silent tone length.
	 */
	private int getToneLength(byte symbol)
	{
		switch(symbol)
		{
    	case 0:
    		return Tone_0_length;
    		
    	case 1:
    		return Tone_1_length;
    		
    	default:
    		return Tone_Non_length;
		}
	}
	private short Data2Waveform(byte symbol, int index)
	{
		switch(symbol)
		{
    	case 0:
    		return Tone_0[index];
    		
    	case 1:
    		return Tone_1[index];
    		
    	default:
    		return Tone_Non[index];
		}
	}
	
}
