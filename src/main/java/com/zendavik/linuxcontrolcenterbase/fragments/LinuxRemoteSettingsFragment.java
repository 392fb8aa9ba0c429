/*
 * Edits the settings of the device returned by DeviceManager.getCurrentAdvancedDevice.
 * onCreateView copies the device's general, download folder, keyboard, mouse and monitor values
 * into fields, onResume rebuilds the rows for shortcuts, regulators and screen captures, and
 * onPause writes the fixed fields back through saveSettings and saves the device. The row editors
 * write into the device's lists on every keystroke: each one looks the device up again and finds
 * its model with equals. Picking a command or an icon takes two steps: a row stores its target
 * view in etCommandForResult or ivIconForResult, then onActivityResult or onIconPicked reads that
 * view's tag to find the model to update. The fields maxY and lastx form a grid cursor that
 * getButtons sets from the stored shortcuts and addBlankShortcut advances.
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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.zendavik.linuxcommandbibliotheca.CommandBibliothecaActivity;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.OsTypeAdapter;
import com.zendavik.linuxcontrolcenterbase.adapter.OsVersionAdapter;
import com.zendavik.linuxcontrolcenterbase.constants.CommandConstants;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.AddSoundRegulatorDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.FolderPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.IconPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.AddSoundRegulatorDialogInterface;
import com.zendavik.linuxcontrolcenterbase.interfaces.FolderPickerInterface;
import com.zendavik.linuxcontrolcenterbase.interfaces.OnIconPickedListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.PopupMenuManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.Regulator;
import com.zendavik.linuxcontrolcenterbase.models.Spy;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as its own click handler for the section headers and the add and choose buttons. It also
 * implements the icon picker, folder picker and sound regulator callbacks, whose methods sit at
 * the end of the class and feed handleBitmap, the download field and addRegulator.
 */
