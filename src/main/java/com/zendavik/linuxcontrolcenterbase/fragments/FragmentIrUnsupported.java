/*
 * Builds a dialog without the window title, fills the layout's own title view with the infrared
 * message and dismisses itself when OK is clicked. The fragment itself serves as the click
 * listener.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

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
 * Tells the user that this phone has no infrared emitter, so the TV remote cannot send anything.
 */
public class FragmentIrUnsupported extends DialogFragment implements View.OnClickListener {

    public static FragmentIrUnsupported newInstance() {
        return new FragmentIrUnsupported();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The platform title bar is removed because the layout carries its own tvDialogTitle; the
        // feature has to be requested before the dialog gets its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ir_unsupported, container, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvDialogTitle);
        tvTitle.setText(R.string.ir_unsupported_title);

        rootView.findViewById(R.id.btnIrUnsupportedOk).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The id check lets this one listener pick out the OK button; clicks from any other view
        // are ignored.
        if (view.getId() == R.id.btnIrUnsupportedOk) {
            dismiss();
        }
    }
}
