package com.valsatia.fruittracker.warehouse.tagbotlistener;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Listens for tagbot reports on a UDP port of this machine and rebroadcasts the text of each
 * datagram, the JSON array of bots, within the app as UDP_BROADCAST with extra "message", which
 * TagBroadcastProcessor receives. The port is the int preference PREFS_TAGBOT_UDP_PORT in the
 * app's prefs file, DEFAULT_UDP_PORT when unset; a change applies the next time the service
 * starts. TagBroadcastProcessor starts it while a tagbot screen is visible and stops it after.
 */
public class UDPListenerService extends Service {

    public static final String UDP_BROADCAST = "com.valsatia.fruittracker.UDP_BROADCAST";
    public static final String PREFS_TAGBOT_UDP_PORT = "PREFS_TAGBOT_UDP_PORT";
    public static final int DEFAULT_UDP_PORT = 5005;
    private static final String TAG = "UDPListenerService";
    // The largest payload a UDP datagram can carry.
    private static final int MAX_PACKET_SIZE = 65507;

    private DatagramSocket socket;
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each screen that listens starts the service; only the first start opens the socket.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (socket == null) {
            int port = getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE).getInt(PREFS_TAGBOT_UDP_PORT, DEFAULT_UDP_PORT);
            try {
                // Bound on every address, so both broadcasts from the LAN and local packets arrive.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
                socket.bind(new InetSocketAddress(port));
                startReceiving(socket);
                Log.d(TAG, "Listening for tagbots on UDP port " + port);
            } catch (IOException e) {
                Log.e(TAG, "Unable to listen on UDP port " + port, e);
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    private void startReceiving(final DatagramSocket listeningSocket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[MAX_PACKET_SIZE];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        listeningSocket.receive(packet);
                        broadcast(new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8"));
                    }
                } catch (IOException e) {
                    // Closing the socket in onDestroy ends the wait with an exception.
                    if (!listeningSocket.isClosed()) {
                        Log.e(TAG, "Error receiving tagbot packets", e);
                    }
                }
            }
        }, TAG).start();
    }

    /**
     * Sent from the main thread, one broadcast per packet, to this app only.
     */
    private void broadcast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(UDP_BROADCAST).setPackage(getPackageName()).putExtra("message", message));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
