/*
 * A dialog fragment wrapping an indeterminate ProgressDialog with a caller-supplied message.
 * newInstance keeps the listener and message in plain fields rather than in the arguments, and
 * onCancel calls the listener's onCancelDialog when the dialog is cancelled.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.zendavik.linuxcontrolcenterbase.interfaces.CancelDialogListener;

/**
 * Progress dialog shown while a device connects. Cancelling it (back key) tells the listener,
 * which stops the connection.
 */
public class ConnectDialogFragment extends DialogFragment {

    CancelDialogListener listener;
    String message;

    public static ConnectDialogFragment newInstance(CancelDialogListener listener, String message) {
        ConnectDialogFragment fragment = new ConnectDialogFragment();
        fragment.listener = listener;
        fragment.message = message;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        // Touching outside does not cancel, so only the back key or an explicit cancel reaches
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Nothing is reported when no listener was set.
        if (listener != null)
            listener.onCancelDialog();
    }
}
