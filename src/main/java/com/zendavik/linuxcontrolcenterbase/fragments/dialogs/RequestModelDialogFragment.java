/*
 * A title-less dialog fragment with a vendor text field and Send and Cancel buttons, both wired to
 * onClick. Send hands the typed text to ModelListFragment.sendMail together with the activity;
 * either button then dismisses the dialog.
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
import android.widget.EditText;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.ModelListFragment;

/**
 * Asks for the company of a TV missing from the IR code database and mails a model request for it.
 */
public class RequestModelDialogFragment extends DialogFragment implements View.OnClickListener {

    public static RequestModelDialogFragment newInstance() {
        return new RequestModelDialogFragment();
    }

    /**
     * Set in onCreateView; onClick reads it only after the view exists, since the buttons live in
     * that view.
     */
    EditText etVendor;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request_model, container, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvDialogTitle);
        tvTitle.setText(R.string.request_model_title);

        etVendor = (EditText) rootView.findViewById(R.id.etRequestModelVendor);

        rootView.findViewById(R.id.btnRequestModelSend).setOnClickListener(this);
        rootView.findViewById(R.id.btnRequestModelCancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRequestModelSend) {
            // The text is passed on as typed, an empty one included; no check is made here.
            ModelListFragment.sendMail(getActivity(), etVendor.getText().toString());
        }
        // Reached for both buttons, so Cancel only closes the dialog.
        dismiss();
    }
}
