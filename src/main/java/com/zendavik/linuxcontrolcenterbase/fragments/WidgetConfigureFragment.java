/*
 * Lets the user pick which saved device a home-screen widget controls. Two background fetches run
 * in parallel, one per device kind, and each fetched device becomes an EntryModel in the shared
 * list adapter, tagged with its DeviceManager type. Both fetches report completion through
 * checkIfFinishedAllFetchings, which counts them and shows the empty-state panel only after both
 * are done and the list is still empty. Tapping a row stores the chosen device under the widget id
 * in RemoteWidgetPreferences and then opens the shortcut chooser dialog for that widget. The add
 * button launches RemoteActivity on its add-device screen.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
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
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WidgetShortcutChooserDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetSimpleDevicesListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.RemoteWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.utils.AsyncTaskUtils;

public class WidgetConfigureFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled by both fetch callbacks; its entry count decides whether the empty-state panel
     * appears.
     */
    DeviceListAdapter adapter;
    /**
     * Widget id read from the arguments; it keys the saved preference and is passed to the
     * shortcut chooser. It stays 0 when no arguments are present.
     */
    int mAppWidgetId;
    LinearLayout llNoDeviceInfo;

    /**
     * Counts finished fetches. Two fetches are started per view creation, so the value 2 means
     * both have reported.
     */
    int finishedFetches = 0;

    /**
     * Reuses any existing arguments bundle and stores the widget id under "appWidgetId", the key
     * onCreateView reads back.
     */
    public static WidgetConfigureFragment newInstance(int appWidgetId) {
        final WidgetConfigureFragment f = new WidgetConfigureFragment();
        Bundle arguments = f.getArguments();
        if(arguments == null){
            arguments = new Bundle();
        }
        arguments.putInt("appWidgetId", appWidgetId);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_device_list, container, false);
        // All setup runs only while attached to an activity; otherwise the bare inflated layout is
        // returned with no adapter, listeners or fetches.
        Activity activity = getActivity();
        if (activity != null) {
            ActionBarManager.setActionBarTitle(activity, getString(R.string.select_device));

            Bundle arguments = getArguments();
            if (arguments != null) {
                mAppWidgetId = arguments.getInt("appWidgetId", 0);
            }

            // Both tasks run in parallel, so their onFetched and onFinish callbacks can
            // interleave, and entries of the two kinds appear in arrival order.
            AsyncTaskUtils.startParallelTask(new GetDevicesAsync(activity, new GetDevicesListener() {
                @Override
                public void onFetched(Device device) {
                    // Linux-type entry built from the device id, display name, and the MAC and IP
                    // of its connection; the last field is left null.
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_LINUX, device.getId(), device.getDisplayName(), device.getConnection().getMac(), device.getConnection().getIp(), null));
                }

                @Override
                public void onFinish() {
                    checkIfFinishedAllFetchings();
                }
            }));

            AsyncTaskUtils.startParallelTask(new GetSimpleDevicesAsync(activity, new GetSimpleDevicesListener() {
                @Override
                public void onFetched(SimpleDeviceModel device) {
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_WINDOWS, device.getId(), device.getDisplayName(), device.getConnection().getMac(), device.getConnection().getIp(), null));
                }

                @Override
                public void onFinish() {
                    checkIfFinishedAllFetchings();
                }
            }));


            // INFO Visible when no devices added yet
            llNoDeviceInfo = (LinearLayout) view.findViewById(R.id.llWidgetNoDevicesInfo);
            // Hidden until both fetches have finished with nothing listed.
            llNoDeviceInfo.setVisibility(View.GONE);

            // DEVICES
            adapter = new DeviceListAdapter(activity);
            ListView lvDevices = (ListView) view.findViewById(R.id.lvWidgetDevices);
            lvDevices.setAdapter(adapter);
            lvDevices.setOnItemClickListener(this);

            view.findViewById(R.id.btnWidgetNewDevice).setOnClickListener(this);
        }
        return view;
    }

    /**
     * The chosen device's name, id and type are saved for this widget before the chooser dialog
     * opens, and the same widget id is handed to the dialog.
     */
    private void startShortcutChooser(EntryModel entryModel) {
        String title = entryModel.getName();
        String id = entryModel.getId();
        int type = entryModel.getType();

        RemoteWidgetPreferences.savePref(getActivity(), mAppWidgetId, title, id, type);

        WidgetShortcutChooserDialogFragment fragment = WidgetShortcutChooserDialogFragment.newInstance(mAppWidgetId, true);
        fragment.show(getChildFragmentManager(), fragment.getClass().getCanonicalName());
    }

    /**
     * Called once from each fetch's onFinish. Example: the first fetch ends (count 1, nothing
     * shown), then the second ends (count 2); if the adapter then holds 0 entries the no-device
     * panel becomes visible. The counter is never reset, so the check acts only at the second
     * completion.
     */
    private void checkIfFinishedAllFetchings() {
        finishedFetches++;
        if (finishedFetches == 2) {
            if (adapter.getCount() == 0) {
                llNoDeviceInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens RemoteActivity directly on its add-device screen; this activity is not finished.
        if (v.getId() == R.id.btnWidgetNewDevice) {
            Intent intent = new Intent(getActivity(), RemoteActivity.class);
            intent.putExtra(RemoteActivity.EXTRA_START_SCREEN, RemoteActivity.START_SCREEN_ADD_DEVICE);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's EntryModel is read from the view tag under R.id.ID. A row without one finishes
        // the hosting activity instead of configuring the widget.
        EntryModel entryModel = (EntryModel) view.getTag(R.id.ID);
        if (entryModel != null) {
            startShortcutChooser(entryModel);
        } else {
            getActivity().finish();
        }
    }
}
