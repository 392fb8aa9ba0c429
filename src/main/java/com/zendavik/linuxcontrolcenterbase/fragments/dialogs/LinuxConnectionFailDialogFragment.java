/*
 * Offers edit, retry and cancel after a failed connection to the device whose id was given to
 * newInstance. Edit calls onEditAdvancedDevice and retry calls onRetryAdvancedDeviceConnect on the
 * parent fragment through DeviceConnectionFailDialogInterface, passing that id, and both then
 * dismiss. Cancel only dismisses. The id is kept in the fragment arguments, so it is restored in
 * onCreate after the fragment is recreated.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.DeviceConnectionFailDialogInterface;

public class LinuxConnectionFailDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key for the device id set by newInstance.
     */
    public static final String KEY_ID = "KEY_ID";

    public static LinuxConnectionFailDialogFragment newInstance(String id) {
        LinuxConnectionFailDialogFragment f = new LinuxConnectionFailDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ID, id);
        f.setArguments(args);

        return f;
    }

    String deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; a fragment built any other way has null
        // arguments, and this line throws.
        deviceId = getArguments().getString(KEY_ID);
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
        // Uses the same layout and button ids as KodiDeviceConnectionFailDialogFragment; only the
        // callback methods differ.
        View rootView = inflater.inflate(R.layout.fragment_advanced_device_failed_to_connect, container, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvDialogTitle);
        tvTitle.setText(R.string.error_connection_fail);

        rootView.findViewById(R.id.btnConnectionFailEdit).setOnClickListener(this);
        rootView.findViewById(R.id.btnConnectionFailRetry).setOnClickListener(this);
        rootView.findViewById(R.id.btnConnectionFailCancel).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The else-if chain stops at the first id that matches.
        if (view.getId() == R.id.btnConnectionFailEdit) {
            if (getCallback() != null) getCallback().onEditAdvancedDevice(deviceId);
            dismiss();
        } else if (view.getId() == R.id.btnConnectionFailRetry) {
            if (getCallback() != null) getCallback().onRetryAdvancedDeviceConnect(deviceId);
            dismiss();
        } else if (view.getId() == R.id.btnConnectionFailCancel) {
            dismiss();
        }
    }

    private DeviceConnectionFailDialogInterface getCallback() {
        // Returns null without a parent fragment. The cast fails with ClassCastException if the
        // parent does not implement the interface.
        return (getParentFragment() == null) ? null : (DeviceConnectionFailDialogInterface) getParentFragment();
    }
}
