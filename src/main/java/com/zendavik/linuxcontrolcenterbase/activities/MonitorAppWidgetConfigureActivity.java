/*
 * Configuration screen for a monitor home-screen widget. It reads the widget id from the launching
 * intent, closes when no id is given, sets the result to canceled and adds a
 * MonitorWidgetConfigureFragment for that id. When the cancel-dialog callback fires, saveResult
 * builds the widget's views through MonitorAppWidgetProvider.getRemoteViews, pushes them through
 * AppWidgetManager and returns RESULT_OK with the id, so the host keeps the widget.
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
import com.zendavik.linuxcontrolcenterbase.fragments.MonitorWidgetConfigureFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.CancelDialogListener;
import com.zendavik.linuxcontrolcenterbase.manager.RemoteWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;

public class MonitorAppWidgetConfigureActivity extends AppCompatActivity implements CancelDialogListener {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no widget id extra, and then
     * onCreate calls finish.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED. This will cause the widget host to
        // cancel
        // out of the widget placement if they press the back button.

        setContentView(R.layout.activity_widget_configuration);
        TrackerManager.trackScreen(this, "monitor-widget-config");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        setResult(RESULT_CANCELED);
        String id = RemoteWidgetPreferences.getId(this, mAppWidgetId);
        if (id.equals("")) {
            startConfigurationFragment();
        } else {
            startConfigurationFragment();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The fragment is added to widget_container, not swapped in with replace, and it gets the
     * widget id through newInstance.
     */
    private void startConfigurationFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MonitorWidgetConfigureFragment fragment = MonitorWidgetConfigureFragment.newInstance(mAppWidgetId);
        fragmentTransaction.add(R.id.widget_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The widget is updated before the activity finishes, so the host shows the configured views
     * at once. The result intent carries the same widget id, which the host needs to accept the
     * placement.
     */
    private void saveResult() {
        RemoteViews views = MonitorAppWidgetProvider.getRemoteViews(this, mAppWidgetId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(mAppWidgetId, views);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * This callback is the only caller of saveResult, so the widget is kept only when it runs;
     * pressing back leaves the result as RESULT_CANCELED.
     */
    @Override
    public void onCancelDialog() {
        saveResult();
    }
}
