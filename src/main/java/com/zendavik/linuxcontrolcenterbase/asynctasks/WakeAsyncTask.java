package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.os.AsyncTask;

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
     * Where the packets go. Defaults to the limited broadcast address and the discard port, the
     * usual Wake-on-LAN target; set them to send elsewhere, e.g. 127.0.0.1 and a free port.
     */
    public static String broadcastAddress = "255.255.255.255";
    public static int port = 9;

    @Override
    protected Void doInBackground(String... macs) {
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
