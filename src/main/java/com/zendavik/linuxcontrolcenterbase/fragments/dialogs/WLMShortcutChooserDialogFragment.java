/*
 * Lets the user tick several commands from a bundled JSON list and returns the ticked ones to the
 * parent fragment. onCreateView parses the raw resource with Gson, gives each entry an id, and
 * passes both the full list and the preselected entries to SimpleDeviceShortcutAdapter. The
 * current selection is saved in the instance state and restored in onCreateDialog. The dialog
 * lifecycle runs that before onCreateView, so a recreated dialog keeps its ticks. The save button
 * reads the adapter's selection and sends it to SimpleRemoteShortcutsSelectedListener before
 * closing.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.SimpleDeviceShortcutAdapter;
import com.zendavik.linuxcontrolcenterbase.interfaces.SimpleRemoteShortcutsSelectedListener;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceShortcutModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WLMShortcutChooserDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Instance-state key for the selected entries.
     */
    public static final String KEY_ENTRIES = "KEY_ENTRIES";


    /**
     * newInstance sets this field directly rather than through arguments, so after recreation the
     * only copy is the one restored from instance state.
     */
    ArrayList<SimpleDeviceShortcutModel> mSelectedEntries;


    SimpleDeviceShortcutAdapter adapter;

    public WLMShortcutChooserDialogFragment() {

    }

    public static WLMShortcutChooserDialogFragment newInstance(ArrayList<SimpleDeviceShortcutModel> entries) {
        WLMShortcutChooserDialogFragment fragment = new WLMShortcutChooserDialogFragment();
        fragment.mSelectedEntries = entries;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        TrackerManager.trackScreen(getActivity(), "screen-choose-commands");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (savedInstanceState != null) {
            // The restored list replaces the one given to newInstance, which does not survive
            // recreation.
            mSelectedEntries = (ArrayList<SimpleDeviceShortcutModel>) savedInstanceState.getSerializable(KEY_ENTRIES);
        }
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's live selection, not mSelectedEntries, so ticks changed since opening
        // are kept. Depends on onCreateView having created the adapter.
        outState.putSerializable(KEY_ENTRIES, adapter.getSelectedEntries());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simpledevice_shortcut_chooser, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.choose_commands));

        // load entries
        InputStream ins = getResources().openRawResource(R.raw.simpledevice_commands);
        String defaultEntriesJson = Utils.readTextFile(ins);
        ArrayList<SimpleDeviceShortcutModel> shortcuts = new Gson().fromJson(defaultEntriesJson, new TypeToken<List<SimpleDeviceShortcutModel>>() {
        }.getType());
        // The raw list is parsed again each time the view is built, so ids are generated for every
        // fresh entry before it reaches the adapter.
        for (SimpleDeviceShortcutModel shortcut : shortcuts) {
            shortcut.generateId();
        }

        adapter = new SimpleDeviceShortcutAdapter(getActivity());
        adapter.updateEntries(shortcuts, mSelectedEntries);
        ListView list = (ListView) view.findViewById(R.id.lvSimpleDeviceShortcutChooser);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        Button btnSave = ((Button) view.findViewById(R.id.btnSimpleDeviceShortcutChooser));
        btnSave.setOnClickListener(this);
        return view;
    }

    private void saveResult() {
        ArrayList<SimpleDeviceShortcutModel> shortcuts = adapter.getSelectedEntries();
        if (getCallback() != null) {
            getCallback().onSimpleShortcutsSelected(shortcuts);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap anywhere on the row toggles its checkbox. A disabled checkbox ignores row taps.
        ViewGroup row = (ViewGroup) view;
        CheckBox check = (CheckBox) row.findViewById(R.id.cbSimpleDeviceShortcutDialog);
        if (check.isEnabled()) {
            check.toggle();
        }
    }


    @Override
    public void onClick(View v) {
        // The result is delivered before dismissing, even if nothing is ticked. With no parent
        // fragment the selection is dropped.
        saveResult();
        dismiss();
    }

    private SimpleRemoteShortcutsSelectedListener getCallback() {
        return getParentFragment() == null ? null : (SimpleRemoteShortcutsSelectedListener) getParentFragment();
    }
}
