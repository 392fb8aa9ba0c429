/*
 * Interactive terminal for the selected device. Each sent command runs through
 * SendAdvancedShellAsyncTask, which is handed the shared ByteArrayOutputStream. A Handler polls
 * that stream every 400 ms, strips colour codes, and appends the text both to the view and to a
 * static transcript, and the view scrolls to the bottom on each change. Because the transcript is
 * static, a recreated view shows the earlier output again. Commands can also come from the
 * device's history, its shortcuts or CommandBibliothecaActivity, and each sent command is saved to
 * history.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendavik.linuxcommandbibliotheca.CommandBibliothecaActivity;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedShellAsyncTask;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.CommandListDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.CommandListInterface;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.CommandButtonManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class LinuxRemoteTerminalFragment extends SuperFragment implements View.OnClickListener, CommandListInterface {

    EditText etCommand;
    TextView tvTerminal;
    /**
     * Output buffer handed to every shell task started by sendCommand and drained by
     * runTerminalOutput; each new view gets a new buffer.
     */
    ByteArrayOutputStream baos;
    Handler handler;

    /**
     * Transcript shared by all instances of this fragment. It outlives the view, and initViews
     * restores it into tvTerminal.
     */
    static String terminalOutput;

    /**
     * Request code that onActivityResult matches to recognise a command picked in
     * CommandBibliothecaActivity.
     */
    static final int REQ_PICK_COMMAND = 201;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal, container, false);
        TrackerManager.trackScreen(getActivity(), "screen-terminal");
        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.terminal));
        initViews(view);

        handler = new Handler();
        baos = new ByteArrayOutputStream();
        // Views are bound and handler and baos are created before the first post, because
        // runTerminalOutput uses all of them.
        handler.post(runTerminalOutput);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled and other results leave the input untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_PICK_COMMAND:
                    // A null data intent throws here; the exception is printed and the input stays
                    // as it was.
                    try {
                        String command = data.getStringExtra(CommandBibliothecaActivity.EXTRA_COMMAND);
                        etCommand.setText(command);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnTerminalSend) {
            handleSendButtonClick();
        } else if (view.getId() == R.id.btnTerminalHistory) {
            showCommandPopup(view);
        }
    }

    private void handleSendButtonClick() {
        String command = etCommand.getText().toString();
        // Exactly "clear" empties the stored transcript, and the command is still sent to the
        // device afterwards.
        if ("clear".equals(command))
            setTerminalOutput("");
        sendCommand(command);
        // The input is emptied only after sendCommand has started the task and saved the command
        // to history.
        etCommand.setText("");
    }

    private void showCommandPopup(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.dropdown_terminal_extra_commands, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The device is looked up at click time, so history and shortcuts follow the
                // current selection.
                Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
                int itemId = item.getItemId();
                if (itemId == R.id.action_history) {
                    showCommandListDialog(CommandButtonManager.getTerminalHistory(getActivity(), device.getId()));
                } else if(itemId == R.id.action_shortcuts){
                    showCommandListDialog(device.getShortcuts());
                } else if(itemId == R.id.action_bibliotheca){
                    startCommandPickerDialog();
                }
                // Returns true for every item, which marks the click as handled even for unknown
                // ids.
                return true;
            }
        });
        popup.show();
    }

    private void showCommandListDialog(ArrayList<CommandButtonModel> shortcuts) {
        CommandListDialogFragment fragment = CommandListDialogFragment.newInstance(shortcuts);
        fragment.show(getChildFragmentManager(), fragment.getClass().toString());
        TrackerManager.trackUiAction(getActivity(), "wake-on-lan");
    }

    private Runnable runTerminalOutput = new Runnable() {
        @Override
        public void run() {
            try {
                String output;
                // Reset comes after reading, so text already copied is not shown twice. Both hold
                // the stream's lock, so no output written in between is lost.
                synchronized (baos) {
                    output = baos.toString("UTF-8");
                    baos.reset();
                }
                // Removes colour codes: an optional ESC, then everything from "[" up to the next
                // "m", non-greedily. Example: "ESC[01;34mdir" becomes "dir".
                output = output.replaceAll("\u001B?\\[.*?m", "");
                // The stored transcript and the visible text get the same cleaned chunk; an empty
                // chunk changes neither.
                appendTerminalOutput(output);
                tvTerminal.append(output);
                // Focus goes back to the input on every poll, that is every 400 ms.
                etCommand.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The runnable reposts itself, so polling continues after the first post in
            // onCreateView until onDestroyView removes it.
            handler.postDelayed(this, 400);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling loop; otherwise the runnable would keep reposting itself and touching
        // tvTerminal and etCommand of the old view.
        handler.removeCallbacks(runTerminalOutput);
    }

    private void sendCommand(String command) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // The task gets baos, so its output reaches the screen through runTerminalOutput.
        SendAdvancedShellAsyncTask sendAdvancedShellAsyncTask = new SendAdvancedShellAsyncTask(getActivity(), device.getId(), baos);
        asyncTasks.add(sendAdvancedShellAsyncTask);
        sendAdvancedShellAsyncTask.execute(command);
        // The command goes into this device's history as soon as the task starts, before it
        // completes, and "clear" is saved too.
        CommandButtonManager.saveCommandToTerminalHistory(getActivity(), command, device.getId());
    }

    private void startCommandPickerDialog() {
        Intent intent = new Intent(getContext(), CommandBibliothecaActivity.class);
        startActivityForResult(intent, REQ_PICK_COMMAND);
    }

    private void initViews(View view) {
        tvTerminal = ((TextView) view.findViewById(R.id.tvTerminal));
        tvTerminal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The scroll is posted to the ScrollView so it runs after the new text is laid
                // out; it is skipped when the view is gone.
                View view = getView();
                if (view != null) {
                    view.findViewById(R.id.svTerminal).post(new Runnable() {
                        @Override
                        public void run() {
                            View view = getView();
                            if (view != null) {
                                ((ScrollView) view.findViewById(R.id.svTerminal)).fullScroll(View.FOCUS_DOWN);
                            }
                        }
                    });
                }
            }
        });
        // Restores the static transcript, which is empty on first use.
        tvTerminal.setText(getTerminalOutput());
        view.findViewById(R.id.btnTerminalSend).setOnClickListener(this);
        view.findViewById(R.id.btnTerminalHistory).setOnClickListener(this);
        etCommand = ((EditText) view.findViewById(R.id.etTerminal));
    }

    private String getTerminalOutput() {
        // terminalOutput is null only before first use, and each accessor treats null as an empty
        // string.
        if (terminalOutput == null)
            terminalOutput = "";
        return terminalOutput;
    }

    private void setTerminalOutput(String value) {
        if (terminalOutput == null)
            terminalOutput = "";
        terminalOutput = value;
    }

    private void appendTerminalOutput(String append) {
        if (terminalOutput == null)
            terminalOutput = "";
        terminalOutput += append;
    }

    @Override
    public void onCommandSelected(String command) {
        // Called with a command chosen from a list; it fills the input without sending it.
        etCommand.setText(command);
    }
}
