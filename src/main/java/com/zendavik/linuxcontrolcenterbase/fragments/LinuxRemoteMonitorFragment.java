/*
 * Shows system info for the current Linux device, refreshing it on a timer while the fragment is
 * resumed. onCreate builds a LinuxMonitorManager whose listener hands each fetched list to
 * onFetchedItems, and the device's stored order decides which items are requested. The runnable
 * re-posts itself on the handler; onResume starts that loop, and onPause removes it and pauses the
 * manager.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.SystemInfoUpdateListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.LinuxMonitorManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;

import java.util.ArrayList;

public class LinuxRemoteMonitorFragment extends MonitorFragment {

    /**
     * Stays null when onCreate found no current device; onResume and onPause check for that.
     */
    LinuxMonitorManager manager;
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        Device device = DeviceManager.getCurrentAdvancedDevice(activity);

        if (device == null) {
            Toast.makeText(activity, R.string.error_default, Toast.LENGTH_SHORT).show();

            FragmentManagerPro.startDevicelistFragment(activity);
        } else {
            // infoPositions comes from the device's saved monitor order and is passed to every
            // fetch.
            infoPositions = device.getMonitor().getOrder();

            manager = new LinuxMonitorManager(getActivity(), device.getId(), new SystemInfoUpdateListener() {
                @Override
                public void onUpdate(ArrayList<SystemInfoItem> list) {
                    onFetchedItems(list);
                }
            });
        }
    }


    @Override
    public void savePositionInfo(ArrayList<Integer> order) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // Saving the order on the device lets the next onCreate read it back into infoPositions.
        device.getMonitor().setOrder(order);
        DeviceManager.saveDevice(getActivity(), device);
    }

    @Override
    public void onItemClicked(View v) {

    }


    // fetches the system info every 5 seconds while the fragment is resumed
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            manager.fetchInfo(infoPositions);
            // Re-posting itself keeps the loop going until onPause removes the callback.
            handler.postDelayed(this, 5000L);
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // post runs the first fetch immediately instead of after 5 seconds. Without a device
        // there is no manager and nothing to fetch.
        if (manager != null) {
            handler.post(runnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The runnable is removed before the manager is paused, so no new fetch is scheduled after
        // this point.
        handler.removeCallbacks(runnable);
        if (manager != null) {
            manager.pause();
        }
    }
}
