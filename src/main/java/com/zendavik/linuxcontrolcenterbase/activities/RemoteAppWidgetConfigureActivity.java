/*
 * Configuration screen for the remote-shortcut widget, started with the widget id in its intent
 * extras. It first marks the result as canceled, then shows the device setup fragment when the
 * widget has no stored device, or when the stored device no longer exists. Otherwise it opens the
 * shortcut chooser directly. The selected shortcut ids come back through onShortcutsSelected,
 * which saves them, redraws the widget with RemoteRemoteWidgetProvider.getRemoteViews and returns
 * RESULT_OK carrying the same widget id.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.RemoteViews;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.WidgetConfigureFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WidgetShortcutChooserDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.UnityShortcutsSelectedListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.RemoteWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

import java.util.Set;

public class RemoteAppWidgetConfigureActivity extends AppCompatActivity implements UnityShortcutsSelectedListener
{
	/**
	 * Starts as the invalid id so that an intent without the extra is detected below; every later
	 * read and write of widget preferences is keyed by this value.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_configuration);

		TrackerManager.trackScreen(this, "wol-widget-config");

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// Falls back to INVALID_APPWIDGET_ID when the extra is absent, which leads to the
			// early finish.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			finish();
			return;
		}

		// Set before any fragment is shown so that leaving the screen by any path other than
		// onShortcutsSelected reports a cancel to the widget host.
		setResult(RESULT_CANCELED);

		// An empty stored id means no device has been chosen for this widget yet, so setup starts
		// from the beginning.
		if (RemoteWidgetPreferences.getId(this, mAppWidgetId).equals("")) startConfigurationFragment();
		else
		{
			int deviceType = RemoteWidgetPreferences.getType(this, mAppWidgetId);
			String deviceId = RemoteWidgetPreferences.getId(this, mAppWidgetId);
			// The stored type picks which device store to search; a null result means the device
			// was removed, so the user is sent back to full configuration.
			if (deviceType == DeviceManager.TYPE_LINUX)
			{
				Device device = DeviceManager.getAdvancedDeviceById(this, deviceId);
				if (device == null) startConfigurationFragment();
				else startShortcutChooserFragment();
			}
			else
			{
				SimpleDeviceModel device = DeviceManager.getSimpleDeviceById(this, deviceId);
				if (device == null) startConfigurationFragment();
				else startShortcutChooserFragment();
			}
		}
	}

	/**
	 * Adds the fragment into widget_container without a back stack entry, so back leaves the
	 * activity.
	 */
	private void startConfigurationFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		WidgetConfigureFragment fragment = WidgetConfigureFragment.newInstance(mAppWidgetId);
		fragmentTransaction.add(R.id.widget_container, fragment);
		fragmentTransaction.commit();
	}

	private void startShortcutChooserFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		WidgetShortcutChooserDialogFragment fragment = WidgetShortcutChooserDialogFragment.newInstance(mAppWidgetId, false);
		fragmentTransaction.add(R.id.widget_container, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Runs once the chooser reports its selection: it stores the ids first, because getRemoteViews
	 * and the widget's item list read them back from preferences.
	 */
	@Override
	public void onShortcutsSelected(Set<String> shortcutsIds)
	{
		/** SAVE **/
		RemoteWidgetPreferences.saveShortcutIds(this, mAppWidgetId, shortcutsIds);

		/** SEND BACK **/

		// It is the responsibility of the configuration activity to update the app widget
		RemoteViews views = RemoteRemoteWidgetProvider.getRemoteViews(this, mAppWidgetId);

		// Pushes the new views now, because the widget does not redraw itself after configuration.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		appWidgetManager.updateAppWidget(mAppWidgetId, views);

		// Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		// The host matches the result to the widget by this extra; finishing with RESULT_OK keeps
		// the widget placed.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
}
