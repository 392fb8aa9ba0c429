/*
 * Tests the terminal screen of a connected device by sending commands over SSH and checking their
 * effect on the host. It covers typed commands, entries picked from the history and shortcut
 * lists, a command chosen in the command library, and whether output polling stops once the screen
 * is left. Every test starts with openTerminal, which saves a device with one shortcut, connects
 * it and opens the terminal screen.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcommandbibliotheca.CommandBibliothecaActivity;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.CommandListDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The terminal of a connected Linux device: typed commands, history, the device's shortcuts and
 * the command library.
 */
@RunWith(RobolectricTestRunner.class)
public class LinuxTerminalTest extends LinuxHostScreens {

    private EditText input() {
        return (EditText) view(R.id.etTerminal);
    }

    /**
     * The argument becomes the device's only shortcut, so the shortcut list offers exactly that
     * command.
     */
    private void openTerminal(String shortcut) {
        saveDevice(shortcut);
        connect();
        shadowOf(activity).clickMenuItem(R.id.action_linux_terminal);
        assertTrue(current() instanceof LinuxRemoteTerminalFragment);
    }

    private void send(String command) {
        input().setText(command);
        view(R.id.btnTerminalSend).performClick();
    }

    /** Picks the first command of the history or shortcut list the popup opens. */
    private void pickFromList(int menuItem) {
        view(R.id.btnTerminalHistory).performClick();
        clickPopupItem(menuItem);
        clickRow((ListView) dialog(CommandListDialogFragment.class).getView().findViewById(R.id.lvCommandList), 0);
    }

    @Test
    public void typedCommandRunsAndItsOutputAppears() throws Exception {
        openTerminal("echo");
        // The shell works out $((6*7)), so "answer-42" appears only if the remote shell ran the
        // line, not if the app echoed the input back.
        send("echo terminal > " + tmp + "; echo answer-$((6*7))");

        // the screen polls the output every 400 ms
        waitFor(() -> {
            // Each check advances the main looper by one 400 ms polling interval before reading
            // the output view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            return ((TextView) view(R.id.tvTerminal)).getText().toString().contains("answer-42");
        });
        assertEquals("terminal", hostFile(tmp));
        // After sending, the input field must be empty.
        assertEquals("", input().getText().toString());
    }

    @Test
    public void historyAndShortcutsFillTheInput() throws Exception {
        openTerminal("echo shortcut > " + tmp + ".shortcut");
        send("echo history > " + tmp);
        // Reads the file the sent command writes before the history is opened.
        hostFile(tmp);

        pickFromList(R.id.action_history);
        assertEquals("echo history > " + tmp, input().getText().toString());
        // The shortcut list's first row is the "echo shortcut" command passed to openTerminal.
        pickFromList(R.id.action_shortcuts);
        view(R.id.btnTerminalSend).performClick();
        assertEquals("shortcut", hostFile(tmp + ".shortcut"));
    }

    @Test
    public void commandFromTheLibraryFillsTheInput() {
        openTerminal("echo");
        view(R.id.btnTerminalHistory).performClick();
        clickPopupItem(R.id.action_bibliotheca);

        // Here the library is started with a plain startActivity, so getNextStartedActivity is
        // used, not the for-result variant used in the settings test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        CommandBibliothecaActivity library = Robolectric.buildActivity(CommandBibliothecaActivity.class, started).setup().get();
        ListView commands = library.findViewById(R.id.lvCommands);
        // Reads the first row's text through the adapter before the click, so the assertion does
        // not depend on which command the library lists first.
        String picked = ((TextView) commands.getAdapter().getView(0, null, commands).findViewById(android.R.id.text1)).getText().toString();
        clickRow(commands, 0);
        ShadowActivity shadowLibrary = shadowOf(library);
        shadowOf(activity).receiveResult(started, shadowLibrary.getResultCode(), shadowLibrary.getResultIntent());

        assertEquals(picked, input().getText().toString());
    }

    @Test
    public void leftTerminalStopsPollingItsOutput() throws Exception {
        openTerminal("echo");
        LinuxRemoteTerminalFragment terminal = (LinuxRemoteTerminalFragment) current();
        shadowOf(activity).clickMenuItem(R.id.action_device_list);
        idle();

        // Writes straight into the terminal's output buffer after the screen has been left.
        terminal.baos.write("late".getBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The buffer still holds only "late" after a second of main-looper time, which the test
        // reads as polling having stopped.
        assertEquals("late", terminal.baos.toString());
    }
}
