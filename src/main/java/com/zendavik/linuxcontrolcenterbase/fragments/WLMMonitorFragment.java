/*
 * Shows system information from the current device, refreshed every five seconds while the screen
 * is resumed. onCreate loads the saved item order into infoPositions and builds a
 * WLMMonitorManager for the device, whose updates go to onFetchedItems. A Handler reposts one
 * Runnable that asks the manager for the items in infoPositions; onResume starts it and onPause
 * stops it and pauses the manager. Reordered items are saved back to the device's monitor
 * settings.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zendavik.linuxcontrolcenterbase.interfaces.SystemInfoUpdateListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.WLMMonitorManager;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;

import java.util.ArrayList;

public class WLMMonitorFragment extends MonitorFragment {

    /**
     * Created in onCreate, so onResume and onPause rely on onCreate having run.
     */
    WLMMonitorManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(activity);
        // The saved order decides which items are fetched and in what order.
        infoPositions = model.getMonitor().getOrder();

        manager = new WLMMonitorManager(getActivity(), model.getId(), new SystemInfoUpdateListener() {
            @Override
            public void onUpdate(ArrayList<SystemInfoItem> items) {
                onFetchedItems(items);
            }
        });
    }

    @Override
    public void savePositionInfo(ArrayList<Integer> order) {
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        model.getMonitor().setOrder(order);
        DeviceManager.saveSimpleDevice(getActivity(), model);
    }

    @Override
    public void onItemClicked(View v) {

    }

    Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                manager.fetchInfo(infoPositions);
                // Reposts itself every 5000 ms; once the fragment has no activity it stops
                // rescheduling.
                handler.postDelayed(this, 5000);
            }
        }
    };

    public void onResume() {
        super.onResume();
        // Posted at once, so the first fetch does not wait five seconds.
        handler.post(runnable);
    }

    public void onPause() {
        super.onPause();
        // Removing the pending callback stops the loop; without it polling would go on after the
        // screen leaves.
        handler.removeCallbacks(runnable);
        manager.pause();
    }
}
