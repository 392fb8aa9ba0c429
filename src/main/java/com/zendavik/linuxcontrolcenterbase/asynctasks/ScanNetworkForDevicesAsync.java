/*
 * Scans the phone's Wi‑Fi subnet in the background for reachable hosts and reports each newly
 * found one to a NetworkScanListener. doInBackground builds the address list from stored IPs plus
 * host numbers 1 to 255, then probes each with checkByIp. checkByIp adds hits to the shared
 * LanDeviceCollection singleton, and publishes only those the collection's add result marks for
 * it, which onProgressUpdate forwards on the UI thread. AsyncTask runs either onCancelled or
 * onPostExecute, and both call onFinishDeviceScan, so the listener gets one finish call either
 * way.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.collections.LanDeviceCollection;
import com.zendavik.linuxcontrolcenterbase.interfaces.NetworkScanListener;
import com.zendavik.linuxcontrolcenterbase.manager.MacAddressManager;
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public class ScanNetworkForDevicesAsync extends AsyncTask<String, NetworkInfoModel, NetworkInfoModel> {

    /**
     * Shared singleton, so results from earlier scans persist and decide which devices are
     * published.
     */
    LanDeviceCollection collection;
    Context mContext;
    NetworkScanListener mCallback;

    public ScanNetworkForDevicesAsync(Context _context, NetworkScanListener _callback) {
        mContext = _context;
        mCallback = _callback;

        collection = LanDeviceCollection.getInstance();
    }

    /**
     * Runs the system ping once against host and blocks until it exits, then returns the process
     * exit code, which for ping is 0 when a reply arrived.
     */
    public static int pingHost(String host) throws IOException,
            InterruptedException {
        Runtime runtime = Runtime.getRuntime();
        Process proc = runtime.exec("ping -c 1 " + host);
        proc.waitFor();

        return proc.exitValue();
    }

    @Override
    protected NetworkInfoModel doInBackground(String... strings) {
        String androidIp = Utils.getIpAddress(mContext);
        String subnet = androidIp.substring(0, androidIp.lastIndexOf(".") + 1);
        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = manager.getDhcpInfo();

        // dhcp.gateway holds the router address as an int; it is turned into dotted text so it can
        // be compared with each probed ip string.
        String routerIp = Utils.getIpStringByInteger(dhcp.gateway);

        // Stored addresses come first in the list, so previously seen devices are probed before
        // the sweep.
        ArrayList<String> alreadySeenIps = collection.getStoredIpAddresses(mContext, subnet);

        for(int i = 1; i < 256; i++) {
            String ip = subnet + String.valueOf(i);

            if(alreadySeenIps.contains(ip) == false) {
                alreadySeenIps.add(ip);
            }
        }

        for(String ip: alreadySeenIps) {
            // Checked before every probe, so a cancel stops the sweep after at most one more
            // probe.
            if(isCancelled()) {
                break;
            }

            // The phone's own address is never probed.
            if(androidIp.equals(ip) == false) {
                try {
                    checkByIp(ip, routerIp);
                } catch (IOException e) {
                    // A failed lookup or probe for one address is only logged, and the sweep goes
                    // on to the next address.
                    e.printStackTrace();
                }
            }
        }

        // after checking, reapply stored addresses
        collection.applyStoredIps(mContext);

        // The result is not used, because onPostExecute only signals completion.
        return null;
    }

    @Override
    protected void onProgressUpdate(NetworkInfoModel... values) {
        super.onProgressUpdate(values);
        // publishProgress is called with one model at a time, so only the first value is
        // forwarded.
        if(values.length > 0) {

            mCallback.onFetchedNewDevice(values[0]);
        }
    }

    /**
     * Probes one address with a 110 ms reachability check; a reachable host gets a model with its
     * reverse-resolved name, the IP, and the MAC from the ARP cache.
     */
    private void checkByIp(String ip, String routerIp) throws IOException {
        InetAddress inetAddress = InetAddress.getByName(ip);

        if(inetAddress.isReachable(110)) {
            String name = inetAddress.getCanonicalHostName();

            NetworkInfoModel model = new NetworkInfoModel();
            model.setName(name);
            model.setIp(ip);
            model.setMac(MacAddressManager.getMacFromArpCache(ip));
            // device types: 1 = router, 2 = iPhone/iPod, 3 = iPad
            if(ip.equals(routerIp)) {
                // A match on the gateway address wins over the name checks; names containing
                // iphone or ipod both map to TYPE_IPHONE, ipad maps to TYPE_IPAD, and other hosts
                // keep the model's default type.
                model.setDeviceType(NetworkInfoModel.TYPE_ROUTER);
            }
            else if(name.toLowerCase().contains("iphone")) {
                model.setDeviceType(NetworkInfoModel.TYPE_IPHONE);
            }
            else if(name.toLowerCase().contains("ipod")) {
                model.setDeviceType(NetworkInfoModel.TYPE_IPHONE);
            }
            else if(name.toLowerCase().contains("ipad")) {
                model.setDeviceType(NetworkInfoModel.TYPE_IPAD);
            }

            // Publishing happens only when add returns false, so add's return value decides
            // whether the listener hears about this device.
            boolean alreadyInCollection = collection.add(model);
            if(alreadyInCollection == false) {
                publishProgress(model);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // A cancelled task skips onPostExecute, so the finish callback is also sent from here.
        mCallback.onFinishDeviceScan();
    }

    @Override
    protected void onPostExecute(NetworkInfoModel networkInfoModel) {
        super.onPostExecute(networkInfoModel);

        mCallback.onFinishDeviceScan();
    }
}
