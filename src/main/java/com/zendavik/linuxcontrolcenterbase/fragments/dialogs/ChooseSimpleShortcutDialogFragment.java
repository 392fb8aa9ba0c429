/*
 * Reads the device type and id from the arguments and loads that device's shortcuts through
 * ShortcutManager into entries. The shortcuts are shown as icons in a grid. The inner adapter
 * reads entries directly, so entries is set before the adapter is attached. A grid tap hands
 * entries.get(position) to the parent fragment as a UnityShortcutSelectedListener and then
 * dismisses the dialog.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.UnityShortcutSelectedListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.ShortcutManager;
import com.zendavik.linuxcontrolcenterbase.models.UnityShortcutModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;

/**
 * Shows the shortcuts of one stored device. A tap hands that shortcut to the parent fragment and
 * closes the dialog.
 */
public class ChooseSimpleShortcutDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Starts empty, so the grid shows no icons when ShortcutManager returns null.
     */
    ArrayList<UnityShortcutModel> entries = new ArrayList<>();

    /**
     * deviceType 0 is an advanced device and 1 a simple device, as in the future tasks.
     */
    public static ChooseSimpleShortcutDialogFragment newInstance(int deviceType, String deviceId) {
        // The arguments go into a Bundle so they survive the system recreating the fragment.
        ChooseSimpleShortcutDialogFragment fragment = new ChooseSimpleShortcutDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", deviceType);
        args.putString("id", deviceId);
        fragment.setArguments(args);
        return fragment;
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
        View view = inflater.inflate(R.layout.fragment_choose_simple_shortcut, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.choose_commands));

        // getArguments() is read without a null check, so the fragment has to come from
        // newInstance; a missing "type" reads as 0, an advanced device.
        int deviceType = getArguments().getInt("type");
        String deviceId = getArguments().getString("id");

        // The shortcut lists use 12 for a simple device.
        ArrayList<UnityShortcutModel> shortcuts = ShortcutManager.getUnityShortcutByDeviceId(getActivity(), deviceType == 1 ? DeviceManager.TYPE_WINDOWS : deviceType, deviceId);
        // A null result keeps the empty list, so getCount and onItemClick never touch null.
        if (shortcuts != null) entries = shortcuts;

        GridView gvShortcuts = (GridView) view.findViewById(R.id.gvChooseSimpleShortcut);
        gvShortcuts.setAdapter(new ShortcutAdapter(inflater));
        gvShortcuts.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no parent the choice is dropped; a parent that does not implement
        // UnityShortcutSelectedListener throws ClassCastException on the cast below.
        if (getParentFragment() != null) {
            ((UnityShortcutSelectedListener) getParentFragment()).onShortcutSelected(entries.get(position));
        }
        dismiss();
    }

    /**
     * Reads the outer entries field on every call, so it always reflects the list assigned in
     * onCreateView.
     */
    private class ShortcutAdapter extends BaseAdapter {
        LayoutInflater inflater;

        ShortcutAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public UnityShortcutModel getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the shortcuts have no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled cells are reused, and only their image is replaced.
            if (view == null) {
                view = inflater.inflate(R.layout.cell_icon, parent, false);
            }
            // ShortcutManager gives every image as Base64.
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            // The Base64 image is decoded again on each getView call; no bitmap is cached.
            ivIcon.setImageBitmap(Utils.getBitmapByBase64String(getItem(position).getImgBase64()));
            return view;
        }
    }
}
