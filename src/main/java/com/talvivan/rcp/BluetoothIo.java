/*
 * Carries reader packets over Bluetooth by wrapping one transceiver built lazily on the default
 * adapter. The transceiver, adapter, event sink and open flag are static, so all instances share
 * one connection. open checks that Bluetooth exists and is enabled, then starts discovery.
 * TransmitData reads the command code at packet index 2 to switch the transceiver's auto-read mode
 * before writing, and close stops discovery and disconnects.
 */
package com.talvivan.rcp;

import android.bluetooth.BluetoothAdapter;

import com.talvivan.bluetooth.BluetoothTransceiver;
import com.talvivan.common.OnBytesAvailableListener;
import com.talvivan.common.ReaderIo;

public class BluetoothIo extends ReaderIo {

    public static final byte CMD_BATTERY_LOW 	=	(byte)0xEC;
    public static final byte CMD_TIMEOUT			=	(byte)0xEB;
    public static final byte CMD_UART_ERR		=	(byte)0xED;
    public static final byte CMD_DISCONNECT		=	(byte)0xEA;
    public static final byte CMD_CONNECT			=	(byte)0xE9;
    private static BluetoothTransceiver mBluetoothTransceiver = null;
    private static BluetoothAdapter m_Adapter;
    private static boolean opened = false;
    private static iBluetoothEvent mBluetoothEvent = null;
    public void setBluetoothEvent(iBluetoothEvent e){
        mBluetoothEvent = e;
        getBluetoothApi().setBluetoothEvent(mBluetoothEvent);
    }
    /**
     * Creates the transceiver on first use; if construction throws, the exception is printed and
     * null is returned, so setBluetoothEvent and setOnBytesAvailableListener then throw
     * NullPointerException when they call through it.
     */
    public synchronized BluetoothTransceiver getBluetoothApi() {
        try {
            if (mBluetoothTransceiver == null) {
                if (m_Adapter == null) {
                    m_Adapter = BluetoothAdapter.getDefaultAdapter();
                }
                mBluetoothTransceiver = new BluetoothTransceiver(m_Adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBluetoothTransceiver;
    }


    @Override
    public void setOnBytesAvailableListener(OnBytesAvailableListener listener) {
        getBluetoothApi().registerBytesAvailableListener(listener);
    }

    @Override
    public synchronized void open() throws RcpException {
        boolean failed = false;
        if(opened == true){
            throw new RcpException("Fail: already opened", (byte) -14);
        }
        if(m_Adapter==null){
            m_Adapter = BluetoothAdapter.getDefaultAdapter();
        }
        // getDefaultAdapter returns null on devices without Bluetooth, reported as -80; an adapter
        // that is present but switched off gives -79.
        if(m_Adapter == null)
        {
            throw new RcpException("Fail: Bluetooth is not available.", (byte) -80);
        }
        if( !m_Adapter.isEnabled() )
        {
            throw new RcpException("Fail: Bluetooth is disabled.", (byte) -79);
        }
        // Reuses a transceiver already made by getBluetoothApi, so a listener and event sink
        // registered before open stay attached.
        if(mBluetoothTransceiver == null) {
            mBluetoothTransceiver = new BluetoothTransceiver(m_Adapter);
        }
        if(failed == false) {
            mBluetoothTransceiver.startDiscovery();
            opened = true;
        }
    }

    @Override
    public void close() throws RcpException{
        // Closing before any transceiver exists leaves the open flag unchanged.
        if(mBluetoothTransceiver != null) {
            mBluetoothTransceiver.stopDiscovery();
            mBluetoothTransceiver.disconnect();
            opened = false;
        }
    }

    @Override
    public void TransmitData(byte[] data, int len) throws RcpException {
        byte[] temp = new byte[len];
        System.arraycopy(data, 0, temp, 0, temp.length);

        // Byte 2 is the command code in the layout RCPCommandBuilder produces; 0x27 and 0x22 are
        // the start-reading codes there and in Rcp9000, so auto-read is armed before the start
        // packet is written.
        if( (data[2] == (byte)0x27) ||(data[2] == (byte)0x22)){
            mBluetoothTransceiver.AutoreadStart(); //Setup Auto-read
        }
        else if((data[2] == (byte)0x28)){
            // A stop-reading packet (0x28) is handled by AutoreadStop alone and is neither written
            // nor logged.
            mBluetoothTransceiver.AutoreadStop(); //Stop Auto-Read
            return;
        }
        mBluetoothTransceiver.write(temp);

        // Besides the optional file log, every written packet is echoed to standard output as
        // space-separated hex.
        System.out.println();
        for(int i=0; i<temp.length; i++) {
            System.out.printf("%02X ", temp[i]);
        }
        System.out.println();
        log_write(ReaderIo.logType.CMD,data,len);
    }

}