public class LinuxRemoteSettingsFragment extends Fragment implements OnClickListener,
        OnIconPickedListener, FolderPickerInterface,
        AddSoundRegulatorDialogInterface {

    /**
     * Request code that showCommandPickerDialog passes to startActivityForResult and that
     * onActivityResult matches to read the picked command.
     */
    public static final int REQ_PICK_COMMAND = 112;
    /**
     * Bounds for the two mouse sliders. A SeekBar counts from 0, so each bar's max is MAX minus
     * MIN, and values are shifted by MIN in both directions. A stored interval of 100 becomes
     * progress 76 on a bar of max 976, and a sensitivity of 5 becomes progress 4 on a bar of max
     * 19.
     */
    static final int MIN_MOUSE_INTERVAL = 24, MAX_MOUSE_INTERVAL = 1000, MIN_MOUSE_SENSITIVITY = 1, MAX_MOUSE_SENSITIVITY = 20;

    EditText etSudoPassword, etKeyboardSendText, etKeyboardSendKey, etDownloadDir, etMouseInterval, etMouseSensitivity,
            etDisplayName, etMouseMove, etMouseLeftClick, etMouseRightClick, etMouseMiddleClick,
            etMouseScrollHorizontalUp, etMouseScrollHorizontalDown, etMouseScrollVerticalUp, etMouseScrollVerticalDown, etMouseLeftUp,
            etMouseLeftDown, etCpu, etBattery;

    EditText etSwapMax, etSwapUsed, etMemoryMax, etMemoryUsed, etBTName, etBtAddress, etInternalIp, etExternalIp, etEnvExport;

    CheckBox cbNoSudoPassword, cbInbuildKeyboard, cbInvertScroll, cbMouseMiniKeyboard,
            cbShowMouseButtons, cbEnableLeftHandMode, cbEnableMiddleMouse, cbShowMouseScrollbar, cbShowHorizontalMouseScrollbar,
            cbAdvancedMode;

    /**
     * Containers holding one inflated row per shortcut, regulator and screen capture. Each is
     * cleared and refilled in onResume, grows through the add actions and shrinks through the row
     * menus' delete action.
     */
    LinearLayout llCustomCommands, llCustomRegulators, llCustomScreenspy;

    /**
     * Collapsible section bodies. A tap on the matching header in onClick switches each one
     * between GONE and VISIBLE.
     */
    View llCommands, llGeneral, llMouse, llKeyboard, llRegulator, llMonitor, llScreenspy;

    /**
     * Grid cursor for new shortcuts: maxY is the highest row in use and lastx the highest column
     * used in that row. getButtons sets them from the stored shortcuts and addBlankShortcut moves
     * them one cell forward.
     */
    int maxY, lastx;
    /**
     * The icon view waiting for a picked image. Its tag, a CommandButtonModel or a Regulator,
     * tells handleBitmap which model to change. It is not cleared after use, so a later picker
     * result goes to the same view until another icon tap replaces it.
     */
    ImageView ivIconForResult = null;
    /**
     * The command field waiting for a command from the library. A row's menu sets it just before
     * showCommandPickerDialog, and onActivityResult writes the result into it.
     */
    EditText etCommandForResult = null;

    SeekBar sbMouseInterval, sbSensitivity;

    Spinner spOsType, spOsVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.settings));

        // Views routed to this fragment's onClick: the seven section headers and the four add or
        // choose buttons. Each id must exist in fragment_settings, because the loop below calls
        // setOnClickListener on the findViewById result without checking it.
        int[] CLICKABLES = new int[]{
                R.id.fragment_settings_tv_commands, R.id.fragment_settings_tv_general, R.id.fragment_settings_tv_keyboard, R.id.fragment_settings_tv_monitor,
                R.id.fragment_settings_tv_mouse, R.id.fragment_settings_tv_regulators, R.id.fragment_settings_tv_screenspy,
                R.id.fragment_settings_btn_custom_regulators, R.id.fragment_settings_btn_add_screen, R.id.fragment_settings_btn_add_shortcut,
                R.id.fragment_settings_btn_choose_download_folder
        };

        // Without a current device, the screen shows a generic error and moves to the device list.
        // The view is still returned, but no field is looked up; saveSettings copes with this
        // because it returns before touching the fields when the device is null.
        Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
        if (cdd == null) {
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
            FragmentManagerPro.startDevicelistFragment(getActivity());
        } else {
            // These calls only fill the fixed fields. The rows for shortcuts, regulators and
            // screen captures are built in onResume, which runs after this view exists.
            initGeneralSettingsView(v, cdd);
            initDownloadFolderView(v, cdd);
            initMouseView(v, cdd);
            initMonitorView(v, cdd);

            for (int id : CLICKABLES) {
                v.findViewById(id).setOnClickListener(this);
            }

            llCommands = v.findViewById(R.id.fragment_settings_ll_commands);
            llGeneral = v.findViewById(R.id.fragment_settings_ll_general);
            llMouse = v.findViewById(R.id.fragment_settings_ll_mouse);
            llKeyboard = v.findViewById(R.id.fragment_settings_ll_keyboard);
            llRegulator = v.findViewById(R.id.fragment_settings_ll_regulators);
            llMonitor = v.findViewById(R.id.fragment_settings_ll_monitor);
            llScreenspy = v.findViewById(R.id.fragment_settings_ll_screenspy);

            // The box starts from the stored mode. Its listener does nothing, so the new state
            // takes effect only when saveSettings reads isChecked.
            cbAdvancedMode = (CheckBox) v.findViewById(R.id.cbSettingsAdvanced);
            cbAdvancedMode.setChecked(cdd.getGeneral().isAdvancedSettingsMode());
            cbAdvancedMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the screen once per fragment creation, not once per view creation.
        TrackerManager.trackScreen(getActivity(), "screen-settings-advanced");
    }

    /**
     * Copies the ten monitor command strings from the device into their fields; saveSettings
     * writes the same ten fields back.
     */
    private void initMonitorView(View v, Device cdd) {
        etCpu = (EditText) v.findViewById(R.id.etMonitorCpu);
        etCpu.setText(cdd.getMonitor().getCpuCommand());

        etBattery = (EditText) v.findViewById(R.id.etMonitorBattery);
        etBattery.setText(cdd.getMonitor().getBatteryCommand());

        etSwapMax = (EditText) v.findViewById(R.id.etMonitorSwapMax);
        etSwapMax.setText(cdd.getMonitor().getMaxSwapCommand());

        etSwapUsed = (EditText) v.findViewById(R.id.etMonitorSwapUsed);
        etSwapUsed.setText(cdd.getMonitor().getUsedSwapCommand());

        etMemoryMax = (EditText) v.findViewById(R.id.etMonitorRamMax);
        etMemoryMax.setText(cdd.getMonitor().getMaxMemoryCommand());

        etMemoryUsed = (EditText) v.findViewById(R.id.etMonitorRamUsed);
        etMemoryUsed.setText(cdd.getMonitor().getUsedMemoryCommand());

        etBTName = (EditText) v.findViewById(R.id.etMonitorBluetoothName);
        etBTName.setText(cdd.getMonitor().getBluetoothNameCommand());

        etBtAddress = (EditText) v.findViewById(R.id.etMonitorBluetoothAdress);
        etBtAddress.setText(cdd.getMonitor().getBluetoothAddressCommand());

        etInternalIp = (EditText) v.findViewById(R.id.etMonitorInternalIp);
        etInternalIp.setText(cdd.getMonitor().getInternalIpCommand());

        etExternalIp = (EditText) v.findViewById(R.id.etMonitorExternalIp);
        etExternalIp.setText(cdd.getMonitor().getExternalIpCommand());
    }

    /**
     * Fills the keyboard and mouse controls. Most controls only hold values until saveSettings
     * runs. The built-in keyboard box is the exception: it saves the device at once. The interval
     * and sensitivity fields are also kept in step with their sliders.
     */
    private void initMouseView(View v, Device cdd) {
        cbMouseMiniKeyboard = (CheckBox) v.findViewById(R.id.cbSimpleSettingsMouseMiniKeyboard);
        cbMouseMiniKeyboard.setChecked(cdd.getMouse().isShowMiniKeyboard());

        cbInbuildKeyboard = (CheckBox) v.findViewById(R.id.cbSimpleSettingsKeyboardAndroidInbuild);
        // Keyboard type 1 checks the box. Any other stored value leaves it unchecked, and
        // saveSettings later writes 0 for it.
        cbInbuildKeyboard.setChecked(cdd.getKeyboard().getType() == 1);

        cbInbuildKeyboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The device is fetched again and saved immediately, with type 1 for checked and 0
                // for unchecked. The listener returns early when there is no device or the
                // fragment has no activity. saveSettings writes the same type again on pause.
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                Activity a = getActivity();
                if (cdd == null || a == null) {
                    return;
                } else {
                    cdd.getKeyboard().setType(cbInbuildKeyboard.isChecked() ? 1 : 0);
                    DeviceManager.saveDevice(getActivity(), cdd);
                }
            }
        });

        etKeyboardSendText = (EditText) v.findViewById(R.id.etSettingsKeyboardSendText);
        etKeyboardSendText.setText(cdd.getKeyboard().getTextCommand());

        etKeyboardSendKey = (EditText) v.findViewById(R.id.etSettingsKeyboardSendKey);
        etKeyboardSendKey.setText(cdd.getKeyboard().getKeyCommand());


        cbInvertScroll = (CheckBox) v.findViewById(R.id.cbSimpleSettingsMouseInvertScroll);
        cbInvertScroll.setChecked(cdd.getMouse().isInvertScroll());

        etMouseMove = (EditText) v.findViewById(R.id.etSettingsMouseMove);
        etMouseMove.setText(cdd.getMouse().getMoveCommand());

        etMouseLeftClick = (EditText) v.findViewById(R.id.etSettingsMouseLeftClick);
        etMouseLeftClick.setText(cdd.getMouse().getLeftClickCommand());

        etMouseRightClick = (EditText) v.findViewById(R.id.etSettingsMouseRightClick);
        etMouseRightClick.setText(cdd.getMouse().getRightClickCommand());

        etMouseMiddleClick = (EditText) v.findViewById(R.id.etSettingsMouseMiddleClick);
        etMouseMiddleClick.setText(cdd.getMouse().getMiddleClickCommand());
        etMouseScrollVerticalUp = (EditText) v.findViewById(R.id.etSettingsMouseVerticalScrollUp);
        etMouseScrollVerticalUp.setText(cdd.getMouse().getScrollUpCommand());

        etMouseScrollVerticalDown = (EditText) v.findViewById(R.id.etSettingsMouseVerticalScrollDown);
        etMouseScrollVerticalDown.setText(cdd.getMouse().getScrollDownCommand());

        etMouseScrollHorizontalUp = (EditText) v.findViewById(R.id.etSettingsMouseHorizontalScrollUp);
        etMouseScrollHorizontalUp.setText(cdd.getMouse().getScrollHorizontalUpCommand());

        etMouseScrollHorizontalDown = (EditText) v.findViewById(R.id.etSettingsMouseHorizontalScrollDown);
        etMouseScrollHorizontalDown.setText(cdd.getMouse().getScrollHorizontalDownCommand());

        cbShowMouseButtons = (CheckBox) v.findViewById(R.id.cbSimpleSettingsMouseShowButtons);
        cbShowMouseButtons.setChecked(cdd.getMouse().isShowMouseButtons());

        cbEnableLeftHandMode = (CheckBox) v.findViewById(R.id.cbSimpleSettingsMouseEnableLeftHandMode);
        cbEnableLeftHandMode.setChecked(cdd.getMouse().isLeftHandMouse());

        cbEnableMiddleMouse = (CheckBox) v.findViewById(R.id.cbSimpleSettingsMouseEnableMiddleMouse);
        cbEnableMiddleMouse.setChecked(cdd.getMouse().isShowMiddleMouseButton());

        cbShowMouseScrollbar = (CheckBox) v.findViewById(R.id.cbSimpleSettingsMouseShowScrollbar);
        cbShowMouseScrollbar.setChecked(cdd.getMouse().isShowScrollBar());

        cbShowHorizontalMouseScrollbar = (CheckBox) v.findViewById(R.id.cbSimpleSettingsMouseShowHorizontalScrollbar);
        cbShowHorizontalMouseScrollbar.setChecked(cdd.getMouse().isShowHorizontalScrollBar());

        etMouseLeftDown = (EditText) v.findViewById(R.id.fragment_settings_et_mouse_left_down);
        etMouseLeftDown.setText(cdd.getMouse().getLeftDownCommand());

        etMouseLeftUp = (EditText) v.findViewById(R.id.fragment_settings_et_mouse_left_up);
        etMouseLeftUp.setText(cdd.getMouse().getLeftUpCommand());

        // The stored interval goes into the field before the watcher is attached. The watcher
        // moves sbMouseInterval, which is only looked up further down, so setting the text after
        // attaching would reach a null slider.
        etMouseInterval = (EditText) v.findViewById(R.id.etSimpleSettingsMouseUpdateInterval);
        final int interval = cdd.getMouse().getUpdateInterval();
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
                    // Maps field text to slider progress: "500" gives progress 476. Text that is
                    // not an integer, such as an empty field while typing, throws and is logged,
                    // and the slider stays where it was. A number below the range, such as "10",
                    // gives progress -14, which SeekBar clamps to 0.
                    int value = Integer.valueOf(s.toString()) - MIN_MOUSE_INTERVAL;
                    sbMouseInterval.setProgress(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sbMouseInterval = (SeekBar) v.findViewById(R.id.sbSimpleSettingsMouseUpdateInterval);
        // Range 0 to 976, which covers intervals 24 to 1000 after the MIN shift.
        sbMouseInterval.setMax(MAX_MOUSE_INTERVAL - MIN_MOUSE_INTERVAL);
        sbMouseInterval.setProgress(interval - MIN_MOUSE_INTERVAL);
        sbMouseInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user rewrite the text. When the watcher above moves the bar,
                // fromUser is false, so text and slider don't keep updating each other. For
                // example, dragging to 476 writes "500", whose watcher sets progress 476 again
                // with fromUser false.
                if (fromUser) {
                    etMouseInterval.setText(String.valueOf(progress + MIN_MOUSE_INTERVAL));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Sensitivity is stored as a float and the cast drops the fraction, so 2.7 shows as 2 in
        // the field and on the bar.
        final int sensitivity = (int) cdd.getMouse().getSensitivity();
        etMouseSensitivity = (EditText) v.findViewById(R.id.etSimpleSettingsMouseSensitivity);
        etMouseSensitivity.setText(String.valueOf(sensitivity));
        // Attached before sbSensitivity is assigned, which works because the text was set on the
        // line above before the watcher existed.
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
                    // Same mapping as for the interval, shifted by MIN_MOUSE_SENSITIVITY: "5"
                    // gives progress 4, and non-numbers are logged and leave the bar unchanged.
                    int value = Integer.valueOf(s.toString()) - MIN_MOUSE_SENSITIVITY;
                    sbSensitivity.setProgress(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sbSensitivity = (SeekBar) v.findViewById(R.id.sbSimpleSettingsMouseUpdateSensitivity);
        sbSensitivity.setMax(MAX_MOUSE_SENSITIVITY - MIN_MOUSE_SENSITIVITY);
        sbSensitivity.setProgress(sensitivity - MIN_MOUSE_SENSITIVITY);
        sbSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 19, the bar's maximum, writes "20".
                    etMouseSensitivity.setText(String.valueOf(progress + MIN_MOUSE_SENSITIVITY));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Builds the screen capture rows from the device's list. Clearing the container first keeps
     * repeated onResume calls from stacking duplicate rows.
     */
    private void initScreenSpy(View layout, LayoutInflater inflater, final Device cdd) {
        llCustomScreenspy = (LinearLayout) layout.findViewById(R.id.fragment_settings_ll_custom_screenspy);
        llCustomScreenspy.removeAllViews();
        for (final Spy spy : cdd.getSpies()) {
            addScreen(inflater, spy);
        }
    }

    /**
     * Inflates one row for a Spy and wires its four fields and its menu. Each field watcher finds
     * the first Spy in the device's list that equals the captured spy, and changes only that one.
     * The row is added to llCustomScreenspy at the end.
     */
    private void addScreen(LayoutInflater inflater, final Spy spy) {
        final LinearLayout llScreen = (LinearLayout) inflater.inflate(R.layout.cell_settings_agent, llCustomScreenspy, false);

        final EditText etCommand = (EditText) llScreen.findViewById(R.id.fragment_settings_et_custom_screen_command);
        etCommand.setText(spy.getCommand());
        etCommand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every character typed. The device is fetched each time rather than
                // captured when the row is built.
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<Spy> spies = cdd.getSpies();
                for (Spy i : spies) {
                    if (i.equals(spy)) {
                        i.setCommand(s.toString());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText etRefresh = (EditText) llScreen.findViewById(R.id.fragment_settings_et_custom_screen_refresh);
        etRefresh.setText(Long.toString(spy.getMaxUpdateInMillis()));
        etRefresh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that isn't a whole number, including an empty field, stores 0. Clearing
                // "10000" to retype it sets the refresh value to 0 until a digit is typed again.
                long maxUpdateTime = 0;
                try {
                    maxUpdateTime = Long.valueOf(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<Spy> spies = cdd.getSpies();
                for (Spy i : spies) {
                    if (i.equals(spy)) {
                        i.setMaxUpdateInMillis(maxUpdateTime);
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText etDownloadDelay = (EditText) llScreen.findViewById(R.id.fragment_settings_et_custom_screen_download_delay);
        etDownloadDelay.setText(Long.toString(spy.getDownloadDelay()));
        etDownloadDelay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same fallback for the download delay: any text that doesn't parse as a long
                // stores 0.
                long updateDelay = 0;
                try {
                    updateDelay = Long.valueOf(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<Spy> spies = cdd.getSpies();
                for (Spy i : spies) {
                    if (i.equals(spy)) {
                        i.setDownloadDelay(updateDelay);
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText etFileExtension = (EditText) llScreen.findViewById(R.id.fragment_settings_et_custom_screen_fileextension);
        etFileExtension.setText(spy.getFileExtension());
        etFileExtension.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The file extension is stored exactly as typed, with no check on its content.
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<Spy> spies = cdd.getSpies();
                for (Spy i : spies) {
                    if (i.equals(spy)) {
                        i.setFileExtension(s.toString());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageButton btnMore = (ImageButton) llScreen.findViewById(R.id.fragment_settings_btn_custom_screen_more);
        // The menu offers picking a command from the library or deleting this screen capture.
        btnMore.setTag(spy);
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.getMenuInflater().inflate(R.menu.settings_dropdown_screenspy, popup.getMenu());
                PopupMenuManager.forceToShowIcons(popup);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int i = item.getItemId();
                        if (i == R.id.action_commandlibrary) {
                            // Remembers this row's command field, so onActivityResult can write
                            // the picked command into it.
                            LinuxRemoteSettingsFragment.this.etCommandForResult = etCommand;
                            showCommandPickerDialog();
                            TrackerManager.trackUiAction(getActivity(), "start-command-lib");
                        }
                        if (i == R.id.action_delete) {
                            // Removes the Spy from the device's list with ArrayList.remove, which
                            // matches by equals, and removes the row from the layout. Nothing is
                            // saved here; the device is written when saveSettings runs on pause.
                            DeviceManager.getCurrentAdvancedDevice(getActivity()).getSpies().remove(spy);
                            llCustomScreenspy.removeView(llScreen);
                            TrackerManager.trackUiAction(getActivity(), "delete-shortcut");
                        }

                        return true;
                    }
                });
                popup.show();
            }
        });

        // Rows are appended in call order, so a new screen capture appears last.
        llCustomScreenspy.addView(llScreen);
    }

    /**
     * Rebuilds all three row lists every time the fragment resumes, including after the command
     * library returns. Android delivers onActivityResult before onResume, so the rebuilt rows show
     * the models as onActivityResult left them.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();

            initShortcutsView(getView(), inflater, cdd);
            initRegulatorView(getView(), inflater, cdd);
            initScreenSpy(getView(), inflater, cdd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Saves before super.onPause. Every pause, including leaving for the command library or an
        // image pick, writes the fields and ends the SSH session.
        saveSettings();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled command or image pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_PICK_COMMAND:
                    try {
                        // The picked command goes into the remembered field first. That setText
                        // fires the field's own watcher, so for shortcuts and regulators the model
                        // also gets the text through the watcher, besides the loop below.
                        String commandName = data.getStringExtra(CommandBibliothecaActivity.EXTRA_COMMAND);
                        etCommandForResult.setText(commandName);

                        // The field's tag picks the model type. Shortcut and regulator command
                        // fields carry their model as tag; a field with any other tag, or none,
                        // only receives the new text.
                        Object o = etCommandForResult.getTag();
                        if (o instanceof CommandButtonModel) {
                            CommandButtonModel sc = (CommandButtonModel) o;
                            ArrayList<CommandButtonModel> shortcuts = DeviceManager.getCurrentAdvancedDevice(getActivity()).getShortcuts();
                            // Unlike the watchers, these loops don't stop at the first match.
                            // Every equal entry receives the command and, for shortcuts and
                            // regulators, the icon string from EXTRA_ICON.
                            for (CommandButtonModel i : shortcuts) {
                                if (i.equals(sc)) {
                                    i.setCode(commandName);
                                    String bitmap = data.getStringExtra(CommandBibliothecaActivity.EXTRA_ICON);
                                    i.setImg(bitmap);
                                }
                            }
                        } else if (o instanceof Spy) {
                            Spy sc = (Spy) o;
                            ArrayList<Spy> screens = DeviceManager.getCurrentAdvancedDevice(getActivity()).getSpies();
                            for (Spy i : screens) {
                                if (i.equals(sc)) {
                                    i.setCommand(commandName);
                                }
                            }
                        } else if (o instanceof Regulator) {
                            Regulator sc = (Regulator) o;
                            ArrayList<Regulator> regulators = DeviceManager.getCurrentAdvancedDevice(getActivity()).getRegulators(getActivity());
                            for (Regulator i : regulators) {
                                if (i.equals(sc)) {
                                    i.setCommand(commandName);
                                    String bitmap = data.getStringExtra(CommandBibliothecaActivity.EXTRA_ICON);
                                    i.setIconBase64(bitmap);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The returned Uri is decoded through MediaStore into a Bitmap and passed to
                // handleBitmap. OutOfMemoryError is caught too, so an image too large to decode is
                // logged instead of ending the app.
                case IconPickerDialogFragment.REQ_IMAGE:
                    try {
                        final Uri imageUri = data.getData();
                        final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                        handleBitmap(bitmap);
                    } catch (final Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches by view id. The two icon branches remember the tapped view for handleBitmap. Each
     * header branch flips its section: GONE becomes VISIBLE, and any other state, including
     * INVISIBLE, becomes GONE.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSettingsCustomCommandIcon) {
            ivIconForResult = (ImageView) v;
            showIconPickerDialog();
            TrackerManager.trackUiAction(getActivity(), "change-shortcut-icon");
        } else if (v.getId() == R.id.fragment_settings_iv_custom_regulator_icon) {
            ivIconForResult = (ImageView) v;
            showIconPickerDialog();
            TrackerManager.trackUiAction(getActivity(), "change-regulator-icon");

        } else if (v.getId() == R.id.fragment_settings_btn_add_shortcut) {
            addBlankShortcut();
        } else if (v.getId() == R.id.fragment_settings_btn_add_screen) {
            addBlankScreen();
        } else if (v.getId() == R.id.fragment_settings_btn_choose_download_folder) {
            showFolderChooseDialog();
        } else if (v.getId() == R.id.fragment_settings_btn_custom_regulators) {
            showRegulatorPopup(v);
        } else if (v.getId() == R.id.fragment_settings_tv_general) {
            llGeneral.setVisibility(llGeneral.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (v.getId() == R.id.fragment_settings_tv_commands) {
            llCommands.setVisibility(llCommands.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (v.getId() == R.id.fragment_settings_tv_mouse) {
            llMouse.setVisibility(llMouse.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (v.getId() == R.id.fragment_settings_tv_keyboard) {
            llKeyboard.setVisibility(llKeyboard.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (v.getId() == R.id.fragment_settings_tv_regulators) {
            llRegulator.setVisibility(llRegulator.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (v.getId() == R.id.fragment_settings_tv_monitor) {
            llMonitor.setVisibility(llMonitor.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (v.getId() == R.id.fragment_settings_tv_screenspy) {
            llScreenspy.setVisibility(llScreenspy.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Places a new shortcut in the grid cell after (lastx, maxY) and wraps to column 0 of the next
     * row at the column limit. With 3 columns and the cursor at (1,1), the new shortcut lands at
     * (2,1). The next one makes lastx 3, which is at least 3, so it goes to (0,2).
     */
    private void addBlankShortcut() {
        Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
        lastx++;
        if (lastx >= cdd.getNumColumns()) {
            maxY++;
            lastx = 0;
        }
        // The new model gets the default flask drawable encoded as Base64 for its image, and its
        // remaining values start as null and empty strings.
        cdd.getShortcuts().add(new CommandButtonModel(lastx, maxY, Utils.getBase64String(getActivity(), R.drawable.iconcollection_flask), null, "", ""));
        // The row is built from the element just appended, the last in the list.
        addShortcut(getActivity().getLayoutInflater(), cdd.getShortcuts().get(cdd.getShortcuts().size() - 1));
        TrackerManager.trackUiAction(getActivity(), "add-shortcut-group");
    }

    private void addBlankScreen() {
        Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());

        // A new Spy starts with a default capture command, which holds the token [fileName] as
        // written, the numbers 10000 and 1000, and the extension "png". Its row is then appended
        // below the existing ones.
        cdd.getSpies().add(new Spy("export DISPLAY=:0; import -window root [fileName]", 10000, "png", 1000L));
        addScreen(getActivity().getLayoutInflater(), cdd.getSpies().get(cdd.getSpies().size() - 1));
        TrackerManager.trackUiAction(getActivity(), "screen-add-spyscreen");
    }

    private void showFolderChooseDialog() {
        // The chosen folder returns through onFolderPicked, which only fills the field. The folder
        // is stored when saveSettings runs.
        FolderPickerDialogFragment d = FolderPickerDialogFragment.newInstance(true, getString(R.string.choose));
        d.show(getChildFragmentManager(), d.getClass().toString());
        TrackerManager.trackUiAction(getActivity(), "change-download-folder");
    }

    /**
     * Offers three ways to add a regulator. Sound volume opens a dialog whose answer comes back
     * through onAddSoundRegulator. Brightness adds a preset with range 0 to 100 and divider 100.
     * The custom entry adds one with empty commands, range 0 to 100 and divider 1.
     */
    private void showRegulatorPopup(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.dropdown_settings_add_regulator, popup.getMenu());
        PopupMenuManager.forceToShowIcons(popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if(i==R.id.action_sound_volume){
                    showSoundRegulatorDialog();
                    TrackerManager.trackUiAction(getActivity(), "add-regulator");
                } else if(i==R.id.action_brightness){
                    // The preset's set command keeps the token [progress] as written; the values
                    // passed are max 100, min 0, divider 100 and the sun icon.
                    addRegulator("OUTPUT=`xrandr -q | grep ' connected' |  head -n 1 | cut -d ' ' -f1`;xrandr --output $OUTPUT --brightness [progress]",
                            "xrandr --verbose | awk '/Brightness:/ {print $2}'",100,0, 100.0f, Utils.getBase64String(getActivity(), R.drawable.icon_sun));
                    TrackerManager.trackUiAction(getActivity(), "add-regulator");
                } else if(i==R.id.action_custom_regulator){
                    addRegulator("","",100,0, 1.0f, Utils.getBase64String(getActivity(), R.drawable.icon_linux));
                    TrackerManager.trackUiAction(getActivity(), "add-regulator");
                }

                return true;
            }
        });
        popup.show();
    }

    /**
     * Appends a Regulator to the device's list, then renders the last element of
     * getRegulators(getActivity()), read right after the add.
     */
    private void addRegulator(String command,String getValue, int max, int min, float divider, String icon) {
        Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
        cdd.getRegulators(getActivity()).add(new Regulator(command,getValue, max, min, divider, icon));
        addRegulator(getActivity().getLayoutInflater(), cdd.getRegulators(getActivity()).get(cdd.getRegulators(getActivity()).size() - 1));
    }

    /**
     * Shown as a child dialog. This fragment implements AddSoundRegulatorDialogInterface, and
     * onAddSoundRegulator forwards its values to addRegulator.
     */
    private void showSoundRegulatorDialog() {
        AddSoundRegulatorDialogFragment d = AddSoundRegulatorDialogFragment.newInstance();
        d.show(getChildFragmentManager(), AddSoundRegulatorDialogFragment.class.getName());
    }

    /**
     * Copies every fixed field into the device, saves it, then ends the SSH session. It returns
     * before touching any field when there is no device or activity, which covers the case where
     * onCreateView found no device and never looked the views up.
     */
    private void saveSettings() {
        Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
        Activity a = getActivity();
        if (cdd == null || a == null) {
            return;
        }
        cdd.setDisplayName(etDisplayName.getEditableText().toString());
        cdd.getConnection().setSudoPassword(etSudoPassword.getText().toString());
        // A checked box means no sudo password, so the stored flag is its inverse.
        cdd.getConnection().setSudoPasswordRequired(!cbNoSudoPassword.isChecked());
        cdd.getFilesystem().setDownloadFolder(etDownloadDir.getText().toString());
        cdd.getGeneral().setEnvironmentExport(etEnvExport.getText().toString());
        cdd.getGeneral().setAdvancedSettingsMode(cbAdvancedMode.isChecked());
        // The spinners' selected item ids are stored as the distro type and version, cast from
        // long to int.
        cdd.setDistroType((int) spOsType.getSelectedItemId());
        cdd.setDistroVersion((int) spOsVersion.getSelectedItemId());

        cdd.getKeyboard().setType(!cbInbuildKeyboard.isChecked() ? 0 : 1);
        cdd.getKeyboard().setTextCommand(etKeyboardSendText.getText().toString());
        cdd.getKeyboard().setKeyCommand(etKeyboardSendKey.getText().toString());

        // A sensitivity that doesn't parse stores 0; for example "abc" sets sensitivity 0. The
        // interval below instead keeps its stored value.
        float sensitivity = 0;
        try {
            sensitivity = Float.valueOf(etMouseSensitivity.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cdd.getMouse().setSensitivity(sensitivity);
        // Keep the stored interval if the field doesn't hold a number
        int interval = cdd.getMouse().getUpdateInterval();
        try {
            interval = Integer.valueOf(etMouseInterval.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The interval is stored as typed. The slider bounds 24 and 1000 are not applied here, so
        // a typed "5" is saved as 5.
        cdd.getMouse().setUpdateInterval(interval);
        cdd.getMouse().setInvertScroll(cbInvertScroll.isChecked());
        cdd.getMouse().setShowMouseButtons(cbShowMouseButtons.isChecked());
        cdd.getMouse().setShowMiniKeyboard(cbMouseMiniKeyboard.isChecked());
        cdd.getMouse().setShowScrollBar(cbShowMouseScrollbar.isChecked());
        cdd.getMouse().setShowHorizontalScrollBar(cbShowHorizontalMouseScrollbar.isChecked());
        cdd.getMouse().setLeftHandMouse(cbEnableLeftHandMode.isChecked());
        cdd.getMouse().setShowMiddleMouseButton(cbEnableMiddleMouse.isChecked());
        cdd.getMouse().setMoveCommand(etMouseMove.getText().toString());
        cdd.getMouse().setLeftClickCommand(etMouseLeftClick.getText().toString());
        cdd.getMouse().setRightClickCommand(etMouseRightClick.getText().toString());
        cdd.getMouse().setMiddleClickCommand(etMouseMiddleClick.getText().toString());
        cdd.getMouse().setScrollUpCommand(etMouseScrollVerticalUp.getText().toString());
        cdd.getMouse().setScrollDownCommand(etMouseScrollVerticalDown.getText().toString());
        cdd.getMouse().setScrollHorizontalUpCommand(etMouseScrollHorizontalUp.getText().toString());
        cdd.getMouse().setScrollHorizontalDownCommand(etMouseScrollHorizontalDown.getText().toString());

        cdd.getMonitor().setBatteryCommand(etBattery.getText().toString());
        cdd.getMonitor().setCpuCommand(etCpu.getText().toString());
        cdd.getMonitor().setBluetoothAddressCommand(etBtAddress.getText().toString());
        cdd.getMonitor().setBluetoothNameCommand(etBTName.getText().toString());
        cdd.getMonitor().setMaxSwapCommand(etSwapMax.getText().toString());
        cdd.getMonitor().setUsedSwapCommand(etSwapUsed.getText().toString());
        cdd.getMonitor().setMaxMemoryCommand(etMemoryMax.getText().toString());
        cdd.getMonitor().setUsedMemoryCommand(etMemoryUsed.getText().toString());
        cdd.getMonitor().setExternalIpCommand(etExternalIp.getText().toString());
        cdd.getMonitor().setInternalIpCommand(etInternalIp.getText().toString());

        // The device is saved before the session ends.
        DeviceManager.saveDevice(getActivity(), cdd);
        // Runs after every save, so each pause of this screen closes the SSH session.
        SSHManager.killSession();
    }

    /**
     * Shows the stored download folder; onFolderPicked and saveSettings use the same field.
     */
    private void initDownloadFolderView(View layout, Device cdd) {
        etDownloadDir = (EditText) layout.findViewById(R.id.etSettingsChooseDownloadFolder);
        etDownloadDir.setText(cdd.getFilesystem().getDownloadFolder());
    }

    /**
     * Builds the shortcut rows from getButtons's ordered list. Clearing the container first stops
     * duplicates when onResume runs again.
     */
    private void initShortcutsView(View layout, LayoutInflater inflater, Device cdd) {
        llCustomCommands = (LinearLayout) layout.findViewById(R.id.llSettingsCustomCommands);
        llCustomCommands.removeAllViews();

        // getButtons also sets maxY and lastx, which addBlankShortcut then advances.
        for (CommandButtonModel p : getButtons(cdd.getShortcuts(), cdd.getNumColumns())) {
            addShortcut(inflater, p);
        }
    }

    /**
     * Sets up the distro type and version spinners, the display name, the sudo password with its
     * checkbox, and the environment export field.
     */
    private void initGeneralSettingsView(View layout, Device cdd) {
        OsTypeAdapter osTypeAdapter = new OsTypeAdapter(getContext());
        spOsType = (Spinner) layout.findViewById(R.id.fragment_settings_sp_ostype);
        spOsType.setAdapter(osTypeAdapter);
        // The adapter maps the stored type to a list position.
        spOsType.setSelection(osTypeAdapter.getSelectedPositionForType(cdd.getDistroType()));
        // The selection listener is attached inside a posted runnable, so it does not exist yet
        // when the selection above is applied. Loading the stored type therefore neither rebuilds
        // the version list nor overwrites the export field.
        spOsType.post(new Runnable() {
            @Override
            public void run() {
                spOsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // The item id is taken as the distro type. A new version adapter replaces
                        // the old one, and the spinner is shown only when the list has entries.
                        // The export field is then recomputed, replacing anything typed there.
                        OsVersionAdapter osVersionAdapter = new OsVersionAdapter(getContext(), (int) id);
                        // An empty list also drops the previous type's version.
                        spOsVersion.setAdapter(osVersionAdapter);
                        if (osVersionAdapter.getCount() > 0) {
                            spOsVersion.setVisibility(View.VISIBLE);
                        } else {
                            spOsVersion.setVisibility(View.GONE);
                        }
                        updateExportVar();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });

        // The version list for the stored type. It is set only when non-empty; otherwise the
        // spinner is hidden and gets no adapter here.
        OsVersionAdapter osVersionAdapter = new OsVersionAdapter(getContext(), cdd.getDistroType());
        spOsVersion = (Spinner) layout.findViewById(R.id.fragment_settings_sp_osversion);
        if (osVersionAdapter.getCount() > 0) {
            spOsVersion.setVisibility(View.VISIBLE);
            spOsVersion.setAdapter(osVersionAdapter);
            spOsVersion.setSelection(osVersionAdapter.getSelectedPositionForVersion(cdd.getDistroVersion()));
        } else {
            spOsVersion.setVisibility(View.GONE);
        }
        // The same deferral applies to the version listener, so only a later selection recomputes
        // the export field.
        spOsVersion.post(new Runnable() {
            @Override
            public void run() {
                spOsVersion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {updateExportVar();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });

        etDisplayName = (EditText) layout.findViewById(R.id.etSettingsDisplayName);
        etDisplayName.setText(cdd.getDisplayName());

        etSudoPassword = (EditText) layout.findViewById(R.id.etSettingsSudoPassword);
        etSudoPassword.setText(cdd.getConnection().getSudoPassword());
        // The password field is editable only when the device requires a sudo password.
        etSudoPassword.setEnabled(cdd.getConnection().isSudoPasswordRequired());

        cbNoSudoPassword = (CheckBox) layout.findViewById(R.id.cbSettingsNoSudoPassword);
        // The listener is attached before setChecked below, so the initial state can trigger it. A
        // device that needs no password starts with the box checked, the field disabled and its
        // text cleared. A device that needs one leaves the box unchecked, which fires nothing. Any
        // later toggle also clears the field.
        cbNoSudoPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etSudoPassword.setEnabled(!isChecked);
                etSudoPassword.setText("");
            }
        });
        cbNoSudoPassword.setChecked(!cdd.getConnection().isSudoPasswordRequired());

        etEnvExport = (EditText) layout.findViewById(R.id.etSettingsEnvironmentVariableExport);
        etEnvExport.setText(cdd.getGeneral().getEnvironmentExport());
    }

    /**
     * Fills the export field from CommandConstants using both spinners' selected ids. Both spinner
     * listeners call it, so any type or version change overwrites the field.
     */
    private void updateExportVar(){
        etEnvExport.setText(CommandConstants.getEnvVariable((int) spOsType.getSelectedItemId(), (int) spOsVersion.getSelectedItemId()));
    }

    /**
     * Inflates one shortcut row and wires its icon, command field and menu. The model p is the tag
     * on the icon, the field and the button; handleBitmap and onActivityResult read it to find the
     * model.
     */
    private void addShortcut(LayoutInflater inflater, final CommandButtonModel p) {
        final View iCommand = inflater.inflate(R.layout.cell_settings_customcommand, llCustomCommands, false);

        Bitmap bmp = Utils.getBitmapByBase64String(p.getImg());
        final ImageView ivIcon = (ImageView) iCommand.findViewById(R.id.ivSettingsCustomCommandIcon);
        ivIcon.setTag(p);
        ivIcon.setImageBitmap(bmp);
        // The icon has its own listener, so taps here bypass this fragment's onClick. Both paths
        // remember the view and open the icon picker.
        ivIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TrackerManager.trackUiAction(getActivity(), "change-shortcut-icon");
                ivIconForResult = ivIcon;
                showIconPickerDialog();
            }
        });
        final EditText etCommand = (EditText) iCommand.findViewById(R.id.etSettingsCustomCommand);
        etCommand.setTag(p);
        etCommand.setText(p.getCode());
        etCommand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sets both the code and the name of the first equal shortcut to
                // the whole field text.
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<CommandButtonModel> shortcuts = cdd.getShortcuts();
                for (CommandButtonModel i : shortcuts) {
                    if (i.equals(p)) {
                        i.setCode(s.toString());
                        i.setName(s.toString());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageButton btnMore = (ImageButton) iCommand.findViewById(R.id.btnSettingsDeleteCustomCommand);
        btnMore.setTag(p);
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.getMenuInflater().inflate(R.menu.settings_dropdown_command, popup.getMenu());
                PopupMenuManager.forceToShowIcons(popup);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int i = item.getItemId();
                        // The three menu actions are picking a command, changing the icon and
                        // deleting the shortcut.
                        if (i == R.id.action_commandlibrary) {
                            LinuxRemoteSettingsFragment.this.etCommandForResult = etCommand;
                            showCommandPickerDialog();
                            TrackerManager.trackUiAction(getActivity(), "start-command-lib");
                        } else if (i == R.id.action_changeicon) {
                            ivIconForResult = ivIcon;
                            showIconPickerDialog();
                            TrackerManager.trackUiAction(getActivity(), "change-shortcut-icon");
                        } else if (i == R.id.action_delete) {
                            // Removes the shortcut from the device's list by equals and removes
                            // its row. Nothing is saved until saveSettings runs on pause.
                            DeviceManager.getCurrentAdvancedDevice(getActivity()).getShortcuts().remove(p);
                            llCustomCommands.removeView(iCommand);
                            TrackerManager.trackUiAction(getActivity(), "delete-shortcut");
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        llCustomCommands.addView(iCommand);
    }

    /**
     * Builds the regulator rows from getRegulators(getActivity()), clearing the container first so
     * onResume doesn't duplicate them.
     */
    private void initRegulatorView(View layout, LayoutInflater inflater, Device cdd) {
        llCustomRegulators = (LinearLayout) layout.findViewById(R.id.fragment_settings_ll_custom_regulators);
        llCustomRegulators.removeAllViews();
        for (Regulator r : cdd.getRegulators(getActivity())) {
            addRegulator(inflater, r);
        }
    }

    /**
     * Inflates one regulator row with its icon, set and get command fields, min, max, divider and
     * menu. Each watcher updates the first regulator in the device's list that equals r.
     */
    private void addRegulator(LayoutInflater inflater, final Regulator r) {
        final LinearLayout llRegulator = (LinearLayout) inflater.inflate(R.layout.cell_settings_regulator, llCustomRegulators, false);

        Bitmap bmp = Utils.getBitmapByBase64String(r.getIconBase64());
        final ImageView ivIcon = (ImageView) llRegulator.findViewById(R.id.fragment_settings_iv_custom_regulator_icon);
        ivIcon.setTag(r);
        ivIcon.setImageBitmap(bmp);
        // Icon taps go through this fragment's onClick. Its regulator branch remembers the view
        // for handleBitmap.
        ivIcon.setOnClickListener(this);

        final EditText etCommand = (EditText) llRegulator.findViewById(R.id.fragment_settings_et_custom_regulator_setcommand);
        // Only the set-command field carries the tag, so only it can pass a library command to the
        // model through onActivityResult.
        etCommand.setTag(r);
        etCommand.setText(r.getCommand());
        etCommand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<Regulator> regulators = cdd.getRegulators(getActivity());
                for (Regulator i : regulators) {
                    if (i.equals(r)) {
                        i.setCommand(s.toString());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final EditText etGetCommand = (EditText) llRegulator.findViewById(R.id.fragment_settings_et_custom_regulator_getcommand);
        // The get command is written into the model as typed, on every keystroke.
        etGetCommand.setText(r.getCurrentValueCommand());
        etGetCommand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<Regulator> regulators = cdd.getRegulators(getActivity());
                for (Regulator i : regulators) {
                    if (i.equals(r)) {
                        i.setCurrentValueCommand(s.toString());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final EditText etMin = (EditText) llRegulator.findViewById(R.id.fragment_settings_et_custom_regulator_min_value);
        etMin.setText(Integer.toString(r.getMin()));
        etMin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<Regulator> regulators = cdd.getRegulators(getActivity());
                for (Regulator i : regulators) {
                    if (i.equals(r)) {
                        // A min that isn't a whole number, including an empty field, stores 0.
                        // Typing "-" before a negative number briefly stores 0, because "-" alone
                        // doesn't parse.
                        int min = 0;
                        try {
                            min = Integer.valueOf(s.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i.setMin(min);
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final EditText etMax = (EditText) llRegulator.findViewById(R.id.fragment_settings_et_custom_regulator_max_value);
        etMax.setText(Integer.toString(r.getMax()));
        etMax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<Regulator> regulators = cdd.getRegulators(getActivity());
                for (Regulator i : regulators) {
                    if (i.equals(r)) {
                        // Same fallback for max: text that doesn't parse stores 0.
                        int max = 0;
                        try {
                            max = Integer.valueOf(s.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i.setMax(max);
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final EditText etDivider = (EditText) llRegulator.findViewById(R.id.fragment_settings_et_custom_regulator_divider);
        etDivider.setText(Float.toString(r.getDivider()));
        etDivider.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Device cdd = DeviceManager.getCurrentAdvancedDevice(getActivity());
                ArrayList<Regulator> regulators = cdd.getRegulators(getActivity());
                for (Regulator i : regulators) {
                    if (i.equals(r)) {
                        // The divider stores 0 while the text doesn't parse, as with ".";
                        // Float.valueOf accepts "1." as 1.0.
                        float divider = 0;
                        try {
                            divider = Float.valueOf(s.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i.setDivider(divider);
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageButton btnMore = (ImageButton) llRegulator.findViewById(R.id.fragment_settings_btn_custom_regulator_more);
        btnMore.setTag(r);
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                // Uses the same menu as shortcut rows; the icon action here is reported as a
                // regulator icon change.
                popup.getMenuInflater().inflate(R.menu.settings_dropdown_command, popup.getMenu());
                PopupMenuManager.forceToShowIcons(popup);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int i = item.getItemId();
                        if (i == R.id.action_commandlibrary) {
                            LinuxRemoteSettingsFragment.this.etCommandForResult = etCommand;
                            showCommandPickerDialog();
                            TrackerManager.trackUiAction(getActivity(), "start-command-lib");
                        } else if (i == R.id.action_changeicon) {
                            ivIconForResult = ivIcon;
                            showIconPickerDialog();
                            TrackerManager.trackUiAction(getActivity(), "change-regulator-icon");
                        } else if (i == R.id.action_delete) {
                            // Removes the regulator from the device's list by equals and removes
                            // its row; it is saved on pause.
                            DeviceManager.getCurrentAdvancedDevice(getActivity()).getRegulators(getActivity()).remove(r);
                            llCustomRegulators.removeView(llRegulator);
                            TrackerManager.trackUiAction(getActivity(), "delete-regulator");
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        llCustomRegulators.addView(llRegulator);
    }

    /**
     * Opens the command library as an activity for result. Its answer comes back to this
     * fragment's onActivityResult under REQ_PICK_COMMAND.
     */
    private void showCommandPickerDialog() {
        Intent i = new Intent(getContext(), CommandBibliothecaActivity.class);
        startActivityForResult(i, REQ_PICK_COMMAND);
    }

    /**
     * Shows the icon picker as a child dialog. A chosen bitmap arrives through onIconPicked, and
     * results with IconPickerDialogFragment.REQ_IMAGE are handled in onActivityResult; both end in
     * handleBitmap.
     */
    private void showIconPickerDialog() {
        DialogFragment d = IconPickerDialogFragment.newInstance();
        d.show(getChildFragmentManager(), IconPickerDialogFragment.class.getCanonicalName());
    }

    @Override
    public void onIconPicked(Bitmap bitmap) {
        handleBitmap(bitmap);
    }

    /**
     * Applies a bitmap to the remembered icon view, and does nothing when no view is remembered.
     * The view's tag decides the target: a shortcut stores the bitmap as Base64 in img, a
     * regulator in iconBase64. The view's picture changes only when an equal model is found in the
     * device's list.
     */
    private void handleBitmap(Bitmap bitmap) {
        if (ivIconForResult != null) {
            Object o = ivIconForResult.getTag();
            if (o instanceof CommandButtonModel) {
                CommandButtonModel sc = (CommandButtonModel) o;
                ArrayList<CommandButtonModel> shortcuts = DeviceManager.getCurrentAdvancedDevice(getActivity()).getShortcuts();
                // There is no break, so every equal entry is updated and the view is set once per
                // match.
                for (CommandButtonModel i : shortcuts) {
                    if (i.equals(sc)) {
                        i.setImg(Utils.getBase64String(bitmap));
                        ivIconForResult.setImageBitmap(bitmap);
                    }
                }
            } else if (o instanceof Regulator) {
                Regulator sc = (Regulator) o;
                ArrayList<Regulator> regulators = DeviceManager.getCurrentAdvancedDevice(getActivity()).getRegulators(getActivity());
                for (Regulator i : regulators) {
                    if (i.equals(sc)) {
                        i.setIconBase64(Utils.getBase64String(bitmap));
                        ivIconForResult.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Lays the shortcuts into a grid of numColumns cells per row, filled row by row, and returns
     * them in grid order with the empty cells removed. It also sets maxY and lastx. Example with 3
     * columns and shortcuts at (0,0), (2,0) and (1,1): maxY ends at 1 and lastx at 1, the grid has
     * 6 cells, and the shortcuts fill indexes 0, 2 and 4.
     */
    private ArrayList<CommandButtonModel> getButtons(ArrayList<CommandButtonModel> shortcuts, int numColumns) {
        // An empty list is returned as it is, and maxY and lastx keep their earlier values.
        if (shortcuts.size() == 0)
            return shortcuts;

        maxY = 0;
        // Find the last row and the last column used in it
        for (CommandButtonModel p : shortcuts) {
            // A shortcut in a new highest row sets lastx to its column, and the second check then
            // raises lastx for later shortcuts in that row. In the example, (2,0) raises lastx to
            // 2, then (1,1) opens row 1 and sets lastx to 1.
            if (p.getPosy() > maxY) {
                maxY = p.getPosy();
                lastx = p.getPosx();
            }
            if (p.getPosy() == maxY) {
                if (p.getPosx() > lastx) {
                    lastx = p.getPosx();
                }
            }
        }
        ArrayList<CommandButtonModel> actions = new ArrayList<>();
        // One placeholder per cell of rows 0 through maxY: with maxY 1 and 3 columns, 6 cells.
        for (int i = 0; i < (maxY + 1) * numColumns; i++) {
            actions.add(new CommandButtonModel());
        }
        // Set command button to position based on pos x and y
        for (CommandButtonModel p : shortcuts) {
            // Index for a grid filled row by row: (1,1) with 3 columns gives 1*3+1 = 4. A column
            // at or past numColumns spills into a later row's index; for example (3,0) takes index
            // 3, the cell of (0,1). When two shortcuts share an index, only the later one is kept.
            int pos = p.getPosy() * numColumns + p.getPosx();
            // An index past the grid's end is skipped, so that shortcut gets no row here, though
            // it stays in the device's list.
            if (pos < actions.size()) {
                actions.set(pos, p);
            }
        }
        // Drops every slot whose image is null, walking backwards so removals don't shift the
        // indices still to visit. An empty slot 0 is dropped too.
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).getImg() == null) {
                actions.remove(i);
            }
        }

        // In the example the result holds the shortcuts at indexes 0, 2 and 4, in that order.
        return actions;
    }

    /**
     * Only fills the field; the folder is stored when saveSettings runs on pause.
     */
    @Override
    public void onFolderPicked(String folder) {
        etDownloadDir.setText(folder);
    }

    /**
     * Passes the dialog's values to addRegulator, which appends the regulator to the device and
     * renders its row.
     */
    @Override
    public void onAddSoundRegulator(String setCommand, String getValueCommand, int max, int min, float divider, String base64Image) {
        addRegulator(setCommand,getValueCommand,max,min,divider,base64Image);
    }
}
