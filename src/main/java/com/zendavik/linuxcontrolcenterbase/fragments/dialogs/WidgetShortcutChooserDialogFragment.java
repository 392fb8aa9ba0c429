/*
 * Lets the user choose which commands a home-screen widget shows, either as a dialog or as a
 * screen inside an activity. Arguments carry the widget id and the mode. onCreateView reads them,
 * looks up the widget's device type, device id and saved shortcut ids in RemoteWidgetPreferences,
 * and fills a grid with ShortcutManager's shortcuts for that device. The save button requires at
 * least one selection, then sends the chosen ids to the host activity as a
 * UnityShortcutsSelectedListener.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.WidgetShortcutChooserAdapter;
import com.zendavik.linuxcontrolcenterbase.interfaces.UnityShortcutsSelectedListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.RemoteWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.manager.ShortcutManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.UnityShortcutModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WidgetShortcutChooserDialogFragment extends DialogFragment implements View.OnClickListener {

    WidgetShortcutChooserAdapter adapter;
    /**
     * Stays INVALID_APPWIDGET_ID until onCreateView reads the arguments, and also when the
     * arguments lack an id.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public static WidgetShortcutChooserDialogFragment newInstance(int widgetId, boolean isDialog) {
        WidgetShortcutChooserDialogFragment fragment = new WidgetShortcutChooserDialogFragment();
        // A freshly constructed fragment has no arguments, so a new Bundle is created here.
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // "isDialog" decides where the title goes: the layout's own title for true, the activity
        // action bar for false.
        bundle.putBoolean("isDialog", isDialog);
        fragment.setArguments(bundle);
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_shortcut_chooser, container, false);
        Activity activity = getActivity();
        // Without an activity, the bare inflated layout is returned with no adapter and no button
        // listener.
        if (activity != null) {
            boolean isDialog = false;

            Bundle bundle = getArguments();
            if (bundle != null) {
                widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                isDialog = bundle.getBoolean("isDialog", false);
            }

            if (!isDialog) {
                ActionBarManager.setActionBarTitle(activity, getString(R.string.choose_commands));
                // When embedded, the layout's own bar is hidden because the activity action bar
                // already shows the title.
                view.findViewById(R.id.abWidgetShortcuts).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(R.string.choose_commands);
            }


            int type = RemoteWidgetPreferences.getType(activity, widgetId);
            String deviceId = RemoteWidgetPreferences.getId(activity, widgetId);
            Set<String> shortcutIds = RemoteWidgetPreferences.getShortcutIds(activity, widgetId);

            ArrayList<UnityShortcutModel> entries = ShortcutManager.getUnityShortcutByDeviceId(activity, type, deviceId);
            // If the lookup returns null, adapter stays null and the save button gets no listener.
            // onClick dereferences adapter, and it can only be reached once the adapter exists.
            if (entries != null) {
                adapter = new WidgetShortcutChooserAdapter(activity, entries, shortcutIds);
                GridView gvShortcuts = (GridView) view.findViewById(R.id.gwWidgetShortcuts);
                gvShortcuts.setAdapter(adapter);
                view.findViewById(R.id.btnWidgetShortcutChooser).setOnClickListener(this);
            }
        }

        return view;
    }

    private void saveResult() {
        ArrayList<UnityShortcutModel> shortcuts = adapter.getSelectedEntries();
        try {
            // A set collapses duplicate ids, so two selected entries that share one id produce a
            // single element.
            Set<String> ids = new HashSet<>();
            for (UnityShortcutModel shortcut : shortcuts) {
                ids.add(shortcut.getId());
            }
            ((UnityShortcutsSelectedListener) getActivity()).onShortcutsSelected(ids);

        } catch (Exception e) {
            // Any failure here, including an activity that does not implement the listener, is
            // only printed, and onClick still dismisses afterwards.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnWidgetShortcutChooser) {
            // An empty selection keeps the dialog open and shows a long toast instead of saving.
            if (adapter.getSelectedEntries().size() > 0) {
                saveResult();
                dismiss();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_select_at_least_one_command), Toast.LENGTH_LONG).show();
            }
        }
    }


}
