package com.zendavik.linuxcontrolcenterbase.activities;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.RemoteWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Supplies the button cells of a remote widget's grid. Items are read once in onCreate from the
 * widget's stored device and shortcut selection.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
	private List<WidgetItem> mWidgetItems = new ArrayList<>();
	private Context mContext;
	private int mAppWidgetId;

	public StackRemoteViewsFactory(Context context, Intent intent)
	{
		mContext = context;
		// The id comes from the service intent built in RemoteRemoteWidgetProvider.getRemoteViews.
		// A missing extra yields INVALID_APPWIDGET_ID.
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate()
	{
		String deviceId = RemoteWidgetPreferences.getId(mContext, mAppWidgetId);
		int deviceType = RemoteWidgetPreferences.getType(mContext, mAppWidgetId);
		Set<String> shortcutIds = RemoteWidgetPreferences.getShortcutIds(mContext, mAppWidgetId);

		// Only types 0 and 12 produce items. Any other type leaves the list empty, so the widget
		// shows its empty view.
		if (deviceType == DeviceManager.TYPE_LINUX) initAdvancedShortcuts(mContext, deviceId, shortcutIds);
		else if (deviceType == DeviceManager.TYPE_WINDOWS)
			initSimpleShortcuts(mContext, deviceId, shortcutIds);
	}

	private void initAdvancedShortcuts(Context context, String deviceId, Set<String> allowedShortcutsIds)
	{
		Device device = DeviceManager.getAdvancedDeviceById(context, deviceId);
		if (device != null)
		{
			for (CommandButtonModel shortcut : device.getShortcuts())
			{
				// An empty allowed set means no selection is stored, so every shortcut is shown.
				// -1 marks that the image is a Base64 string, not a resource.
				if (allowedShortcutsIds.size() == 0 || allowedShortcutsIds.contains(shortcut.getId())) mWidgetItems.add(new WidgetItem(shortcut.getCode(), shortcut.getImg(), -1));
			}
		}
	}

	private void initSimpleShortcuts(Context context, String deviceId, Set<String> allowedShortcutsIds)
	{
		SimpleDeviceModel device = DeviceManager.getSimpleDeviceById(context, deviceId);
		if (device != null)
		{
			// Simple devices keep their shortcuts in the new list, with a Base64 image.
			for (CommandButtonModel shortcut : device.getShortcutsNew())
			{
				if (allowedShortcutsIds.size() == 0 || allowedShortcutsIds.contains(shortcut.getId()))
					mWidgetItems.add(new WidgetItem(shortcut.getCode(), shortcut.getImg(), -1));
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// In onDestroy() you should tear down anything that was set up for your data source,
		// such as cursors, connections, etc.
		mWidgetItems.clear();
	}

	@Override
	public int getCount()
	{
		return mWidgetItems.size();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RemoteViews getViewAt(int position)
	{
		// position will always range from 0 to getCount() - 1.
		WidgetItem item = mWidgetItems.get(position);

		// Construct a remote views item based on the app widget item XML file,
		// and set the image of the shortcut.
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_provider_remote_item);

		// -1 means no drawable resource, so the Base64 string is decoded instead.
		if (item.getImgRes() != -1)
			rv.setImageViewResource(R.id.btnWidgetCommand, item.getImgRes());
		else
			rv.setImageViewBitmap(R.id.btnWidgetCommand, Utils.getBitmapByBase64String(item.getImage()));
		// Next, we set a fill-intent which will be used to fill-in the pending intent template
		// which is set on the collection view in RemoteRemoteWidgetProvider.
		Bundle extras = new Bundle();
		// Only the command is filled in. The provider's template supplies the action and widget
		// id, and onReceive checks the command against the shortcuts.
		extras.putString(RemoteRemoteWidgetProvider.EXTRA_COMMAND, item.getCommand());
		Intent fillInIntent = new Intent();
		fillInIntent.putExtras(extras);
		rv.setOnClickFillInIntent(R.id.btnWidgetCommand, fillInIntent);


		// Return the remote views object.
		return rv;
	}

	@Override
	public RemoteViews getLoadingView()
	{
		// You can create a custom loading view (for instance when getViewAt() is slow.) If you
		// return null here, you will get the default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions. The list only changes in onCreate and onDestroy, so positions stay
		// fixed while the grid is shown.
		return position;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	/**
	 * Nothing reloads here, so notifyAppWidgetViewDataChanged does not pick up changed shortcuts.
	 * Items come only from onCreate.
	 */
	@Override
	public void onDataSetChanged()
	{
	}
}
