/*
 * Lets the user pick a device for a monitor home-screen widget. onCreateView reads the widget id
 * from the arguments and starts two background fetches that add their results to one
 * DeviceListAdapter. A no-devices notice appears only after both fetches report finishing with
 * nothing listed. Tapping a row saves that entry's name, id and type under the widget id through
 * MonitorWidgetPreferences, then tells the hosting activity, which must implement
 * CancelDialogListener, to close. A separate button opens RemoteActivity on its add-device screen.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.adapter.DeviceListAdapter;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetSimpleDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.interfaces.CancelDialogListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetSimpleDevicesListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.MonitorWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

public class MonitorWidgetConfigureFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Widget being configured. It stays INVALID_APPWIDGET_ID when the arguments carry no id, and
     * it is the key that every saved preference is stored under.
     */
    int mAppWidgetId;
    LinearLayout llNoDeviceInfo;
    DeviceListAdapter adapter;
    /**
     * Counts fetch tasks that have called onFinish. The empty-list check runs only when it reaches
     * 2, one for each task started in onCreateView.
     */
    int finishedFetches = 0;

    public MonitorWidgetConfigureFragment() {
    }

    /**
     * Builds the fragment with the widget id stored under AppWidgetManager.EXTRA_APPWIDGET_ID, the
     * same key onCreateView reads it back from.
     */
    public static MonitorWidgetConfigureFragment newInstance(int appWidgetId) {
        MonitorWidgetConfigureFragment f = new MonitorWidgetConfigureFragment();

        Bundle args = f.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_device_list, container, false);

        Activity activity = getActivity();
        if (activity != null) {

            ActionBarManager.setActionBarTitle(activity, getString(R.string.select_device));

            Bundle args = getArguments();
            if (args != null) {
                mAppWidgetId = args.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            // Reset so that a recreated view waits again for both new fetches rather than counting
            // finishes from an earlier view.
            finishedFetches = 0;
            // Devices from this task are listed with DeviceManager.TYPE_LINUX and those from the
            // second task with TYPE_WINDOWS; that type is what onItemClick later saves as the
            // connection type.
            new GetDevicesAsync(activity, new GetDevicesListener() {
                @Override
                public void onFetched(Device device) {
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_LINUX,
                            device.getId(),
                            device.getDisplayName(),
                            device.getConnection().getMac(),
                            device.getConnection().getIp(),
                            null));
                }

                @Override
                public void onFinish() {
                    checkIfFinishedAllFetchings();
                }
            }).execute();

            new GetSimpleDevicesAsync(activity, new GetSimpleDevicesListener() {
                @Override
                public void onFetched(SimpleDeviceModel device) {
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_WINDOWS,
                            device.getId(),
                            device.getDisplayName(),
                            device.getConnection().getMac(),
                            device.getConnection().getIp(),
                            null));
                }

                @Override
                public void onFinish() {
                    checkIfFinishedAllFetchings();
                }
            }).execute();


            llNoDeviceInfo = (LinearLayout) view.findViewById(R.id.llWidgetNoDevicesInfo);
            // Hidden until checkIfFinishedAllFetchings finds the list still empty after both
            // fetches.
            llNoDeviceInfo.setVisibility(View.GONE);

            adapter = new DeviceListAdapter(activity);

            ListView lvDevices = (ListView) view.findViewById(R.id.lvWidgetDevices);
            lvDevices.setAdapter(adapter);
            lvDevices.setOnItemClickListener(this);

            view.findViewById(R.id.btnWidgetNewDevice).setOnClickListener(this);
        }

        return view;
    }

    /**
     * Called from each fetch's onFinish. The first finish sets the count to 1 and does nothing;
     * the second sets it to 2 and, if the adapter holds no entries, reveals the notice. A third
     * call would give 3 and never match again.
     */
    private void checkIfFinishedAllFetchings() {
        finishedFetches++;
        if (finishedFetches == 2) {
            // cause 2 async classes could return before that
            if (adapter.getCount() == 0) {
                llNoDeviceInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnWidgetNewDevice) {
            Intent intent = new Intent(getActivity(), RemoteActivity.class);
            intent.putExtra(RemoteActivity.EXTRA_START_SCREEN, RemoteActivity.START_SCREEN_ADD_DEVICE);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row view carries its EntryModel as a tag under R.id.ID; a row without one closes
        // the activity instead of saving.
        EntryModel model = ((EntryModel) view.getTag(R.id.ID));
        if (model != null) {
            String name = model.getName();
            String deviceId = model.getId();
            int connectionType = model.getType();
            // The preference is written before the activity is notified; the cast below throws
            // ClassCastException if the host activity does not implement CancelDialogListener.
            MonitorWidgetPreferences.savePref(getActivity(), mAppWidgetId, name, deviceId, connectionType);
            ((CancelDialogListener) getActivity()).onCancelDialog();
        } else {
            getActivity().finish();
        }
    }
}
