/*
 * Opens when a wake widget is added, reads the widget id from the launching intent, and shows a
 * configuration fragment for that id in R.id.widget_container. The result is set to
 * RESULT_CANCELED at once, so the host keeps the widget only if the fragment later reports
 * success.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.WakeWidgetConfigureFragment;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;

/**
 * Configures one wake widget. The fragment stores the chosen device, updates the widget and
 * reports RESULT_OK itself.
 */
public class WakeAppWidgetConfigureActivity extends AppCompatActivity {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no widget id.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_widget_configuration);
        TrackerManager.trackScreen(this, "wol-widget-config");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The host puts the id of the widget being placed under this standard key.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() only schedules the close, so the steps below still run in this call.
            finish();
        }

        // The host drops the widget if the screen is left without a choice.
        setResult(RESULT_CANCELED);
        startConfigurationFragment();
    }

    private void startConfigurationFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment receives the id and stores the chosen device under it.
        WakeWidgetConfigureFragment fragment = WakeWidgetConfigureFragment.newInstance(mAppWidgetId);
        fragmentTransaction.add(R.id.widget_container, fragment);
        // commit is asynchronous; the fragment is attached on a later pass of the main thread.
        fragmentTransaction.commit();
    }
}
