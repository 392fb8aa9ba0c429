/*
 * Reads the current Wi-Fi connection on a background thread and reports its signal level and
 * network name to the listener on the UI thread. The level is scaled to 0–99, and the network name
 * has its surrounding quotes removed. Both values travel through the String progress channel, and
 * the level is parsed back to an int before the callback.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.interfaces.GetWifiSignalStrengthListener;

public class GetWifiInfoAsync extends AsyncTask<String, String, String> {

    Context mContext;
    GetWifiSignalStrengthListener mCallback;

    public GetWifiInfoAsync(Context _context, GetWifiSignalStrengthListener _callback) {
        super();
        mContext = _context;
        mCallback = _callback;
    }

    @Override
    protected String doInBackground(String... params) {

        WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        try {
            // Mapping the RSSI onto 100 levels gives a result from 0 to 99; an ArithmeticException
            // from this call skips the report entirely.
            int signalStrength = WifiManager.calculateSignalLevel(wifiInf.getRssi(), 100);
            String wlanName = wifiInf.getSSID();
            // The platform reports a UTF-8 SSID wrapped in double quotes; each quote is stripped
            // separately, so a name quoted on only one side loses just that quote.
            if(wlanName.startsWith("\""))
                wlanName = wlanName.substring(1);

            if(wlanName.endsWith("\""))
                wlanName = wlanName.substring(0, wlanName.length()-1);

            // The level goes out as a string because the progress type is String; index 0 is the
            // level and index 1 the name.
            publishProgress(String.valueOf(signalStrength), wlanName);
        } catch(ArithmeticException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... infos) {
        super.onProgressUpdate(infos);

        // Falls back to 0 if the level string cannot be parsed.
        int signal = 0;
        try{
            signal = Integer.valueOf(infos[0]);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        mCallback.onFetchedWifiInfo(signal, infos[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
