/*
 * Shows the same bundled command list as a single-pick list. Tapping a row passes that entry to
 * the parent fragment and closes the dialog. The layout is shared with the multi-select chooser,
 * so its save button is hidden here. No selection needs saving across recreation, because
 * onCreateView rebuilds the list from the raw resource each time and a choice is delivered as soon
 * as it is made.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.SimpleDeviceSingleShortcutAdapter;
import com.zendavik.linuxcontrolcenterbase.interfaces.SimpleRemoteShortcutSelectedListener;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceShortcutModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WLMShortcutSingleChooserDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {


    SimpleDeviceSingleShortcutAdapter adapter;

    public WLMShortcutSingleChooserDialogFragment() {

    }

    public static WLMShortcutSingleChooserDialogFragment newInstance() {
        return new WLMShortcutSingleChooserDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        TrackerManager.trackScreen(getActivity(), "screen-choose-commands");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simpledevice_shortcut_chooser, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.choose_commands));

        // load entries
        InputStream ins = getResources().openRawResource(R.raw.simpledevice_commands);
        String defaultEntriesJson = Utils.readTextFile(ins);
        // Gson builds the list from the raw JSON through a TypeToken, because a generic List type
        // cannot be passed as a plain class.
        ArrayList<SimpleDeviceShortcutModel> shortcuts = new Gson().fromJson(defaultEntriesJson, new TypeToken<List<SimpleDeviceShortcutModel>>() {
        }.getType());
        for (SimpleDeviceShortcutModel shortcut : shortcuts) {
            shortcut.generateId();
        }


        // The adapter holds the parsed list, and onItemClick looks entries up by position through
        // it.
        adapter = new SimpleDeviceSingleShortcutAdapter(getActivity(), shortcuts);
        ListView list = (ListView) view.findViewById(R.id.lvSimpleDeviceShortcutChooser);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // hide save button
        (view.findViewById(R.id.btnSimpleDeviceShortcutChooser)).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getCallback() != null) {
            // position indexes the adapter, so the entry delivered is the row that was tapped.
            // With no parent fragment the tap only closes the dialog.
            getCallback().onSimpleShortcutsSelected(adapter.getItem(position));
        }

        dismiss();
    }


    private SimpleRemoteShortcutSelectedListener getCallback() {
        // A parent fragment that does not implement SimpleRemoteShortcutSelectedListener throws
        // ClassCastException here.
        return getParentFragment() == null ? null : (SimpleRemoteShortcutSelectedListener) getParentFragment();
    }
}
