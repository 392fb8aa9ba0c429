/*
 * Feeds a home-screen monitor widget's collection view, one row per system-info item showing a
 * type label and a text value. onCreate reads the widget's stored device id and type, builds a
 * LinuxMonitorManager or a WLMMonitorManager with a listener, and posts a runnable that asks that
 * manager to fetch info in the device's configured order, then reposts itself every UPDATE_TIME
 * ms. Each listener callback swaps in the new item list and notifies AppWidgetManager for every
 * widget of MonitorAppWidgetProvider, so the host re-reads getCount and getViewAt. onDestroy stops
 * the loop and unregisters the screen receiver that the constructor registered.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.SystemInfoUpdateListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.LinuxMonitorManager;
import com.zendavik.linuxcontrolcenterbase.manager.MonitorWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.manager.WLMMonitorManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;

import java.util.ArrayList;
import java.util.List;

class MonitorStackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Delay in milliseconds between fetches, passed to postDelayed: 20000 ms is one fetch every 20
     * seconds.
     */
    public static final int UPDATE_TIME = 20000;

    private Context mContext;
    private int mAppWidgetId;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the factory, so the
     * runnable and its fetch calls run there.
     */
    Handler handler = new Handler();
    /**
     * Starts empty, so getCount returns 0 and the widget shows no rows until the first manager
     * callback; updateEntries replaces the list rather than mutating it.
     */
    private List<SystemInfoItem> mWidgetItems = new ArrayList<>();
    LinuxMonitorManager linuxManager;
    WLMMonitorManager wlmManager;

    /**
     * Device's configured order of monitor entries, handed to fetchInfo on every tick; stays null
     * unless an init method found the device.
     */
    ArrayList<Integer> infoPositions;
    private BroadcastReceiver mReceiver;

    public MonitorStackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id, and that value
        // is then used for the preference lookups in onCreate.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        // Registered on the passed context and paired with the unregisterReceiver call in
        // onDestroy.
        context.registerReceiver(mReceiver, filter);
    }

    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onCreate() {
        // In onCreate() you setup any connections / cursors to your data source. Heavy lifting,
        // for example downloading or creating content etc, should be deferred to onDataSetChanged()
        // or getViewAt(). Taking more than 20 seconds in this call will result in an ANR.
        String id = MonitorWidgetPreferences.getId(mContext, mAppWidgetId);
        int type = MonitorWidgetPreferences.getType(mContext, mAppWidgetId);

        // Any other stored type leaves both managers null, so the runnable is never posted and the
        // widget stays empty.
        if (type == DeviceManager.TYPE_LINUX) {
            initAdvancedShortcuts(mContext, id);
        } else if (type == DeviceManager.TYPE_WINDOWS) {
            initSimpleShortcuts(mContext, id);
        }
    }

    private void initAdvancedShortcuts(Context context, String id) {
        Device device = DeviceManager.getAdvancedDeviceById(context, id);
        // With no stored device for this id nothing is posted and the list stays empty.
        if (device != null) {
            linuxManager = new LinuxMonitorManager(context, id, new SystemInfoUpdateListener() {
                @Override
                public void onUpdate(ArrayList<SystemInfoItem> systemInfos) {
                    updateEntries(systemInfos);
                }
            });
            infoPositions = device.getMonitor().getOrder();
            // Runs the first fetch right away on the handler's thread; the runnable then schedules
            // every later one itself.
            handler.post(runnable);
        }
    }

    private void initSimpleShortcuts(Context context, String id) {
        SimpleDeviceModel device = DeviceManager.getSimpleDeviceById(context, id);

        if (device != null) {
            wlmManager = new WLMMonitorManager(context, device.getId(), new SystemInfoUpdateListener() {
                @Override
                public void onUpdate(ArrayList<SystemInfoItem> systemInfos) {
                    updateEntries(systemInfos);
                }
            });
            infoPositions = device.getMonitor().getOrder();
            handler.post(runnable);
        }
    }

    /**
     * Both managers are checked, but onCreate sets at most one of them. Reposting itself with
     * postDelayed keeps a fetch every UPDATE_TIME ms (at 0 s, 20 s, 40 s, and so on) until
     * onDestroy removes the callback.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (linuxManager != null) {
                linuxManager.fetchInfo(infoPositions);
            }
            if (wlmManager != null) {
                wlmManager.fetchInfo(infoPositions);
            }

            handler.postDelayed(this, UPDATE_TIME);
        }
    };

    private void updateEntries(ArrayList<SystemInfoItem> items) {
        // Copies the items, so later changes to the list the manager passed do not alter what
        // getCount and getViewAt read.
        mWidgetItems = new ArrayList<>(items);

        onDataSetChanged();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);

        ComponentName thisAppWidget = new ComponentName(mContext.getPackageName(),
                MonitorAppWidgetProvider.class.getName());
        // Collects the ids of all widgets from this provider, so every placed instance is told to
        // refresh, not just mAppWidgetId.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

        // Makes the widget host call onDataSetChanged and then re-query getCount and getViewAt for
        // the gvWidgetMonitor collection.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.gvWidgetMonitor);
    }

    @Override
    public void onDestroy() {
        mWidgetItems.clear();
        // Removing the pending runnable stops the fetch loop; without it the handler would keep
        // calling fetchInfo after the factory is gone.
        handler.removeCallbacks(runnable);
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public int getCount() {
        return mWidgetItems.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RemoteViews getViewAt(int position) {

        // position will always range from 0 to getCount() - 1.

        SystemInfoItem info = mWidgetItems.get(position);

        // The label resource is resolved through LinuxMonitorManager for every item, including
        // items delivered by WLMMonitorManager.
        int typeStringId = LinuxMonitorManager.getStringResourceByType(info.getType());

        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_provider_monitor_item);
        rv.setTextViewText(R.id.tvMonitorWidgetType, mContext.getString(typeStringId));
        rv.setTextViewText(R.id.tvMonitorWidgetValue, info.getText());

        // Return the RemoteViews object.
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row is built from the same appwidget_provider_monitor_item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position; hasStableIds is true because the list is only ever replaced
        // whole, so id i always names index i of the current list.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // This is triggered when you call AppWidgetManager notifyAppWidgetViewDataChanged
        // on the collection view corresponding to this factory. You can do heaving lifting in
        // here, synchronously. For example, if you need to process an image, fetch something
        // from the network, etc., it is ok to do it here, synchronously. The widget will remain
        // in its current state while work is being done here, so you don't need to worry about
        // locking up the widget.
    }
}
