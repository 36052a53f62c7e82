/*
 * Drives a reader through an sdcp handle opened on a file on the memory card, and reframes the
 * bytes it reads into whole packets for a single listener. onStartRFID opens the file, sets two
 * controls and starts a polling thread. Send writes only while the run flag is set. onStop clears
 * the flag, joins the thread, resets the controls and closes the handle, so it must follow a
 * successful onStartRFID. m_incoming persists between polls, so a packet can span several reads.
 */
package com.talvivan.sd;

import com.talvivan.common.OnBytesAvailableListener;
import com.villiv.jni.sdcp;

import java.util.ArrayList;
import java.util.List;

public class SdTransceiver{  


private List<Byte> m_incoming = new ArrayList<Byte>();

	/**
	 * Pause in milliseconds between reads in the polling loop.
	 */
	private int m_SleepTime = 200;
	private volatile boolean m_Runflag = false;
	private Thread inputThread;
	private sdcp m_sdcp = new sdcp(); 

	private byte RCP_PKT_PRAMBL  = (byte)0xBB ;
	private byte RCP_PKT_ENDMRK  = (byte)0x7E; 
	
	private byte RCP_PRAMBL_LEN = (byte) 1;
	private byte RCP_HEADER_LEN = (byte) 4; 
	private byte RCP_ENDMRK_LEN = (byte) 1;
	private byte RCP_HEADEND_LEN = (byte)(RCP_PRAMBL_LEN + RCP_HEADER_LEN + RCP_ENDMRK_LEN);
	private byte RCP_CRC_LEN = (byte)2;
	/**
	 * Framing overhead is 1 + 4 + 1 = 6 bytes, plus 2 CRC bytes = 8, so a packet is 8 bytes plus
	 * its payload length.
	 */
	private byte RCP_HEADEND_CRC_LEN = (byte)(RCP_HEADEND_LEN + RCP_CRC_LEN);

	
    public boolean onStartRFID(String mountPath){
    	boolean bSuccess = true; 
    	
       m_sdcp.DebugEnable(false);
       // SDCP.SYS is opened under the given mount path, such as the result of
       // PhoneInfo.getuSDPath; a non-positive result returns false and starts no thread.
       if(m_sdcp.Open(mountPath+"/SDCP.SYS") > 0)
       {
      	m_Runflag = true;
      	// Controls 3 and 4 are set to 0, then to 0xFFFF, with a 100 ms pause after each pair,
      	// before the reader thread starts.
      	m_sdcp.SetControl((byte)3,0);
      	m_sdcp.SetControl((byte)4,0);

      	try{
      		Thread.sleep(100);
      	}catch(Exception e){e.printStackTrace();}

      	m_sdcp.SetControl((byte)3,0xFFFF);
      	m_sdcp.SetControl((byte)4,0xFFFF);

      	try{
      		Thread.sleep(100);
      	}catch(Exception e){e.printStackTrace();}

      	inputThread = new Thread(inputProcessor);
  	inputThread.start();
       }
       else{
      	bSuccess = false;
       }
     return bSuccess;
   }

	public boolean Send(byte[] buf,int size){
		boolean ret = true;

		// The run flag is checked first, so nothing is written before start or after stop.
		if( m_Runflag == false || m_sdcp.Write(buf,size) <= 0 ){
			ret = false;
		}
		return ret;
	}
   
   public void onStop(){      

	m_Runflag = false;
        try{
        	Thread.sleep(100);
        	// join waits for any read or 200 ms sleep in progress to finish before the controls
        	// are reset and the handle is closed.
        	inputThread.join();
	}
	catch(Exception err){
		err.printStackTrace();
	}

	m_sdcp.SetControl((byte)3,0);
	m_sdcp.SetControl((byte)4,0);

        m_sdcp.Close();

   }
   
	// Collects bytes from the card into RCP packets (preamble, header with length at index 4, payload, end mark, CRC)
	private Runnable inputProcessor = new Runnable() {
		
		@Override
		public void run() {
			byte[] rbuf = new byte[512];
			
			while(m_Runflag){
				int recvlen;
				try{
					recvlen = m_sdcp.Read(rbuf);
					if(recvlen > 0){
						for(int ii = 0; ii < recvlen; ii++){
							// Bytes that come before a preamble are dropped, which lets framing
							// pick up again after the buffer is cleared.
							if(	(m_incoming.size() == 0) &&
								(rbuf[ii] != RCP_PKT_PRAMBL) )
							{
								continue;
							}
														
							synchronized (this) {
							
								m_incoming.add(rbuf[ii]);

								if(m_incoming.size() >= RCP_HEADEND_CRC_LEN){
									if(m_incoming.get(RCP_PRAMBL_LEN + RCP_HEADER_LEN - 1) > 0xff){
										System.out.println(" 2. processInputBuffer: clear");
										m_incoming.clear();
										break;
									}
								}
								else{
									continue;				
								}
								
								// Waits until the buffer holds exactly the length byte at index 4
								// plus 8; e.g. a length of 3 gives 11 bytes, with the end mark
								// expected at index 8.
								if(m_incoming.size() != ((m_incoming.get(RCP_PRAMBL_LEN + RCP_HEADER_LEN - 1) & 0xff) + RCP_PRAMBL_LEN + RCP_HEADER_LEN + RCP_ENDMRK_LEN + RCP_CRC_LEN)){
									continue;
								}

								// A wrong end mark discards the whole buffer, and scanning
								// restarts at the next preamble.
								if(m_incoming.get((m_incoming.get(RCP_PRAMBL_LEN + RCP_HEADER_LEN - 1) & 0xff) + RCP_PRAMBL_LEN + RCP_HEADER_LEN) !=  RCP_PKT_ENDMRK){
									System.out.println(" 3. processInputBuffer: clear");
									System.out.print(" ");
									m_incoming.clear();
									continue;
								}
								
								System.out.println(" ");
								byte[] ba = new byte[m_incoming.size()];
								int index = 0;
								for(Byte b: m_incoming.toArray(new Byte[0])) {
									ba[index++] = b;
								}
								// The listener gets the whole frame, CRC bytes included, and is
								// called on the polling thread.
								notifyBytesAvailable(ba);
								m_incoming.clear();
								continue;
							}
						}
					}

					Thread.sleep(m_SleepTime);
				}
				catch(Exception err){
					err.printStackTrace();
				}
			
			
			}
		}
	};

   private OnBytesAvailableListener bytesAvailableListener = null;
   /**
    * Notifies any registered {@link OnBytesAvailableListener} of rxData.
    * <p>
    * All arguments to this method are passed to any listener registered using
    * {@link #registerBytesAvailableListener(OnBytesAvailableListener)}.
    * @param rxData byte array containing a complete RCP packet received from the reader
    * @see #registerBytesAvailableListener
    */
   private void notifyBytesAvailable(byte[] rxData) {
      if (bytesAvailableListener != null) {
         bytesAvailableListener.onBytesAvailable(rxData);
      }
   }
   /**
    * Adds {@code listener} as the registered {@link OnBytesAvailableListener}
    * for the reader.
    * @param listener The {@link OnBytesAvailableListener} to notify when bytes are ready.
    * @see #notifyBytesAvailable
    */
   public void registerBytesAvailableListener(OnBytesAvailableListener listener) {
   	// Only one listener is kept; registering again replaces it, and passing null stops
   	// notifications.
   	bytesAvailableListener = listener;
   }
   
   
}
