/*
 * Drives the mouse and keyboard screens of a connected Linux device and checks what reaches the
 * host's X display :0. Before each test an xev process starts on the root window, writing
 * line-buffered output to a log file. A Shift_L press is sent until that log grows, which shows
 * the listener is recording; then an empty device is stored and connected. Each test taps views of
 * the current fragment, then polls the xev log with a regular expression, or asks xdotool for the
 * pointer position, until the expected event shows up. The listener is killed after each test,
 * before the inherited cleanup removes its log with the other tmp files.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zendavik.linuxcontrolcenterbase.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

/**
 * Mouse and keyboard screens of a connected Linux device, checked on the X display :0 of the host:
 * xev records the key and button events there, xdotool reports the pointer.
 */
@RunWith(RobolectricTestRunner.class)
public class LinuxInputTest extends LinuxHostScreens {

    /**
     * The xev process recording key and button events of the root window; destroyed after each
     * test.
     */
    private Process xev;
    /**
     * Log of xev's output, named after the inherited tmp prefix so that the superclass cleanup
     * deletes it.
     */
    private File events;

    @Before
    public void listenOnTheDisplay() throws Exception {
        events = new File(tmp + ".xev");
        // stdbuf -oL makes xev flush each line, so an event is in the file as soon as it happens
        // and the polling reads below can see it.
        ProcessBuilder builder = new ProcessBuilder("stdbuf", "-oL", "xev", "-root", "-event", "keyboard", "-event", "button");
        builder.environment().put("DISPLAY", ":0");
        // xev stays connected, so the X server keeps its state (it resets when its last client leaves)
        xev = builder.redirectErrorStream(true).redirectOutput(events).start();
        // Each poll sends another Shift_L press through xdotool until the log is non-empty, so xev
        // is connected and recording before any test acts; waitFor gives up after 300 rounds.
        waitFor(() -> {
            try {
                host("DISPLAY=:0 xdotool key Shift_L");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return events.length() > 0;
        });
        // No commands are given, so the remote control opens with an empty shortcut grid; connect
        // returns once the Linux remote control fragment is current.
        saveDevice();
        connect();
    }

    @After
    public void stopListening() {
        // JUnit runs this before the inherited cleanup, which deletes the log file.
        xev.destroy();
    }

    /**
     * Re-reads the whole log on each poll, so a pattern may span several events, as the h-then-i
     * check does.
     */
    private void waitForEvent(String regex) {
        waitFor(() -> {
            try {
                return Pattern.compile(regex).matcher(new String(Files.readAllBytes(events.toPath()))).find();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * All events share down time 0; the time argument is the event time, which sets the gaps the
     * touchpad sees between events.
     */
    private static void touch(View view, int action, int x, int y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        // Idles so the view's reaction is processed before the next event is sent.
        idle();
    }

    @Test
    public void touchpadMovesClicksAndScrollsOnTheDisplay() throws Exception {
        // Puts the pointer at a known start, so the end position checked below is exact.
        host("DISPLAY=:0 xdotool mousemove 100 100");
        shadowOf(activity).clickMenuItem(R.id.action_linux_mouse);
        View pad = view(R.id.llTouchpadArea);
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Same point as the down event, so this move adds no offset and only the next one shifts
        // the pointer.
        touch(pad, MotionEvent.ACTION_MOVE, 10, 10, 50);
        // 30 px to the right, times the default sensitivity (10 * 0.2)
        touch(pad, MotionEvent.ACTION_MOVE, 40, 10, 100);
        // Released 1000 ms after the down, long enough not to count as the short tap checked next.
        touch(pad, MotionEvent.ACTION_UP, 40, 10, 1000);
        // Start 100,100 plus 30 px times 2 gives x 160; y stays 100 because both moves were
        // horizontal.
        waitFor(() -> {
            try {
                return host("DISPLAY=:0 xdotool getmouselocation").startsWith("x:160 y:100 ");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // a short tap is a left click; the right button clicks right
        pad = view(R.id.llTouchpadArea);
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20, 0);
        touch(pad, MotionEvent.ACTION_UP, 20, 20, 50);
        // Down at 0 and up at 50 make the short tap; button 1 with state 0x0 must appear.
        waitForEvent("state 0x0, button 1,");
        view(R.id.fragment_mouse_btn_mouse_right).performClick();
        waitForEvent("state 0x0, button 3,");

        // the vertical strip scrolls down, the horizontal one sideways (shift and wheel up)
        View vertical = view(R.id.llTouchpadScrollArea);
        // The finger moves up the strip by 20 px (30 to 10), which must produce button 5 events.
        touch(vertical, MotionEvent.ACTION_MOVE, 5, 30, 0);
        touch(vertical, MotionEvent.ACTION_MOVE, 5, 10, 50);
        waitForEvent("state 0x0, button 5,");
        View horizontal = view(R.id.llTouchpadHorizontalScrollArea);
        // The finger moves right by 20 px (10 to 30); state 0x1 in the expected event is the shift
        // named in the comment above.
        touch(horizontal, MotionEvent.ACTION_MOVE, 10, 5, 0);
        touch(horizontal, MotionEvent.ACTION_MOVE, 30, 5, 50);
        waitForEvent("state 0x1, button 4,");
    }

    @Test
    public void typedTextAndKeysReachTheDisplay() {
        shadowOf(activity).clickMenuItem(R.id.action_linux_mouse);
        ((EditText) view(R.id.fragment_mouse_et_minikeyboard)).setText("hi");
        view(R.id.fragment_mouse_btn_minikeyboard_send).performClick();
        // h must appear first, then i, with any events between them.
        waitForEvent("keysym 0x68, h\\)[\\s\\S]*keysym 0x69, i\\)");

        shadowOf(activity).clickMenuItem(R.id.action_linux_keyboard);
        // The Control key tapped before q is expected to show in the state field of q's event.
        view(R.id.btnKeyboardControl).performClick();
        // Keys are found by their label, searched through the whole keyboard view.
        key((ViewGroup) current().getView(), "q").performClick();
        waitForEvent("state 0x4, keycode \\d+ \\(keysym 0x71, q\\)");
    }

    @Test
    public void shiftedAndHardwareKeysReachTheDisplayAsKeysyms() {
        shadowOf(activity).clickMenuItem(R.id.action_linux_keyboard);
        ViewGroup keyboard = (ViewGroup) current().getView();
        // Shift is tapped first, so the key labelled "(" is taken from the shifted keyboard.
        view(R.id.btnKeyboardShift).performClick();
        key(keyboard, "(").performClick();
        waitForEvent("keysym 0x28, parenleft\\)");
        // A hardware Enter goes through the activity's key handling rather than an on-screen key,
        // and must arrive as Return.
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitForEvent("keysym 0xff0d, Return\\)");
    }

    @Test
    public void aGermanLetterReachesTheDisplayAsItsKeysym() {
        shadowOf(activity).clickMenuItem(R.id.action_linux_keyboard);
        tapOnLayout(R.id.action_language_german, "ä");
        waitForEvent("keysym 0xe4, adiaeresis\\)");
    }

    @Test
    public void bottomRowKeysOfTheUkSpanishAndItalianTablesReachTheDisplay() {
        shadowOf(activity).clickMenuItem(R.id.action_linux_keyboard);
        tapOnLayout(R.id.action_language_english, "\\");
        waitForEvent("keysym 0x5c, backslash\\)");
        tapOnLayout(R.id.action_language_spanish, "x");
        waitForEvent("keysym 0x78, x\\)");
        ((KeyboardFragment) current()).btnLanguage.performClick();
        clickPopupItem(R.id.action_language_italy);
        view(R.id.btnKeyboardShift).performClick();
        key((ViewGroup) current().getView(), "X").performClick();
        waitForEvent("keysym 0x58, X\\)");
    }

    /** Picks a layout from the language button's menu, then taps the key with that label. */
    private void tapOnLayout(int languageItem, String label) {
        ((KeyboardFragment) current()).btnLanguage.performClick();
        clickPopupItem(languageItem);
        key((ViewGroup) current().getView(), label).performClick();
    }

    /** The on-screen key with that label. */
    private static Button key(ViewGroup group, String label) {
        // Depth-first over the view tree; returns the first Button whose text equals the label, or
        // null when none does.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            // Recurses into nested layouts, such as the rows of keys.
            Button found = child instanceof ViewGroup ? key((ViewGroup) child, label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
