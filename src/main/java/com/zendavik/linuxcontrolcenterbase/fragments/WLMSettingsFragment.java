/*
 * Edits the current simple device's settings: its display name, its mouse options and a list of
 * custom shortcut buttons. onCreateView fills the name and mouse widgets from the model once,
 * onResume rebuilds the shortcut rows each time, and onPause reads the widgets back into the model
 * fetched from DeviceManager and saves it. New shortcuts come from a popup menu, either a
 * predefined one from a chooser dialog or a custom one whose icon comes from the icon picker, and
 * both routes end in addCommand. ivIconForResult and shortcutForResult record which row an
 * incoming icon belongs to between opening the picker and receiving its result. lastx and maxY
 * hold the grid position the next added shortcut builds on.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.IconPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WLMShortcutSingleChooserDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.OnIconPickedListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.SimpleRemoteShortcutSelectedListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceShortcutModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;

public class WLMSettingsFragment extends Fragment implements View.OnClickListener, OnIconPickedListener, SimpleRemoteShortcutSelectedListener {

    /**
     * Sensitivity bounds for its seek bar, whose progress runs from 0 to MAX - MIN, so progress 0
     * means sensitivity 1 and progress 19 means 20.
     */
    final static int MIN_MOUSE_SENSITIVITY = 1;
    final static int MAX_MOUSE_SENSITIVITY = 20;

    /**
     * Update interval bounds, mapped onto the seek bar the same way: progress 0 is 24 and the top
     * progress, 976, is 1000.
     */
    final static int MIN_MOUSE_INTERVAL = 24;
    final static int MAX_MOUSE_INTERVAL = 1000;

    CheckBox cbInvertScroll, cbShowMouseButtons, cbShowMouseScrollbar, cbShowHorizontalMouseScrollbar, cbEnableMiddleMouse, cbEnableLeftHandMode, cbShowMiniKeyboard;

    EditText etMouseSensitivity;
    EditText etMouseInterval;
    SeekBar sbMouseSensitivity;
    SeekBar sbInterval;

    /**
     * Cached by initCustomShortcuts and used by addShortcut to inflate each row; like
     * llCustomShortcuts it stays null until onResume has run.
     */
    LayoutInflater inflater;
    EditText etName;

    LinearLayout llCustomShortcuts;
    /**
     * Target of a pending icon result: the row's ImageView and its shortcut. A null
     * ivIconForResult means the next picked icon creates a new command instead of replacing an
     * existing one.
     */
    ImageView ivIconForResult;
    CommandButtonModel shortcutForResult;
    /**
     * Column and row of the last shortcut in the grid, set by getButtons and advanced by
     * addCommand before each new shortcut is placed.
     */
    int lastx, maxY;

    public WLMSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_simpledevice_settings, container, false);

        TrackerManager.trackScreen(getActivity(), "screen-settings-simple");

        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.settings));

        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        // Shortcut rows are not built here but in onResume, which uses getView(), and that only
        // returns this view after this method has returned.
        initGeneral(view, model);
        initMouseView(view, model);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and clears the old rows first, so rows are never doubled and always
        // reflect the model as DeviceManager returns it at that moment.
        initCustomShortcuts(getActivity(), getView(), DeviceManager.getCurrentSimpleDevice(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();

        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        // Name and invert-scroll are stored before the try block, so they are kept even if a
        // number below fails to parse.
        model.setDisplayName(etName.getText().toString());

        model.getMouse().setInvertScroll(cbInvertScroll.isChecked());

        // If the sensitivity or interval text is empty or not a number, parsing throws and every
        // setting after it in this block is skipped, yet the model is still saved. Sensitivity
        // accepts decimals here, e.g. "2.5", although the text watcher only syncs whole numbers to
        // the seek bar.
        try {
            model.getMouse().setSensitivity(Float.parseFloat(etMouseSensitivity.getText().toString()));
            model.getMouse().setUpdateInterval(Integer.parseInt(etMouseInterval.getText().toString()));
            model.getMouse().setInvertScroll(cbInvertScroll.isChecked());
            model.getMouse().setShowMouseButtons(cbShowMouseButtons.isChecked());
            model.getMouse().setLeftHandMouse(cbEnableLeftHandMode.isChecked());
            model.getMouse().setShowScrollBar(cbShowMouseScrollbar.isChecked());
            model.getMouse().setShowHorizontalScrollBar(cbShowHorizontalMouseScrollbar.isChecked());
            model.getMouse().setShowMiniKeyboard(cbShowMiniKeyboard.isChecked());
            model.getMouse().setShowMiddleMouseButton(cbEnableMiddleMouse.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DeviceManager.saveSimpleDevice(getActivity(), model);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnSimpleDeviceSettingsSelectShortcuts) {

            PopupMenu popup = new PopupMenu(getActivity(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.settings_simple_dropdown_command, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.action_defined_command) {
                        WLMShortcutSingleChooserDialogFragment wlmShortcutSingleChooserDialogFragment = WLMShortcutSingleChooserDialogFragment.newInstance();
                        wlmShortcutSingleChooserDialogFragment.show(getChildFragmentManager(), WLMShortcutSingleChooserDialogFragment.class.getSimpleName());
                    } else if (id == R.id.action_cumstom_command) {
                        // Clearing the pending row makes the picked icon start a new command in
                        // onIconPicked or handleBitmap, rather than replace the icon of the row
                        // last tapped.
                        ivIconForResult = null;
                        startIconPickerDialog();
                    }
                    return true;
                }
            });

            popup.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful REQ_IMAGE result is handled; canceled picks and other request codes
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IconPickerDialogFragment.REQ_IMAGE:
                    // The image is loaded from its content URI; any failure, including running out
                    // of memory on a large image, is printed and the pick is dropped.
                    try {
                        Uri selectedImage = data.getData();
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                        handleBitmap(bitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Without an icon row waiting for a result, the image starts a new custom command, as in
     * onIconPicked. Otherwise every shortcut equal to shortcutForResult gets the new image.
     */
    private void handleBitmap(Bitmap bitmap) {
        if (ivIconForResult == null) {
            addCommand(Utils.getBase64String(bitmap), "command 0", "");
            return;
        }

        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        for (CommandButtonModel shortcut : model.getShortcutsNew()) {
            if (shortcut.equals(shortcutForResult)) {
                shortcut.setImg(Utils.getBase64String(bitmap));
                ivIconForResult.setImageBitmap(bitmap);
            }
        }
    }

    private void initGeneral(View view, SimpleDeviceModel model) {
        etName = (EditText) view.findViewById(R.id.etSimpleDeviceSettingsDisplayName);
        etName.setText(model.getDisplayName());
    }

    private void initCustomShortcuts(Activity activity, View view, SimpleDeviceModel model) {
        // Returns without doing anything when there is no activity, view or current device yet,
        // which leaves any existing rows in place.
        if (activity == null || view == null || model == null)
            return;

        inflater = activity.getLayoutInflater();
        Button btnSelect = (Button) view.findViewById(R.id.btnSimpleDeviceSettingsSelectShortcuts);
        btnSelect.setOnClickListener(this);

        llCustomShortcuts = (LinearLayout) view.findViewById(R.id.fragment_simplesettings_ll_commands);
        // Clearing before re-adding keeps repeated onResume calls from duplicating rows.
        llCustomShortcuts.removeAllViews();

        // getButtons also sets lastx and maxY, which addCommand relies on, so this must run before
        // any shortcut is added.
        ArrayList<CommandButtonModel> shortcuts = getButtons(model.getShortcutsNew(), model.getNumColumns());

        for (final CommandButtonModel shortcut : shortcuts) {
            addShortcut(shortcut);
        }
    }

    private void addShortcut(final CommandButtonModel shortcut) {
        // Inflated with attachToRoot false, so the row gets the container's layout params and is
        // then appended explicitly at the end.
        LinearLayout llCustomShortcut = (LinearLayout) inflater.inflate(R.layout.cell_simpleremote_settings_custom_command, llCustomShortcuts, false);

        ImageView ivIcon = (ImageView) llCustomShortcut.findViewById(R.id.ivSimpleDeviceSettingsCustomShortcutIcon);
        ivIcon.setImageBitmap(Utils.getBitmapByBase64String(shortcut.getImg()));
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records this row and its shortcut, so the icon that comes back through
                // onIconPicked or handleBitmap replaces this shortcut's image.
                ivIconForResult = (ImageView) view;
                shortcutForResult = shortcut;
                startIconPickerDialog();
            }
        });

        EditText etId = (EditText) llCustomShortcut.findViewById(R.id.etSimpleDeviceSettingsCustomShortcutID);
        etId.setText(shortcut.getCode());
        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Every edit is written straight into the shortcut object, with no check on
                    // the text.
                    shortcut.setCode(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageButton btnRemove = (ImageButton) llCustomShortcut.findViewById(R.id.ibvSimpleDeviceSettingsCustomShortcutDelete);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the shortcut from the device's list and its row from the container.
                // lastx and maxY are not lowered, so later additions continue after the old last
                // position.
                SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
                model.getShortcutsNew().remove(shortcut);
                // The button's parent must be the row itself, a direct child of llCustomShortcuts,
                // or removeView will not find it.
                llCustomShortcuts.removeView((View) view.getParent());
            }
        });

        llCustomShortcuts.addView(llCustomShortcut);
    }

    private void startIconPickerDialog() {
        // The result is handled by onIconPicked and by onActivityResult under REQ_IMAGE, and both
        // read ivIconForResult to decide where the icon goes.
        DialogFragment iconPickerDialogFragment = IconPickerDialogFragment.newInstance();
        iconPickerDialogFragment.show(getChildFragmentManager(), IconPickerDialogFragment.class.getCanonicalName());
    }

    private void initMouseView(View view, SimpleDeviceModel model) {
        cbInvertScroll = (CheckBox) view.findViewById(R.id.cbSimpleSettingsMouseInvertScroll);
        cbInvertScroll.setChecked(model.getMouse().isInvertScroll());

        cbShowMouseButtons = (CheckBox) view.findViewById(R.id.cbSimpleSettingsMouseShowButtons);
        cbShowMouseButtons.setChecked(model.getMouse().isShowMouseButtons());

        cbShowMiniKeyboard = (CheckBox) view.findViewById(R.id.cbSimpleSettingsMouseMiniKeyboard);
        cbShowMiniKeyboard.setChecked(model.getMouse().isShowMiniKeyboard());

        cbEnableMiddleMouse = (CheckBox) view.findViewById(R.id.cbSimpleSettingsMouseEnableMiddleMouse);
        cbEnableMiddleMouse.setChecked(model.getMouse().isShowMiddleMouseButton());

        cbEnableLeftHandMode = (CheckBox) view.findViewById(R.id.cbSimpleSettingsMouseEnableLeftHandMode);
        cbEnableLeftHandMode.setChecked(model.getMouse().isLeftHandMouse());

        cbShowMouseScrollbar = (CheckBox) view.findViewById(R.id.cbSimpleSettingsMouseShowScrollbar);
        cbShowMouseScrollbar.setChecked(model.getMouse().isShowScrollBar());

        cbShowHorizontalMouseScrollbar = (CheckBox) view.findViewById(R.id.cbSimpleSettingsMouseShowHorizontalScrollbar);
        cbShowHorizontalMouseScrollbar.setChecked(model.getMouse().isShowHorizontalScrollBar());

        etMouseInterval = (EditText) view.findViewById(R.id.etSimpleSettingsMouseUpdateInterval);
        final int interval = model.getMouse().getUpdateInterval();
        // The text is set before the watcher is attached, so this initial value does not trigger
        // the watcher while sbInterval is still unassigned.
        etMouseInterval.setText(String.valueOf(interval));
        etMouseInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Maps typed text to bar progress, e.g. "100" gives 76. Empty or non-numeric
                    // text throws and leaves the bar as it is. Out-of-range numbers push the bar
                    // to an end but stay in the text, which onPause saves as typed.
                    int value = Integer.valueOf(s.toString());
                    value = value - MIN_MOUSE_INTERVAL;
                    sbInterval.setProgress(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sbInterval = (SeekBar) view.findViewById(R.id.sbSimpleSettingsMouseUpdateInterval);
        // The range is 0 to 976; e.g. a stored interval of 100 starts the bar at progress 76.
        sbInterval.setMax(MAX_MOUSE_INTERVAL - MIN_MOUSE_INTERVAL);
        sbInterval.setProgress(interval - MIN_MOUSE_INTERVAL);
        sbInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the text. The watcher's own setProgress calls arrive with
                // fromUser false, which stops text and bar from updating each other in a loop.
                if (fromUser)
                    etMouseInterval.setText(String.valueOf(progress + MIN_MOUSE_INTERVAL));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The stored float is cut to a whole number for display, e.g. 2.7 shows as 2, and onPause
        // then saves 2 unless the field is edited.
        final int sensitivity = (int) model.getMouse().getSensitivity();
        etMouseSensitivity = (EditText) view.findViewById(R.id.etSimpleSettingsMouseSensitivity);
        etMouseSensitivity.setText(String.valueOf(sensitivity));
        etMouseSensitivity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same mapping as the interval, e.g. "5" gives progress 4. Decimal text such
                    // as "2.5" fails Integer.valueOf and leaves the bar unchanged.
                    int value = Integer.valueOf(s.toString());
                    value -= MIN_MOUSE_SENSITIVITY;
                    sbMouseSensitivity.setProgress(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sbMouseSensitivity = (SeekBar) view.findViewById(R.id.sbSimpleSettingsMouseUpdateSensitivity);
        // Progress 0 to 19 covers sensitivities 1 to 20.
        sbMouseSensitivity.setMax(MAX_MOUSE_SENSITIVITY - MIN_MOUSE_SENSITIVITY);
        sbMouseSensitivity.setProgress(sensitivity - MIN_MOUSE_SENSITIVITY);
        sbMouseSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // E.g. dragging to progress 4 writes "5".
                if (fromUser)
                    etMouseSensitivity.setText(String.valueOf(progress + MIN_MOUSE_SENSITIVITY));
            }
        });
    }

    private void addCommand(String imgBase64, String code, String desc) {
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());

        // Moves one column right and wraps to a new row at the column count, e.g. with 4 columns
        // (3, 1) becomes (0, 2). For an empty list getButtons left (-1, 0), so the first command
        // lands at (0, 0).
        lastx++;
        if (lastx >= model.getNumColumns()) {
            maxY++;
            lastx = 0;
        }
        model.getShortcutsNew().add(new CommandButtonModel(lastx, maxY, imgBase64, null, code, desc));
        // addShortcut gets the element just appended, so the row and the list entry share one
        // object, and later edits in the row change that entry.
        addShortcut(model.getShortcutsNew().get(model.getShortcutsNew().size() - 1));
    }

    /**
     * Orders entries row-major by position. They are laid into (maxY + 1) * numCols slots, and
     * unfilled slots are then dropped. Empty input is returned as is and sets lastx to -1 and maxY
     * to 0, so the first addition goes to (0, 0).
     */
    private ArrayList<CommandButtonModel> getButtons(ArrayList<CommandButtonModel> entries, int numCols) {
        if (entries.size() == 0) {
            lastx = -1;
            maxY = 0;
            return entries;
        }

        //Find the last occupied position
        maxY = 0;
        // maxY ends as the largest posy. Whenever a higher row is found, lastx restarts from that
        // entry's posx and then rises to any larger posx in the same row.
        for (CommandButtonModel model : entries) {
            if (model.getPosy() > maxY) {
                maxY = model.getPosy();
                lastx = model.getPosx();
            }
            if (model.getPosy() == maxY && model.getPosx() > lastx) {
                lastx = model.getPosx();
            }
        }

        //Add all buttons first and later replace the keys
        ArrayList<CommandButtonModel> newEntries = new ArrayList<>();
        for (int i = 0; i < (maxY + 1) * numCols; i++) {
            newEntries.add(new CommandButtonModel());
        }

        for (CommandButtonModel entry : entries) {
            // Slots are row-major, e.g. with 3 columns the entry at x 2, y 1 goes to slot 5.
            // Entries past the last slot are dropped, and when two entries share a slot only the
            // later one is kept.
            int index = entry.getPosy() * numCols + entry.getPosx();
            if (index < newEntries.size()) {
                newEntries.set(index, entry);
            }
        }

        //Remove empty buttons
        for (int i = newEntries.size() - 1; i >= 0; i--) {
            // Any slot whose image is null is removed, whether it is a filler or a real entry.
            // Walking backwards keeps the indices not yet visited valid.
            if (newEntries.get(i).getImg() == null) {
                newEntries.remove(i);
            }
        }
        return newEntries;
    }

    @Override
    public void onIconPicked(Bitmap iconBitmap) {
        // A set ivIconForResult means an existing row asked for this icon; otherwise the icon
        // becomes a new custom command with code "command 0" and an empty description.
        if (ivIconForResult != null) {
            ivIconForResult.setImageBitmap(iconBitmap);
            shortcutForResult.setImg(Utils.getBase64String(iconBitmap));
        } else {
            addCommand(Utils.getBase64String(iconBitmap), "command 0", "");
        }
    }

    @Override
    public void onSimpleShortcutsSelected(SimpleDeviceShortcutModel shortcut) {
        // The predefined shortcut's image resource is turned into Base64 so it is stored like a
        // custom icon, and its command and description are copied over.
        addCommand(Utils.getBase64String(getActivity(), shortcut.getImageRes(getActivity())), shortcut.getCommand(), shortcut.getDesc());
    }
}
