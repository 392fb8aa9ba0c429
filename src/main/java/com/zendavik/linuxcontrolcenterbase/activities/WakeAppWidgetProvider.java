/*
 * Wake-on-LAN widget whose main button starts WakeService with the MAC stored for that widget, and
 * whose settings button opens WakeAppWidgetConfigureActivity. getRemoteViews reads the MAC and
 * name from WakeWidgetPreferences and wires both buttons. onUpdate applies it to each widget, and
 * onDeleted removes the stored preferences. makeIntentUnique is also used by the remote widget
 * provider.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.manager.WakeWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.services.WakeService;

import java.util.UUID;

public class WakeAppWidgetProvider extends AppWidgetProvider
{
	/**
	 * Extra key that carries the stored MAC address to WakeService.
	 */
	public static final String EXTRA_MAC = "extra_mac";

	public static RemoteViews getRemoteViews(Context context, int appWidgetId)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_provider_wake_layout);
		String mac = WakeWidgetPreferences.loadMacPref(context, appWidgetId);
		String name = WakeWidgetPreferences.loadNamePref(context, appWidgetId);

		Intent intent = new Intent(context, WakeService.class);
		intent.putExtra(EXTRA_MAC, mac);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		makeIntentUnique(intent);

		// Every widget uses request code 1. PendingIntent matching ignores extras, so without
		// makeIntentUnique, FLAG_UPDATE_CURRENT would make all widgets share one intent and wake
		// the same MAC.
		PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetWakeOnLan, pendingIntent);

		Intent settingsIntent = new Intent(context, WakeAppWidgetConfigureActivity.class);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		makeIntentUnique(settingsIntent);
		final PendingIntent optionPendingIntent = PendingIntent.getActivity(context, 1, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		views.setOnClickPendingIntent(R.id.btnWidgetSettings, optionPendingIntent);
		views.setTextViewText(R.id.tvWidgetName, name);

		return views;
	}

	/**
	 * Sets the intent's data to a URI built from two fresh random UUIDs, so each call yields an
	 * intent that no earlier one equals; any data already on the intent is replaced.
	 */
	public static void makeIntentUnique(Intent intent)
	{
		intent.setData(Uri.withAppendedPath(
				Uri.parse("myapp://widget/id/#togetituniqie" + UUID.randomUUID().toString()),
				UUID.randomUUID().toString()));

	}

	// Update widget.
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Create the views object.
		for (int appWidgetId : appWidgetIds)
		{
			RemoteViews views = getRemoteViews(context, appWidgetId);
			// Tell the app widget manager to update it.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	@Override
	public void onDeleted(Context context, int[] widgetIds)
	{
		// When the user deletes the widget, delete the preference associated with it.
		for (int widgetId : widgetIds) WakeWidgetPreferences.deletePref(context, widgetId);

	}
}
