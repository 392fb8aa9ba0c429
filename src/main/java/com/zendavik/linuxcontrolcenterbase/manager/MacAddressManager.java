/*
 * Helpers for MAC addresses: a validity check on the string form, a lookup in the kernel ARP
 * table, parsing into six bytes, and building a Wake-on-LAN magic packet from those bytes.
 * getMacBytes produces the array that getMagicPacket expects.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.DatagramPacket;

public class MacAddressManager {

    /**
     * Rejects null, the empty string, all zeros, ":::::" and the literal text "null".
     */
    public static boolean isMacValid(String mac) {
        return !(mac == null || mac.equals("00:00:00:00:00:00") || mac.equals("") || mac.equals(":::::") || mac.equals("null"));
    }

    /**
     * @return null -> ip is null, "" not in cache or read error, mac
     */
    public static String getMacFromArpCache(String ip) {
        if (ip == null) {
            return null;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                // Columns in /proc/net/arp are separated by runs of spaces. The fourth column is
                // the hardware address. The header line never matches an IP, so it is skipped
                // naturally.
                String[] splitted = line.split(" +");
                if (splitted.length >= 4) {
                    String testip = splitted[0].trim();
                    if (testip.equals(ip)) {
                        // Returns on the first matching IP. The finally block still closes the
                        // reader.
                        return splitted[3];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the IP is not in the table or reading failed.
        return "";
    }

    public static DatagramPacket getMagicPacket(byte[] macBytes) {
        // 6 bytes of 0xff followed by the mac repeated 16 times
        byte[] bytes = new byte[102];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) 0xff;
        }
        for (int i = 1; i <= 16; i++) {
            // macBytes must have at least six bytes, or arraycopy throws.
            System.arraycopy(macBytes, 0, bytes, i * 6, 6);
        }
        return new DatagramPacket(bytes, bytes.length);
    }

    public static byte[] getMacBytes(String macStr) {
        byte[] bytes = new byte[6];
        // Accepts colon or hyphen separators. For example, "01-23-45-67-89-ab" gives 1, 35, …, and
        // 171 is stored as the byte -85. If a part is missing or not hex, parsing stops and the
        // remaining bytes stay 0.
        String[] hex = macStr.split("(\\:|\\-)");
        for (int i = 0; i < 6; i++) {
            try {
                bytes[i] = (byte) Integer.parseInt(hex[i], 16);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return bytes;
    }
}
