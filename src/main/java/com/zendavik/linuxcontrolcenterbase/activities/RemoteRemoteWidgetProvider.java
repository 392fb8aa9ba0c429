/*
 * Widget provider that shows a grid of command shortcuts for the one device stored for each
 * widget. getRemoteViews binds the grid to StackWidgetService through an intent that carries the
 * widget id, device id and device type. It also attaches a broadcast template for cell clicks and
 * a settings button that opens the configure activity. A cell click comes back to onReceive as
 * TOAST_ACTION, with EXTRA_COMMAND filled in by the cell. The command is run only if
 * isWidgetCommand matches it to an allowed shortcut, and it is then sent by an async task chosen
 * by device type. onUpdate and the configure activity both rebuild views through getRemoteViews.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedShellAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendSimpleCommand;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.RemoteWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

import java.util.Set;

public class RemoteRemoteWidgetProvider extends AppWidgetProvider
{
	/**
	 * Keys for extras. EXTRA_COMMAND is filled in per cell by StackRemoteViewsFactory, and the
	 * other two go to the adapter service.
	 */
	public static final String EXTRA_DEVICEID = "EXTRA_DEVICEID";
	public static final String EXTRA_COMMAND = "EXTRA_COMMAND";
	public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE";

	/**
	 * Action of the click broadcast; onReceive handles only intents with this action and passes
	 * all others to the base class.
	 */
	public static final String TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION";

	/**
	 * Reads the device id, name and type stored for the widget and builds the complete view tree;
	 * it is safe to call repeatedly for the same id.
	 */
	public static RemoteViews getRemoteViews(Context context, int appWidgetId)
	{
		String deviceId = RemoteWidgetPreferences.getId(context, appWidgetId);
		String deviceName = RemoteWidgetPreferences.getName(context, appWidgetId);
		int deviceType = RemoteWidgetPreferences.getType(context, appWidgetId);

		// Intent for the service that provides the views of the collection
		Intent intent = new Intent(context, StackWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(EXTRA_DEVICEID, deviceId);
		intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);

		// When intents are compared, the extras are ignored, so we need to embed the extras
		// into the data so that the extras will not be ignored.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_remote_layout);
		// API 14 and later use the two-argument setRemoteAdapter; older levels need the widget id
		// passed as well.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			rv.setRemoteAdapter(R.id.gvWidgetRemote, intent);
		}
		else
		{
			// Older variant of setRemoteAdapter, used below API level 14
			rv.setRemoteAdapter(appWidgetId, R.id.gvWidgetRemote, intent);
		}

		// For a deleted device, the factory produces no items, so the empty view shows this error
		// text and the title is blanked.
		if (!DeviceManager.doesDeviceExists(context, deviceType, deviceId))
		{
			rv.setTextViewText(R.id.empty_view, context.getString(R.string.error_device_doesnt_exist_anymore));
			deviceName = "";
		}
		// The empty view is displayed by the widget when the data is empty.
		rv.setEmptyView(R.id.gvWidgetRemote, R.id.empty_view);

		// Broadcast back to this provider when a shortcut of the collection is clicked.
		Intent toastIntent = new Intent(context, RemoteRemoteWidgetProvider.class);
		toastIntent.setAction(TOAST_ACTION);
		toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		WakeAppWidgetProvider.makeIntentUnique(intent);

		// Using the widget id as the request code gives each widget its own broadcast
		// PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras on every rebuild.
		PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Each cell's fill-in intent merges EXTRA_COMMAND into this template, so one PendingIntent
		// serves the whole grid.
		rv.setPendingIntentTemplate(R.id.gvWidgetRemote, toastPendingIntent);

		Intent configIntent = new Intent(context, RemoteAppWidgetConfigureActivity.class);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 1 is shared by every widget, so the random data URI is what keeps each
		// widget's settings PendingIntent, and its widget id, separate.
		WakeAppWidgetProvider.makeIntentUnique(configIntent);

		PendingIntent optionPendingIntent = PendingIntent.getActivity(context, 1, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.btnRemoteWidgetSettings, optionPendingIntent);
		rv.setTextViewText(R.id.tvRemoteWidgetName, deviceName);

		return rv;
	}

	@Override
	public void onDeleted(Context context, int[] remoteWidgetIds)
	{
		super.onDeleted(context, remoteWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}

	@Override
	public void onReceive(@NonNull Context context, @NonNull Intent intent)
	{
		// Only shortcut clicks are handled here; standard widget broadcasts reach onUpdate and the
		// other callbacks through super.onReceive.
		if (intent.getAction().equals(TOAST_ACTION))
		{
			// A missing id reads as 0, and the preference lookups below then use widget 0.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			String cmd = intent.getStringExtra(EXTRA_COMMAND);

			String deviceId = RemoteWidgetPreferences.getId(context, appWidgetId);
			int deviceType = RemoteWidgetPreferences.getType(context, appWidgetId);

			// The command is checked against the stored device's shortcuts before sending, so a
			// broadcast only runs a code that this widget can show.
			if (isWidgetCommand(context, appWidgetId, deviceId, deviceType, cmd))
			{
				// Linux devices use the advanced shell task and Windows devices use the simple
				// command task; any other type sends nothing.
				if (deviceType == DeviceManager.TYPE_LINUX)
					new SendAdvancedShellAsyncTask(context, deviceId).execute(cmd);
				else if (deviceType == DeviceManager.TYPE_WINDOWS)
					new SendSimpleCommand(context, deviceId, null).execute(cmd);
			}
		}

		super.onReceive(context, intent);
	}

	/**
	 * True only when cmd equals a shortcut's code on the stored device and the shortcut
	 * is allowed. An empty allowed set means all are allowed, as in StackRemoteViewsFactory. Null
	 * cmd or a missing device gives false.
	 */
	private static boolean isWidgetCommand(Context context, int appWidgetId, String deviceId, int deviceType, String cmd)
	{
		// Example: with allowed ids {"a"}, shortcut a having code "ls" and shortcut b having code
		// "pwd", cmd "pwd" gives false, because b is filtered out; with an empty set it gives
		// true.
		if (cmd == null) return false;
		Set<String> ids = RemoteWidgetPreferences.getShortcutIds(context, appWidgetId);
		if (deviceType == DeviceManager.TYPE_LINUX)
		{
			Device device = DeviceManager.getAdvancedDeviceById(context, deviceId);
			if (device == null) return false;
			for (CommandButtonModel shortcut : device.getShortcuts())
				if ((ids.size() == 0 || ids.contains(shortcut.getId())) && cmd.equals(shortcut.getCode())) return true;
		}
		else if (deviceType == DeviceManager.TYPE_WINDOWS)
		{
			SimpleDeviceModel device = DeviceManager.getSimpleDeviceById(context, deviceId);
			if (device == null) return false;
			for (CommandButtonModel shortcut : device.getShortcutsNew())
				if ((ids.size() == 0 || ids.contains(shortcut.getId())) && cmd.equals(shortcut.getCode())) return true;
		}
		// Reached when no shortcut matched, or when the type is neither Linux nor Windows.
		return false;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] remoteWidgetIds)
	{
		for (int appWidgetId : remoteWidgetIds)
		{
			RemoteViews rv = getRemoteViews(context, appWidgetId);

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		// Each id in the array is redrawn independently; an id whose device is gone still gets
		// views showing the error text.
		super.onUpdate(context, appWidgetManager, remoteWidgetIds);
	}
}
