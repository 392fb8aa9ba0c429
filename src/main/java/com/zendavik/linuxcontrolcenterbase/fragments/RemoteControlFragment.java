/*
 * Shows a grid of command shortcut buttons that subclasses supply, run and store through the
 * abstract hooks, with an optional regulator row and an ad view. onCreateView sets up the
 * regulator row, the edit panel, the grid and the ad view, then shows an info dialog once. A long
 * press enters edit mode, where buttons can be dragged; the drag listener tracks lastPosition, and
 * the color picker recolors that entry through onColorSelected. Saving turns each grid index into
 * column and row coordinates, kept separately for landscape and portrait, drops empty cells and
 * hands the rest to saveShortcuts. Cancelling puts back the list captured when edit mode started.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.RemoteControlGridAdapter;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ColorPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.RemoteControlInfoDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.CommandButtonManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;
import com.zendavik.linuxcontrolcenterbase.views.ColorPickerView;

import java.util.ArrayList;

import org.askerov.dynamicgrid.DynamicGridView;

abstract public class RemoteControlFragment extends SuperFragment implements View.OnClickListener
        , AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
        , ColorPickerView.OnColorSelectedListener {

    /**
     * Grid that shows the buttons and supports drag editing; its isEditMode state decides whether
     * a long press starts editing.
     */
    DynamicGridView gv;

    /**
     * Regulator row, hidden while editing and whenever isSoundControlEnabled returns false.
     */
    View llRegulators;

    LinearLayout llEditModeBottomPanel;

    RemoteControlGridAdapter adapter;

    /**
     * Entries captured when edit mode starts; cancelEditMode gives them back to the adapter.
     */
    private ArrayList<CommandButtonModel> originalItems;

    public int getNumberColumns() {
        // Landscape doubles the subclass's column count, e.g. 3 becomes 6; button preparation, the
        // adapter and the grid all use this value.
        return isInLandscape() ? getNumColumns() * 2 : getNumColumns();
    }

    public boolean isInLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_control, container, false);

        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.remote_control));

        initRegulatorControl(view);
        initEditModeView(view);
        initGridView(view);
        initAds(view);

        // The info dialog appears only while the stored shown-version is below 1; storing 1
        // afterwards keeps it from showing on later creations.
        if (AppManager.getLastShownShortcutsInfoVersion(getActivity()) < 1) {
            RemoteControlInfoDialogFragment infoFragment = RemoteControlInfoDialogFragment.newInstance();
            infoFragment.setCancelable(true);
            infoFragment.show(getChildFragmentManager(), RemoteControlInfoDialogFragment.class.getCanonicalName());
            AppManager.setLastShownShortcutsInfoVersion(getActivity(), 1);
        }

        return view;
    }

    /**
     * Index of the last dragged button, set when its drag starts and followed while it moves.
     * onColorSelected recolors that entry, and it stays 0 until a drag starts.
     */
    int lastPosition = 0;


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRemoteControlEditFinish) {
            saveEditMode();
        } else if (v.getId() == R.id.btnRemoteControlEditCancel) {
            cancelEditMode();
        } else if (v.getId() == R.id.btnRemoteControlBackgroundColor) {
            showColorEditDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked cell's model is read from the view tag under R.id.ID, not looked up in the
        // adapter by index.
        CommandButtonModel button = (CommandButtonModel) view.getTag(R.id.ID);
        onShortcutClicked(button);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A long press during edit mode returns false, so it is not consumed here; outside edit
        // mode it starts editing at the pressed cell.
        boolean handled = false;
        if (!gv.isEditMode()) {
            startEditMode(position);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onColorSelected(String color) {
        // Recolors the entry at lastPosition, the last dragged button, or index 0 if no drag has
        // started since the fragment was created.
        adapter.getEntries().get(lastPosition).setBackground(color);
        adapter.notifyDataSetChanged();
    }

    private void startEditMode(int position) {
        // The bottom panel replaces the regulator row while editing, and the entries are captured
        // after the grid has entered edit mode.
        llEditModeBottomPanel.setVisibility(View.VISIBLE);
        llRegulators.setVisibility(View.GONE);
        gv.startEditMode(position);
        originalItems = adapter.getEntries();
    }

    private void saveEditMode() {
        // Leaves edit mode first, then stores the grid's current order.
        finishEditMode();
        saveButtons();
    }

    private void cancelEditMode() {
        finishEditMode();
        // Restores the captured list and redraws the grid.
        adapter.set(originalItems);
        adapter.notifyDataSetChanged();
    }

    private void finishEditMode() {
        llEditModeBottomPanel.setVisibility(View.GONE);
        // The regulator row comes back only if the subclass enables sound control, matching
        // initRegulatorControl.
        if (isSoundControlEnabled())
            llRegulators.setVisibility(View.VISIBLE);
        gv.stopEditMode();
    }

    private void saveButtons() {
        ArrayList<CommandButtonModel> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is read back from the tag of a freshly built view, so the saved list
            // follows the adapter's current order.
            View v = adapter.getView(i, null, null);
            CommandButtonModel item = (CommandButtonModel) v.getTag(R.id.ID);
            int x = 0, y = 0;

            // From API 11 the grid's own column count is used, and older releases assume 3
            // columns. Example: with 6 columns, index 8 gives x = 2, y = 1.
            if (Build.VERSION.SDK_INT >= 11) {
                x = i % gv.getNumColumns();
                y = i / gv.getNumColumns();
            } else {
                x = i % 3;
                y = i / 3;
            }

            // Landscape and portrait coordinates are separate fields (posx2/posy2 versus
            // posx/posy), so a save writes only the fields for the current orientation.
            if (isInLandscape()) {
                item.setPosx2(x);
                item.setPosy2(y);
            } else {
                item.setPosx(x);
                item.setPosy(y);
            }
            items.add(item);
        }

        // remove empty
        for (int i = items.size() - 1; i >= 0; i--) {
            // Walking backwards lets removal skip no entries. Coordinates were computed before
            // removal, so each kept button keeps the cell it had, even with gaps.
            if (items.get(i).getImg() == null) {
                items.remove(i);
            }
        }

        saveShortcuts(items);
    }

    /**
     * Supplies the stored buttons; it is called to fill the grid and again to collect background
     * colors for the picker.
     */
    abstract public ArrayList<CommandButtonModel> getShortcuts();

    /**
     * Column count for portrait; getNumberColumns doubles it in landscape.
     */
    abstract public int getNumColumns();

    abstract public void onShortcutClicked(CommandButtonModel button);

    /**
     * Receives the positioned buttons that have an image when edit mode is saved.
     */
    abstract public void saveShortcuts(ArrayList<CommandButtonModel> items);

    private void initRegulatorControl(View view) {
        llRegulators = view.findViewById(R.id.fragment_remotecontrol_ll_regulator);
        if (!isSoundControlEnabled()) {
            llRegulators.setVisibility(View.GONE);
        }
    }

    SeekBar sbRegulator;

    ImageView ivRegulatorIcon;

    ImageView ivRegulatorNext;

    private void initGridView(View view) {
        ArrayList<CommandButtonModel> items = getShortcuts();
        // The raw list goes through CommandButtonManager with the current column count and
        // orientation before the adapter receives it.
        items = CommandButtonManager.prepareButtonsForGridView(items, getNumberColumns(), isInLandscape());
        adapter = new RemoteControlGridAdapter(getActivity(), items, getNumberColumns());

        gv = view.findViewById(R.id.gvAdvancedRemote);
        gv.setNumColumns(getNumberColumns());
        gv.setOnItemLongClickListener(this);
        gv.setOnItemClickListener(this);
        // The dragged button's position is what the color picker later applies its choice to.
        gv.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                lastPosition = position;
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Following each move keeps lastPosition on the dragged button's current cell; a
                // drag from 2 to 5 leaves it at 5.
                lastPosition = newPosition;
            }
        });
        gv.setAdapter(adapter);
    }

    private void initEditModeView(View view) {
        llEditModeBottomPanel = view.findViewById(R.id.llRemoteControlEditModeBottomPanel);
        view.findViewById(R.id.btnRemoteControlEditFinish).setOnClickListener(this);
        view.findViewById(R.id.btnRemoteControlEditCancel).setOnClickListener(this);
        view.findViewById(R.id.btnRemoteControlBackgroundColor).setOnClickListener(this);
    }

    private void initAds(View view) {
        // Premium builds hide the ad view; otherwise tapping it opens the advertised app's store
        // listing.
        if (AppManager.isPremiumVersion(getContext())) {
            (view.findViewById(R.id.fragment_remotecontrol_rl_advertising)).setVisibility(View.GONE);
        } else {
            (view.findViewById(R.id.fragment_remotecontrol_rl_advertising)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The market URI is tried first, and the https page is the fallback when
                        // no activity handles it; the tap is tracked in both cases.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zendavik.orcgenocide")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide")));
                    }
                    TrackerManager.trackUiAction(getActivity(), "ad-orcgenocide");
                }
            });
        }
    }

    private void showColorEditDialog() {
        ArrayList<CharSequence> colors = new ArrayList<>();
        // The picker list always starts with one fixed color, turned into a bitmap and
        // Base64-encoded.
        colors.add(Utils.getBase64String(Utils.getBitmapByColor("#14000000")));

        for (CommandButtonModel btn : getShortcuts()) {
            // Then each distinct non-null background from the stored shortcuts is added once;
            // values already in the list are skipped through contains.
            if (btn.getBackground() != null && !colors.contains(btn.getBackground())) {
                colors.add(btn.getBackground());
            }
        }


        ColorPickerDialogFragment colorPicker = ColorPickerDialogFragment.newInstance(colors);

        colorPicker.show(getChildFragmentManager(), colorPicker.getClass().toString());
    }

    /**
     * Decides whether the regulator row is shown at creation and after edit mode ends.
     */
    abstract public boolean isSoundControlEnabled();

    abstract public void onCustomRegulatorChanged(int value, int id);
}
