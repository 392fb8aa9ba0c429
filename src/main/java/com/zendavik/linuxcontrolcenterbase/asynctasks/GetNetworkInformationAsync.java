/*
 * On a background thread, gathers the phone's internal IP, its Wi-Fi MAC address and an external
 * IP fetched from a configurable HTTP service. It delivers all three together to the listener on
 * the UI thread in one call. Nothing is delivered, and the listener is not called, when the device
 * is not connected over Wi-Fi. getIpAddress performs the request and JSON parse and returns null
 * on any failure. In that case the external IP is sent as an empty string.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetNetoworkInformationListener;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.models.IpInfoModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetNetworkInformationAsync extends AsyncTask<String, String, String> {

    /**
     * Setting (default preferences) with the URL the external address is asked for.
     */
    public static final String KEY_IP_INFO_URL = "ip_info_url";

    Context mContext;
    GetNetoworkInformationListener mCallback;

    public GetNetworkInformationAsync(Context _context, GetNetoworkInformationListener _callback) {
        super();
        mContext = _context;
        mCallback = _callback;
    }

    @Override
    protected String doInBackground(String... params) {

        if (Utils.isConnectedWifi(mContext)) {
            String internalIp = Utils.getIpAddress(mContext);
            WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            String macAddress = wifiInf.getMacAddress();
            // Blocking HTTP request, which is why this runs inside doInBackground.
            IpInfoModel ipInfoModel = getIpAddress();
            // Stays empty when getIpAddress returned null, because getIp on null throws and the
            // catch leaves this value unchanged.
            String externalIp = "";
            try {
                externalIp = ipInfoModel.getIp();
            }catch(Exception ex){
                ex.printStackTrace();
            }

            // onProgressUpdate reads these by position, so the order internal, external, MAC must
            // match the listener's parameters.
            publishProgress(internalIp, externalIp, macAddress);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        mCallback.onFetchedNetworkInfo(values[0], values[1], values[2]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    /**
     * Reads the endpoint from KEY_IP_INFO_URL in the default shared preferences, falling back to a
     * built-in address, sends a GET and parses the whole body as IpInfoModel. Any exception,
     * including a network failure or a body that is not valid JSON, is logged and yields null. It
     * does blocking I/O, so it must be called from a worker thread as doInBackground does.
     */
    public IpInfoModel getIpAddress(){
        IpInfoModel ipInfoModel = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpGet httpget = new HttpGet(AppManager.getSharedPreferences(mContext).getString(KEY_IP_INFO_URL, "http://ip2country.sourceforge.net/ip2c.php?format=JSON"));

            HttpResponse response = httpclient.execute(httpget);

            HttpEntity entity = response.getEntity();
            entity.getContentLength();
            String returned = EntityUtils.toString(entity);
            ipInfoModel = new Gson().fromJson(returned, IpInfoModel.class);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return ipInfoModel;
    }
}
