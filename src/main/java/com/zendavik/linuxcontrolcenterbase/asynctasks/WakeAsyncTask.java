package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.MacAddressManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends a Wake-on-LAN magic packet over UDP for each MAC passed in. Invalid MACs (null, "",
 * all-zero) are skipped.
 */
public class WakeAsyncTask extends AsyncTask<String, Void, Void> {

    /**
     * Settings (default preferences) saying where the packets go. Unset, they are the limited
     * broadcast address and the discard port, the usual Wake-on-LAN target.
     */
    public static final String KEY_BROADCAST_ADDRESS = "wake_broadcast_address";
    public static final String KEY_PORT = "wake_port";

    Context mContext;

    public WakeAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(String... macs) {
        SharedPreferences settings = AppManager.getSharedPreferences(mContext);
        String broadcastAddress = settings.getString(KEY_BROADCAST_ADDRESS, "255.255.255.255");
        int port = settings.getInt(KEY_PORT, 9);
        for (String mac : macs) {
            if (!MacAddressManager.isMacValid(mac)) {
                continue;
            }
            try {
                DatagramPacket packet = MacAddressManager.getMagicPacket(MacAddressManager.getMacBytes(mac));
                packet.setAddress(InetAddress.getByName(broadcastAddress));
                packet.setPort(port);
                DatagramSocket socket = new DatagramSocket();
                socket.setBroadcast(true);
                socket.send(packet);
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
