/*
 * A title-less dialog fragment that inflates the touchpad help layout, sets its heading text and
 * closes when its OK button is pressed.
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

/**
 * Tells how the touchpad is used. Shown once; OK closes it.
 */
public class MouseInfoDialogFragment extends DialogFragment implements View.OnClickListener {

    public static MouseInfoDialogFragment newInstance() {
        return new MouseInfoDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window's own title bar is dropped, which has to happen before the content is set;
        // the layout's tvDialogTitle shows the heading instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mouse_info, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(R.string.mouse_info);
        view.findViewById(R.id.btnInfoOk).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only btnInfoOk is registered with this listener, so any click that arrives here means
        // OK.
        dismiss();
    }
}
