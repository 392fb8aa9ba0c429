package com.zendavik.linuxcontrolcenterbase.activities;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedShellAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendSimpleCommand;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.MonitorWidgetPreferences;

public class MonitorAppWidgetProvider extends AppWidgetProvider {
    public static final String TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION";
    public static final String EXTRA_COMMAND = "EXTRA_COMMAND";
    public static final String EXTRA_DEVICEID = "EXTRA_DEVICEID";
    public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE";

    public static RemoteViews getRemoteViews(Context context, int appWidgetId) {
        String id = MonitorWidgetPreferences.getId(context, appWidgetId);
        String name = MonitorWidgetPreferences.getName(context, appWidgetId);
        int type = MonitorWidgetPreferences.getType(context, appWidgetId);

        // Here we setup the intent which points to the StackViewService which will
        // provide the views for this collection.
        Intent intent = new Intent(context, MonitorStackWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(EXTRA_DEVICEID, id);
        intent.putExtra(EXTRA_DEVICE_TYPE, type);
        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_provider_monitor_layout);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rv.setRemoteAdapter(R.id.gvWidgetMonitor, intent);
        }

        if (!DeviceManager.doesDeviceExists(context, type, id)) {
            rv.setTextViewText(R.id.empty_view, context.getString(R.string.error_device_doesnt_exist_anymore));
            name = "";
        }

        // The empty view is displayed when the collection has no items. It should be a sibling
        // of the collection view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rv.setEmptyView(R.id.gvWidgetMonitor, R.id.empty_view);
        }

        // This section makes it possible for items to have individualized behavior.
        // It does this by setting up a pending intent template. Individuals items
        // of a collection can't setup their own pending intents, instead, the
        // collection as a whole can setup a pending intent template, and the
        // individual items can set a fillInIntent to create unique behavior on an
        // item-by-item basis.
        final Intent toastIntent = new Intent(context, MonitorAppWidgetProvider.class);
        // Set the action for the intent.
        // When the user touches a particular view, it will have the effect of
        // broadcasting TOAST_ACTION.
        toastIntent.setAction(MonitorAppWidgetProvider.TOAST_ACTION);
        toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        toastIntent.setData(Uri.parse(toastIntent.toUri(Intent.URI_INTENT_SCHEME)));
        WakeAppWidgetProvider.makeIntentUnique(toastIntent);
        final PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rv.setPendingIntentTemplate(R.id.gvWidgetMonitor, toastPendingIntent);
        }


        // Settings intent for widget
        Intent settingsIntent = new Intent(context, MonitorAppWidgetConfigureActivity.class);
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WakeAppWidgetProvider.makeIntentUnique(settingsIntent);
        PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context, 1, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.btnMonitorWidgetSettings, pendingSettingsIntent);


        rv.setTextViewText(R.id.tvMonitorWidgetName, name);
        return rv;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        super.onEnabled(context);
    }


    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {

        if (intent.getAction().equals(TOAST_ACTION)) {
            // obtain id of widget which onClick belongs to
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            String cmd = intent.getStringExtra(EXTRA_COMMAND);

            String id = MonitorWidgetPreferences.getId(context, appWidgetId);
            int type = MonitorWidgetPreferences.getType(context, appWidgetId);
            if (type == DeviceManager.TYPE_LINUX) {
                DeviceManager.saveAdvancedDeviceId(context, id);
                SendAdvancedShellAsyncTask task = new SendAdvancedShellAsyncTask(context, id);
                task.execute(cmd);
            } else if (type == DeviceManager.TYPE_WINDOWS) {
                SendSimpleCommand task = new SendSimpleCommand(context, id, null);
                task.execute(cmd);
            }

        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews rv = MonitorAppWidgetProvider.getRemoteViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
