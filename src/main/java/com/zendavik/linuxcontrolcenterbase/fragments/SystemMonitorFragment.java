/*
 * Fills a reorderable grid of status tiles: device model, battery, CPU, memory, Bluetooth, network
 * addresses, Wi-Fi and the count of LAN devices. Values come from async task callbacks, a battery
 * broadcast receiver and direct reads in addInstantInfo. All of them go through updateInfo, which
 * updates or adds the tile of that type, orders the tiles by infoPositions and passes them to
 * onFetchedItems. onResume posts a runnable that refreshes memory, CPU, Wi-Fi and instant info
 * every 2 seconds, starts the one-shot network info and device scan, and registers the receiver.
 * onPause removes the runnable and unregisters the receiver, so the two methods must stay paired.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetDeviceCpuUsageAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetDeviceMemoryUsageAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetNetworkInformationAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetWifiInfoAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.ScanNetworkForDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.collections.LanDeviceCollection;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.BatteryDetailDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.LanDevicePickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetCpuUsageListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetMemoryUsageListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetNetoworkInformationListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetWifiSignalStrengthListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.NetworkScanListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.MonitorSettings;
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;
import com.zendavik.linuxcontrolcenterbase.utils.AsyncTaskUtils;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;

public class SystemMonitorFragment extends MonitorFragment implements
        GetCpuUsageListener,
        GetNetoworkInformationListener,
        NetworkScanListener,
        GetMemoryUsageListener,
        GetWifiSignalStrengthListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackerManager.trackScreen(getActivity(), "screen-network-info");
        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.monitor));

        // Loads the saved tile order; when none is stored, the eight types are added in default
        // order and written back for later creations.
        infoPositions = AppManager.getSystemMonitorItemPositions(getActivity());
        if (infoPositions.size() == 0) {
            // default order: device, battery, cpu, memory, bluetooth, network, wifi, devices in network
            infoPositions.add(MonitorSettings.TYPE_INFO);
            infoPositions.add(MonitorSettings.TYPE_BATTERY);
            infoPositions.add(MonitorSettings.TYPE_CPU);
            infoPositions.add(MonitorSettings.TYPE_RAM);
            infoPositions.add(MonitorSettings.TYPE_BLUETOOTH);
            infoPositions.add(MonitorSettings.TYPE_NETWORK);
            infoPositions.add(MonitorSettings.TYPE_WIFI);
            infoPositions.add(MonitorSettings.TYPE_DEVICES);
            AppManager.setSystemMonitorItemPositions(getActivity(), infoPositions);
        }
    }

    @Override
    public void savePositionInfo(ArrayList<Integer> information) {
        // Writes the fragment's infoPositions list to storage.
        AppManager.setSystemMonitorItemPositions(getActivity(), infoPositions);
    }

    @Override
    public void onItemClicked(View v) {
        // Only the devices and battery tiles open a detail dialog; clicks on other tile types do
        // nothing.
        SystemInfoItem info = (SystemInfoItem) v.getTag(R.id.ID);
        int type = info.getType();

        if (type == MonitorSettings.TYPE_DEVICES) {
            LanDevicePickerDialogFragment devicePickerDialog = LanDevicePickerDialogFragment.newInstance();
            devicePickerDialog.show(getChildFragmentManager(), LanDevicePickerDialogFragment.class.getSimpleName());
        } else if (type == MonitorSettings.TYPE_BATTERY) {
            BatteryDetailDialogFragment batteryDetailDialog = BatteryDetailDialogFragment.newInstance();
            batteryDetailDialog.show(getChildFragmentManager(), BatteryDetailDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the runnable stops the 2-second refresh loop, and the receiver registered in
        // onResume is unregistered here.
        myHandler.removeCallbacks(runnable);

        getActivity().unregisterReceiver(batteryInfoReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // post runs the first refresh right away; the runnable then reschedules itself.
        myHandler.post(runnable);

        startAsyncTasks();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state soon after it is registered.
        getActivity().registerReceiver(this.batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void addInstantInfo() {
        String deviceName = Build.MODEL;
        String deviceManufacturer = Build.MANUFACTURER;
        String androidVersion = Build.VERSION.RELEASE;

        updateInfo(MonitorSettings.TYPE_INFO, deviceManufacturer + " " + deviceName + "\n" + getString(R.string.android) + " " + androidVersion);

        // Bluetooth
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter no Bluetooth tile is added at all.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                updateInfo(MonitorSettings.TYPE_BLUETOOTH, getString(R.string.name) + " " + bluetoothAdapter.getName() + "\n" + getString(R.string.mac) + " " + bluetoothAdapter.getAddress());
            } else {
                updateInfo(MonitorSettings.TYPE_BLUETOOTH, getString(R.string.off));
            }
        }

        // Devices in network
        LanDeviceCollection lanDeviceCollection = LanDeviceCollection.getInstance();
        // Each refresh resets the count to the size of the shared LanDeviceCollection, and
        // onFetchedNewDevice increments it as the scan reports devices; the tile appears only once
        // the count is above zero.
        networkDeviceCount = lanDeviceCollection.getEntries().size();

        if (networkDeviceCount > 0) {
            updateInfo(MonitorSettings.TYPE_DEVICES, String.valueOf(networkDeviceCount));
        }
    }

    private void startAsyncTasks() {
        // These two tasks run once per onResume, unlike the periodic ones in the runnable.
        GetNetworkInformationAsync getNetworkInformationAsync = new GetNetworkInformationAsync(getActivity(), this);
        asyncTasks.add(getNetworkInformationAsync);
        getNetworkInformationAsync.execute();

        ScanNetworkForDevicesAsync scanNetworkForDevicesAsync = new ScanNetworkForDevicesAsync(getActivity(), this);
        asyncTasks.add(scanNetworkForDevicesAsync);
        scanNetworkForDevicesAsync.execute();
    }

    @Override
    public void onFetchedNewDevice(NetworkInfoModel device) {
        // The count grows even while detached, but the tile is only updated while the fragment is
        // added.
        networkDeviceCount++;
        if (isAdded())
            updateInfo(MonitorSettings.TYPE_DEVICES, String.valueOf(networkDeviceCount));
    }

    @Override
    public void onFinishDeviceScan() {

    }

    /**
     * Tiles received so far, at most one per type, in arrival order; updateInfo builds the shown
     * order from it.
     */
    ArrayList<SystemInfoItem> infos = new ArrayList<>();

    private void updateInfo(int type, String text) {
        // Updates that arrive during edit mode are dropped, not queued.
        if (!gv.isEditMode()) {
            boolean added = false;
            // Each type has at most one tile: an existing one gets the new text, otherwise a tile
            // is appended.
            for (SystemInfoItem item : infos) {
                if (item.getType() == type) {
                    item.setText(text);
                    added = true;
                    break;
                }
            }

            if (!added) infos.add(new SystemInfoItem(type, text));

            ArrayList<SystemInfoItem> newInfos = new ArrayList<>();
            // Rebuilds the list in infoPositions order, leaving out types not in it. Example:
            // positions [BATTERY, CPU] with tiles CPU and INFO give [CPU].
            for (int value : infoPositions) {
                for (SystemInfoItem item : infos) {
                    if (item.getType() == value) {
                        newInfos.add(item);
                    }
                }
            }

            onFetchedItems(newInfos);
        }
    }

    @Override
    public void onFetchedCpuUsage(int used) {
        if (isAdded())
            updateInfo(MonitorSettings.TYPE_CPU, used + "%");
    }

    int networkDeviceCount = 0;
    /**
     * Drives the periodic refresh loop in runnable.
     */
    Handler myHandler = new Handler();


    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();

            // The battery tile is only set when a battery is reported present.
            boolean isBatteryPresent = b.getBoolean(BatteryManager.EXTRA_PRESENT);
            if (isBatteryPresent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                // Level over scale gives the percentage, e.g. level 45 and scale 50 give 90; the
                // int cast truncates 89.9 to 89.
                float chargeLevel = ((float) level / scale) * 100;

                updateInfo(MonitorSettings.TYPE_BATTERY, ((int) chargeLevel) + "%");
            }
        }

    };

    @Override
    public void onFetchedMemoryUsage(long currentFree, long totalMem) {
        if (isAdded())
            updateInfo(MonitorSettings.TYPE_RAM, Utils.humanReadableByteCountByByte(currentFree, true, 1)
                    + "/ " + Utils.humanReadableByteCountByByte(totalMem, true, 1));
    }

    @Override
    public void onFetchedWifiInfo(int signalStrength, String ssid) {
        if (isAdded())
            updateInfo(MonitorSettings.TYPE_WIFI, signalStrength + "%\n" + ssid);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            // Once there is no activity, the runnable neither fetches nor reschedules, which ends
            // the loop.
            if (activity != null) {
                // MEMORY
                GetDeviceMemoryUsageAsync getDeviceMemoryUsageAsync = new GetDeviceMemoryUsageAsync(activity, SystemMonitorFragment.this);
                asyncTasks.add(getDeviceMemoryUsageAsync);
                // The periodic tasks start through AsyncTaskUtils.startParallelTask, while
                // startAsyncTasks uses plain execute.
                AsyncTaskUtils.startParallelTask(getDeviceMemoryUsageAsync);

                GetDeviceCpuUsageAsync getDeviceCpuUsageAsync = new GetDeviceCpuUsageAsync(activity, SystemMonitorFragment.this);
                asyncTasks.add(getDeviceCpuUsageAsync);
                AsyncTaskUtils.startParallelTask(getDeviceCpuUsageAsync);

                // Wi-Fi info is fetched only while connected over Wi-Fi; otherwise the tile keeps
                // its last text or never appears.
                if (Utils.isConnectedWifi(activity)) {
                    GetWifiInfoAsync getWifiInfoAsync = new GetWifiInfoAsync(activity, SystemMonitorFragment.this);
                    asyncTasks.add(getWifiInfoAsync);
                    AsyncTaskUtils.startParallelTask(getWifiInfoAsync);
                }

                addInstantInfo();
                // run again after the delay
                myHandler.postDelayed(this, 2000);
            }
        }
    };

    @Override
    public void onFetchedNetworkInfo(String internalIP, String externalIP, String macAdress) {
        if (isAdded())
            updateInfo(MonitorSettings.TYPE_NETWORK, getString(R.string.external_ip) + "\n" + externalIP + "\n" + getString(R.string.internal_ip) + "\n" + internalIP + "\n" + getString(R.string.mac) + "\n" + macAdress);
    }
}//end of class
