/*
 * Dialog for scheduling one-time remote commands on a device at a chosen date and time. On first
 * creation it opens the simple shortcut chooser as a child dialog, which reports each pick through
 * onShortcutSelected; each pick adds a removable row to the layout and to the shortcuts list.
 * Saving turns the picker values into a time and, if it is not in the past, sets a wake-up alarm
 * whose broadcast carries the shortcut ids, device id and type to FutureTaskReceiver. It also
 * records the task with FutureTaskManager and notifies the parent fragment. The repeat checkbox
 * and its day row are hidden and play no part in saving.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.OnContentUpdated;
import com.zendavik.linuxcontrolcenterbase.interfaces.UnityShortcutSelectedListener;
import com.zendavik.linuxcontrolcenterbase.manager.FutureTaskManager;
import com.zendavik.linuxcontrolcenterbase.manager.TimeManager;
import com.zendavik.linuxcontrolcenterbase.models.FutureTaskModel;
import com.zendavik.linuxcontrolcenterbase.models.UnityShortcutModel;
import com.zendavik.linuxcontrolcenterbase.services.FutureTaskReceiver;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AddFutureTaskDialogFragment extends DialogFragment implements View.OnClickListener, UnityShortcutSelectedListener {

    /**
     * Both come from the arguments set by newInstance and are passed on to the chooser, the alarm
     * intent and the stored task.
     */
    String deviceId;
    int deviceType;

    /**
     * Shortcuts in the order picked. The same shortcut can appear more than once, and only their
     * ids go into the alarm.
     */
    ArrayList<UnityShortcutModel> shortcuts = new ArrayList<>();

    ImageButton btnAction;

    LinearLayout llShortcuts;
    LinearLayout llDays;

    DatePicker datePicker;
    TimePicker timePicker;

    public AddFutureTaskDialogFragment() {
    }

    /**
     * Stores the type and id under "type" and "id", the keys onCreateView reads back.
     */
    public static AddFutureTaskDialogFragment newInstance(int deviceType, String deviceId) {
        AddFutureTaskDialogFragment fragment = new AddFutureTaskDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", deviceType);
        args.putString("id", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_future_task, container, false);

        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.add_future_task));

        // getArguments must be non-null here, so the fragment has to be built through newInstance.
        deviceType = getArguments().getInt("type");
        deviceId = getArguments().getString("id");

        btnAction = (ImageButton) view.findViewById(R.id.btnAction);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setImageResource(R.drawable.icon_save);
        btnAction.setOnClickListener(this);

        view.findViewById(R.id.btnAddCronjobSelectShortcut).setOnClickListener(this);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbAddCronjobRepeat);
        checkBox.setVisibility(View.GONE);
        // Toggles the day row, but the checkbox is hidden just above, so the user cannot reach it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llDays.setVisibility(View.VISIBLE);
                } else {
                    llDays.setVisibility(View.GONE);
                }
            }
        });

        llShortcuts = (LinearLayout) view.findViewById(R.id.llAddCronjobShortcuts);
        llDays = (LinearLayout) view.findViewById(R.id.llAddCronjobDays);
        llDays.setVisibility(View.GONE);

        datePicker = (DatePicker) view.findViewById(R.id.dpAddCronjob);
        timePicker = (TimePicker) view.findViewById(R.id.tpAddCronjob);

        // Moves the time picker ten minutes past its current value as the default. Example: 14:55
        // gives minute 65, which exceeds 59, so 60 is taken off and the hour is raised, giving
        // 15:05. API 23 and later use getMinute/setHour; older versions use the deprecated
        // getCurrentMinute/setCurrentHour.
        int minute = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            minute = timePicker.getMinute();
        } else {
            minute = timePicker.getCurrentMinute();
        }

        minute += 10;

        if (minute > 59) {
            minute -= 60;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(timePicker.getHour() + 1);
            } else {
                timePicker.setCurrentHour(timePicker.getCurrentHour() + 1);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentMinute(minute);
        }

        // Only on first creation; after recreation the child fragment manager restores the
        // chooser, so opening it again would show a second copy.
        if (savedInstanceState == null) {
            startShortcutPicker();
        }

        return view;
    }

    private void startShortcutPicker() {
        ChooseSimpleShortcutDialogFragment chooseCommandDialogFragment = ChooseSimpleShortcutDialogFragment.newInstance(deviceType, deviceId);
        chooseCommandDialogFragment.show(getChildFragmentManager(), ChooseSimpleShortcutDialogFragment.class.getCanonicalName());
    }

    /**
     * Checks in order: at least one shortcut, then a time not in the past via scheduleAlarm. Each
     * failure shows its own toast and keeps the dialog open; only success notifies the parent and
     * dismisses.
     */
    private void save() {
        if (shortcuts.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.error_no_task), Toast.LENGTH_SHORT).show();
        } else if (scheduleAlarm(getActivity())) {
            if (getCallback() != null) {
                getCallback().onUpdate();
            }
            dismiss();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_no_past_time), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parent fragment, if any, must implement OnContentUpdated. A dialog without a parent gets
     * no update call.
     */
    private OnContentUpdated getCallback() {
        return (getParentFragment() == null) ? null : (OnContentUpdated) getParentFragment();
    }

    /**
     * Builds the moment from the pickers with seconds set to 0; milliseconds keep the value
     * Calendar.getInstance gave. Returns false without side effects if that moment is already
     * past, otherwise true after scheduling and recording the task.
     */
    public boolean scheduleAlarm(Activity activity) {
        Calendar calendar = Calendar.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute(), 0);
        } else {
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        }

        long time = calendar.getTimeInMillis();

        // Example: picking the current minute at 10:30:40 yields 10:30:00, which is earlier than
        // now and is rejected.
        if (time < System.currentTimeMillis()) {
            return false;
        } else {
            Intent intentAlarm = new Intent(activity, FutureTaskReceiver.class);

            ArrayList<String> commands = new ArrayList<>();
            for (UnityShortcutModel shortcut : shortcuts) {
                commands.add(shortcut.getId());
            }

            intentAlarm.putStringArrayListExtra(FutureTaskReceiver.EXTRA_COMMANDS, commands);
            intentAlarm.putExtra(FutureTaskReceiver.EXTRA_DEVICEID, deviceId);
            intentAlarm.putExtra(FutureTaskReceiver.EXTRA_DEVICETYPE, deviceType);

            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            // A request code of its own per task keeps a new alarm from replacing an earlier one.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(activity, (int) System.currentTimeMillis(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));

            // Recorded under the device id with the same shortcut ids and trigger time as the
            // alarm.
            FutureTaskModel futureTaskModel = new FutureTaskModel(commands, time);
            FutureTaskManager.addFutureTask(getActivity(), deviceId, futureTaskModel);

            // Remaining time for the confirmation toast, e.g. 3,725,000 ms gives 3725 s, which
            // TimeManager turns into the text inserted into the task_will_be_executed string.
            long diffInMillisec = time - System.currentTimeMillis();
            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);

            String text = TimeManager.getHourMinuteSecondTime(getResources(), diffInSec);

            Toast.makeText(activity, String.format(getString(R.string.task_will_be_executed), text), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAction) {
            save();
        } else if (v.getId() == R.id.btnAddCronjobSelectShortcut) {
            startShortcutPicker();
        }
    }

    @Override
    public void onShortcutSelected(UnityShortcutModel shortcut) {
        // Inflated with llShortcuts as parent only for layout params; the row is attached by
        // addView below.
        View view = getActivity().getLayoutInflater().inflate(R.layout.cell_cronjob_shortcut, llShortcuts, false);

        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivAddCronjobShortcutIcon);

        // An image resource id of -1 means the shortcut has no bundled icon, so its Base64 image
        // is decoded instead.
        if (shortcut.getImgResId() != -1) {
            ivIcon.setImageResource(shortcut.getImgResId());
        } else {
            ivIcon.setImageBitmap(Utils.getBitmapByBase64String(shortcut.getImgBase64()));
        }

        // The shortcut id is tagged on the remove button so its click handler can find which model
        // to drop.
        view.findViewById(R.id.btnAddCronjobShortcutRemove).setTag(R.id.ID, shortcut.getId());
        view.findViewById(R.id.btnAddCronjobShortcutRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's direct parent is removed as the row, so the button must sit
                // directly in the inflated row's root.
                llShortcuts.removeView((View) v.getParent());
                removeShortcutById(String.valueOf(v.getTag(R.id.ID)));
            }
        });

        llShortcuts.addView(view);
        shortcuts.add(shortcut);
    }

    /**
     * Removes only the first shortcut with the id, matching the one row removed when duplicates
     * exist. The break right after the removal is needed, because continuing the for-each loop
     * over a modified ArrayList would throw ConcurrentModificationException.
     */
    private void removeShortcutById(String id) {
        for (UnityShortcutModel shortcut : shortcuts) {
            if (shortcut.getId().equals(id)) {
                shortcuts.remove(shortcut);
                break;
            }
        }
    }
}
