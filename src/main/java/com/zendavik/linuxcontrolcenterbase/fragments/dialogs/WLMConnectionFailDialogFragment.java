/*
 * Offers edit, retry or cancel after a connection to a device fails. The device id is stored in
 * the fragment arguments, so it survives recreation and is read back in onCreate. Edit and retry
 * pass the id to the parent fragment through DeviceConnectionFailDialogInterface. With no parent
 * fragment they only close the dialog, as cancel does.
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

public class WLMConnectionFailDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the device id.
     */
    public static final String KEY_ID = "KEY_ID";

    String deviceId;

    public WLMConnectionFailDialogFragment() {

    }

    public static WLMConnectionFailDialogFragment newInstance(String deviceId) {
        WLMConnectionFailDialogFragment fragment = new WLMConnectionFailDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ID, deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been created through newInstance, which sets the arguments
        // read here.
        deviceId = getArguments().getString(KEY_ID);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced_device_failed_to_connect, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.error_connection_fail));
        view.findViewById(R.id.btnConnectionFailEdit).setOnClickListener(this);
        view.findViewById(R.id.btnConnectionFailRetry).setOnClickListener(this);
        view.findViewById(R.id.btnConnectionFailCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // These are three separate ifs, not else-if, but the ids differ, so at most one branch
        // runs per click.
        if (view.getId() == R.id.btnConnectionFailEdit) {
            if (getCallback() != null) {
                getCallback().onEditSimpleDevice(deviceId);
            }
            dismiss();
        }
        if (view.getId() == R.id.btnConnectionFailRetry) {
            if (getCallback() != null) {
                getCallback().onRetrySimpleDeviceConnect(deviceId);
            }
            dismiss();
        }
        if (view.getId() == R.id.btnConnectionFailCancel) {
            dismiss();
        }
    }

    /**
     * The parent fragment is the callback target. No parent yields null, and a parent that does
     * not implement the interface throws ClassCastException here.
     */
    private DeviceConnectionFailDialogInterface getCallback() {
        return getParentFragment() == null ? null : (DeviceConnectionFailDialogInterface) getParentFragment();
    }
}
