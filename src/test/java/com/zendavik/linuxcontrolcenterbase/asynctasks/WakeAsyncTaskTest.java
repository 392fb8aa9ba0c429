/*
 * Points WakeAsyncTask at a loopback UDP socket by storing the broadcast address and port in
 * shared preferences, then checks that the datagram it sends is the wake-on-LAN magic packet for
 * the given MAC: six 0xff bytes followed by the MAC's six bytes repeated sixteen times, 102 bytes
 * in all.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.zendavik.linuxcontrolcenterbase.manager.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WakeAsyncTaskTest {

    @Test
    public void magicPacketGoesToTheConfiguredAddress() throws Exception {
        // Port 0 lets the OS choose a free port. The timeout makes receive fail after 10 s instead
        // of blocking the test forever.
        try (DatagramSocket target = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            target.setSoTimeout(10000);
            Context context = RuntimeEnvironment.getApplication();
            AppManager.getSharedPreferencesEditor(context).putString(WakeAsyncTask.KEY_BROADCAST_ADDRESS, "127.0.0.1")
                    .putInt(WakeAsyncTask.KEY_PORT, target.getLocalPort()).apply();

            new WakeAsyncTask(context).execute("01:23:45:67:89:ab");
            // The 200-byte buffer is larger than the 102 expected, so a longer packet would still
            // show up in the length comparison below.
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            target.receive(packet);

            byte[] expected = new byte[102];
            Arrays.fill(expected, 0, 6, (byte) 0xff);
            // i runs 6, 12, …, 96, which gives sixteen copies of the MAC.
            for (int i = 6; i < 102; i += 6) {
                System.arraycopy(new byte[]{0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab}, 0, expected, i, 6);
            }
            assertArrayEquals(expected, Arrays.copyOf(packet.getData(), packet.getLength()));
        }
    }
}
