/*
 * Lets the user pick which device a wake widget targets. onCreateView starts three device fetches,
 * for wake-on-LAN, Linux and simple devices, and adds each device found to one list adapter as an
 * entry with its type, id, name, MAC and IP. Once all three fetches have reported finishing and
 * the list is still empty, a no-devices notice is shown. Tapping a row stores that entry's name
 * and MAC in the widget preferences under the widget id, redraws the widget and finishes the
 * activity with RESULT_OK. A separate button opens the add-device screen.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.activities.WakeAppWidgetProvider;
import com.zendavik.linuxcontrolcenterbase.adapter.DeviceListAdapter;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetSimpleDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetWakeDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetSimpleDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetWakeDevicesListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.WakeWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;

public class WakeWidgetConfigureFragment extends Fragment implements View.OnClickListener {

    /**
     * Counts the fetches that have reported onFinish; the empty-list check runs when the count
     * reaches 3, one for each fetch started in onCreateView.
     */
    int finishedFetches = 0;
    DeviceListAdapter adapter;

    /**
     * The widget being configured, read from the arguments; it stays 0 when there are no arguments
     * at all.
     */
    int mAppWidgetId;
    LinearLayout llNoDeviceInfo;

    public static WakeWidgetConfigureFragment newInstance(int appWidgetId) {
        WakeWidgetConfigureFragment f = new WakeWidgetConfigureFragment();

        // A freshly built fragment normally has no arguments, so a new Bundle is made. Keeping the
        // widget id in the arguments lets it survive re-creation of the fragment.
        Bundle args = f.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        f.setArguments(args);

        return f;
    }

    public WakeWidgetConfigureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_widget_device_list, container, false);

        Activity activity = getActivity();
        if (activity != null) {
            ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.select_device));

            Bundle extras = getArguments();
            if (extras != null) {
                // Falls back to INVALID_APPWIDGET_ID when the key is missing.
                mAppWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            // These callbacks use adapter and llNoDeviceInfo, which are only assigned further down
            // in this method, so they must not run before it has returned.
            new GetWakeDevicesAsync(activity, new GetWakeDevicesListener() {
                @Override
                public void onFetched(WakeDeviceModel model) {
                    // Wake-on-LAN entries carry no IP, so an empty string is passed.
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_WOL, model.getId(), model.getDisplayName(), model.getMac(), "", null));
                }

                @Override
                public void onFinish() {
                    checkIfFinishedAllFetchings();
                }
            }
            ).execute();

            new GetDevicesAsync(activity, new GetDevicesListener() {
                @Override
                public void onFetched(Device device) {
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_LINUX, device.getId(), device.getDisplayName(), device.getConnection().getMac(), device.getConnection().getIp(), null));
                }

                @Override
                public void onFinish() {
                    checkIfFinishedAllFetchings();
                }
            }
            ).execute();

            new GetSimpleDevicesAsync(activity, new GetSimpleDevicesListener() {
                @Override
                public void onFetched(SimpleDeviceModel device) {
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_WINDOWS, device.getId(), device.getDisplayName(), device.getConnection().getMac(), device.getConnection().getIp(), null));
                }

                @Override
                public void onFinish() {
                    checkIfFinishedAllFetchings();
                }
            }
            ).execute();

            llNoDeviceInfo = (LinearLayout) view.findViewById(R.id.llWidgetNoDevicesInfo);
            // Stays hidden until checkIfFinishedAllFetchings finds the list empty.
            llNoDeviceInfo.setVisibility(View.GONE);

            ListView lvDevices = (ListView) view.findViewById(R.id.lvWidgetDevices);
            adapter = new DeviceListAdapter(activity);
            lvDevices.setAdapter(adapter);
            lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The entry is read from the row's tag under R.id.ID, not looked up by
                    // position.
                    EntryModel model = (EntryModel) view.getTag(R.id.ID);

                    Context context = getActivity();
                    if (model != null && context != null) {
                        String name = model.getName();
                        String mac = model.getMac();
                        // Stores the name and MAC for this widget id, then builds the widget's
                        // views and pushes them, so the widget shows the choice right away.
                        WakeWidgetPreferences.savePref(context, mAppWidgetId, name, mac);
                        RemoteViews views = WakeAppWidgetProvider.getRemoteViews(context, mAppWidgetId);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(mAppWidgetId, views);
                    }

                    // Runs even when no entry or context was found, so the activity still finishes
                    // with RESULT_OK.
                    saveAndExit();
                }
            });

            view.findViewById(R.id.btnWidgetNewDevice).setOnClickListener(this);
        }

        return view;
    }

    private void checkIfFinishedAllFetchings() {
        finishedFetches++;
        // The list is checked only on the third finish, so the notice appears once every fetch has
        // ended with nothing found, and nothing here hides it again.
        if (finishedFetches == 3) {
            if (adapter.getCount() == 0) {
                llNoDeviceInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveAndExit() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent resultValue = new Intent();
            // The widget id goes back in the result, as the app widget host expects from a
            // configuration activity.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            activity.setResult(Activity.RESULT_OK, resultValue);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnWidgetNewDevice) {
            // Opens the remote activity directly on its add-device screen. This list is filled
            // only in onCreateView, so a device added there appears once the view is created
            // again.
            Intent i = new Intent(getActivity(), RemoteActivity.class);
            i.putExtra(RemoteActivity.EXTRA_START_SCREEN, RemoteActivity.START_SCREEN_ADD_DEVICE);
            startActivity(i);
        }
    }
}
