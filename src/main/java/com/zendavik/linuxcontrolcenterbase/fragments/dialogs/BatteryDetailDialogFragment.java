/*
 * Builds a dialog without a title bar. Its text lists battery level, status, plug state, health,
 * temperature, voltage and technology from the ACTION_BATTERY_CHANGED intent. No receiver stays
 * registered, so the values are a snapshot taken when the view is created and are never refreshed.
 * Status, plug and health codes become labels through getEntry and string arrays.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;

/**
 * Shows the phone's battery state, read once from the sticky battery broadcast.
 */
public class BatteryDetailDialogFragment extends DialogFragment {

    public static BatteryDetailDialogFragment newInstance() {
        return new BatteryDetailDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_detail, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.battery_details));

        // A null receiver only returns the last sticky broadcast.
        Intent battery = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The sticky intent can be null when no battery broadcast is available; the text view then
        // keeps whatever text the layout gives it.
        if (battery != null) {
            // The defaults 0 and 100 make a missing level read as 0%.
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // A missing temperature reads as 0, shown as 0.0 once divided by ten below.
            int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            // The level is scaled to percent and truncated: level 3 on scale 4 gives 0.75 * 100 =
            // 75%. A scale of 0 gives float infinity or NaN, not an exception. The missing-extra
            // defaults are 1 for status and health and 0 for plugged. A missing technology prints
            // as "null" through String.valueOf.
            String text = getString(R.string.battery_detail_level, (int) (((float) level / scale) * 100) + "%")
                    + "\n" + getString(R.string.battery_detail_status, getEntry(R.array.battery_status_values, battery.getIntExtra(BatteryManager.EXTRA_STATUS, 1)))
                    + "\n" + getString(R.string.battery_detail_plugged, getEntry(R.array.battery_plugged_values, battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)))
                    + "\n" + getString(R.string.battery_detail_health, getEntry(R.array.battery_health_values, battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 1)))
                    // The temperature comes in tenths of a degree Celsius.
                    + "\n" + getString(R.string.battery_detail_temperature, String.valueOf(temperature / 10f))
                    + "\n" + getString(R.string.battery_detail_voltage, String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)))
                    + "\n" + getString(R.string.battery_detail_technology, String.valueOf(battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)));
            ((TextView) view.findViewById(R.id.tvBatteryDetail)).setText(text);
        }

        return view;
    }

    /**
     * The arrays are indexed by the BatteryManager constant; an unknown value shows entry 0.
     */
    private String getEntry(int arrayId, int index) {
        // Out-of-range codes fall back to values[0]; for example, code 9 with a 7-entry array
        // shows entry 0. An empty array would throw here.
        String[] values = getResources().getStringArray(arrayId);
        return (index >= 0 && index < values.length) ? values[index] : values[0];
    }
}
