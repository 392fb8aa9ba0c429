/*
 * Remote keyboard screen that turns on-screen key taps, hardware key releases, or text typed into
 * Android's own keyboard into key names and text strings. These are handed to the abstract
 * callbacks onKeysClicked and onTextDoneClicked. onCreateView picks a key set from the layout code
 * returned by getLayout, and initButtons builds rows of buttons, each tagged with its KeyboardKey;
 * the language popup rebuilds the same rows and reports the new code. The Alt, Ctrl, Super, Shift
 * and Caps toggles are mirrored in boolean fields that onClick reads to prefix each key name, and
 * Shift also relabels keys through setCorrectCase. showAndroidKeyboard decides which of the two
 * input modes is shown.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.KeyboardManager;
import com.zendavik.linuxcontrolcenterbase.manager.PopupMenuManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.KeyboardKey;

import java.util.ArrayList;

/**
 * Implements KeyEvent.Callback so that hardware key releases passed to onKeyUp are translated into
 * key names; the other three callbacks always return false.
 */
public abstract class KeyboardFragment extends Fragment implements View.OnClickListener, KeyEvent.Callback {

    /**
     * Created once per view in onCreateView and appended again to the end of the function row each
     * time initButtons clears and rebuilds that row.
     */
    ImageButton btnLanguage;
    /**
     * Assigned only when showAndroidKeyboard() is true. showKeyboard and the send branch of
     * onClick use it, and both are reached only in that mode.
     */
    EditText editText;
    /**
     * Container of the custom key grid; setCorrectCase walks its rows to relabel the keys.
     */
    LinearLayout llCustomKeyboard;

    /**
     * Modifier states mirroring the toggle buttons. Alt, Ctrl and Super stay set across key
     * presses until their toggle is tapped again, while Shift is released after one key unless
     * Caps is on.
     */
    boolean isAltPressed = false;
    boolean isShiftPressed = false;
    boolean isCtrlPressed = false;
    boolean isSuperPressed = false;
    boolean isCapsPressed = false;

    /**
     * Kept so onClick can uncheck Shift after a single key; each initButtons call reassigns it.
     */
    CompoundButton btnShift;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_keyboard, container, false);

        TrackerManager.trackScreen(getActivity(), "screen-keyboard");

        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.keyboard));


        // Inflated with attachToRoot false so initButtons can append it after the function keys;
        // it must exist before initButtons runs, because initButtons adds it to the row.
        btnLanguage = (ImageButton) inflater.inflate(R.layout.cell_keyboard_imagebutton, ((ViewGroup) v.findViewById(R.id.llKeyboardFRow)), false);

        // Codes not listed below fall to the default branch and load the US key set.
        String language = getLayout();

        ArrayList<ArrayList<KeyboardKey>> keys;
        int res;
        switch (language) {
            case "en_us":
                keys = KeyboardManager.getAmericanKeys();
                res = R.drawable.flag_usa;
                break;
            case "sp":
                keys = KeyboardManager.getSpanishKeys();
                res = R.drawable.flag_spain;
                break;
            case "de":
                keys = KeyboardManager.getGermanKeys();
                res = R.drawable.flag_germany;
                break;
            case "en_gb":
                keys = KeyboardManager.getEnglishKeys();
                res = R.drawable.flag_england;
                break;
            case "pt_br":
                keys = KeyboardManager.getBrazilKeys();
                res = R.drawable.flag_brazil;
                break;
            case "fr":
                keys = KeyboardManager.getFrenchKeys();
                res = R.drawable.flag_france;
                break;
            case "it":
                keys = KeyboardManager.getItalianKeys();
                res = R.drawable.flag_italy;
                break;
            case "hindi":
                keys = KeyboardManager.getHindiKeys();
                res = R.drawable.flag_india;
                break;
            default:
                keys = KeyboardManager.getAmericanKeys();
                res = R.drawable.flag_usa;
        }

        btnLanguage.setImageResource(res);

        // Builds the custom grid even when it is hidden below, so the toggles and key rows are
        // wired in both modes.
        initButtons((ViewGroup) v, keys);

        // The two containers are shown one at a time, depending on showAndroidKeyboard().
        v.findViewById(R.id.etCustomKeyboard).setVisibility((showAndroidKeyboard() ? View.GONE : View.VISIBLE));
        v.findViewById(R.id.llAndroidKeyboard).setVisibility((showAndroidKeyboard() ? View.VISIBLE : View.GONE));
        if (showAndroidKeyboard()) {

            // Runs 200 ms later, so it acts after editText below has been assigned and focused.
            showKeyboard();

            editText = (EditText) v.findViewById(R.id.etAndroidKeyboard);
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
            editText.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the ACTION_DOWN of Enter is acted on, so releasing the same key does
                    // not send the text twice. Returning true keeps that Enter out of the text
                    // field.
                    if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER) {
                        onTextDoneClicked(editText.getText().toString());
                        // Clearing before reopening the keyboard means each send delivers only the
                        // text typed since the previous send.
                        editText.setText("");
                        showKeyboard();
                        return true;
                    }
                    return false;
                }
            });

            v.findViewById(R.id.btnAndroidKeyboardSend).setOnClickListener(this);
        }
        return v;
    }

    private void showKeyboard() {
        // The Handler is created on the calling thread. After 200 ms, a synthetic touch at (0, 0),
        // down then up, is dispatched to editText, just as a real tap on the field would be.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);
    }

    /**
     * true shows the Android text field with its send button; false shows the custom key grid, and
     * onResume then forces landscape.
     */
    public abstract boolean showAndroidKeyboard();

    @Override
    public void onResume() {
        super.onResume();
        // Landscape is requested only for the custom grid; in Android-keyboard mode the
        // orientation request is left alone.
        if (!showAndroidKeyboard())
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Maps released hardware keys to the same key names the grid sends. Letters take their case
     * from the event's own Shift state, and any unmapped code returns false so that other handlers
     * may process it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consume = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                onKeysClicked("0");
                break;
            case KeyEvent.KEYCODE_1:
                onKeysClicked("1");
                break;
            case KeyEvent.KEYCODE_2:
                onKeysClicked("2");
                break;
            case KeyEvent.KEYCODE_3:
                onKeysClicked("3");
                break;
            case KeyEvent.KEYCODE_4:
                onKeysClicked("4");
                break;
            case KeyEvent.KEYCODE_5:
                onKeysClicked("5");
                break;
            case KeyEvent.KEYCODE_6:
                onKeysClicked("6");
                break;
            case KeyEvent.KEYCODE_7:
                onKeysClicked("7");
                break;
            case KeyEvent.KEYCODE_8:
                onKeysClicked("8");
                break;
            case KeyEvent.KEYCODE_9:
                onKeysClicked("9");
                break;
            // Punctuation, Enter and arrow keys are sent as names rather than characters; for
            // example, KEYCODE_DPAD_UP becomes "Up".
            case KeyEvent.KEYCODE_COMMA:
                onKeysClicked("comma");
                break;
            case KeyEvent.KEYCODE_PERIOD:
                onKeysClicked("period");
                break;
            case KeyEvent.KEYCODE_SPACE:
                onKeysClicked("space");
                break;
            case KeyEvent.KEYCODE_ENTER:
                onKeysClicked("Return");
                break;
            case KeyEvent.KEYCODE_POUND:
                onKeysClicked("numbersign");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                onKeysClicked("Up");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                onKeysClicked("Down");
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                onKeysClicked("Left");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onKeysClicked("Right");
                break;
            case KeyEvent.KEYCODE_GRAVE:
                onKeysClicked("grave");
                break;
            case KeyEvent.KEYCODE_BACKSLASH:
                onKeysClicked("backslash");
                break;
            case KeyEvent.KEYCODE_SLASH:
                onKeysClicked("slash");
                break;
            case KeyEvent.KEYCODE_A:
                // Shift+A arrives as "A" and plain A as "a". The on-screen Alt, Ctrl and Super
                // toggles are not applied to hardware keys.
                if (event.isShiftPressed()) {
                    onKeysClicked("A");
                } else {
                    onKeysClicked("a");
                }
                break;
            case KeyEvent.KEYCODE_B:
                if (event.isShiftPressed()) {
                    onKeysClicked("B");
                } else {
                    onKeysClicked("b");
                }
                break;
            case KeyEvent.KEYCODE_C:
                if (event.isShiftPressed()) {
                    onKeysClicked("C");
                } else {
                    onKeysClicked("c");
                }
                break;
            case KeyEvent.KEYCODE_D:
                if (event.isShiftPressed()) {
                    onKeysClicked("D");
                } else {
                    onKeysClicked("d");
                }
                break;
            case KeyEvent.KEYCODE_E:
                if (event.isShiftPressed()) {
                    onKeysClicked("E");
                } else {
                    onKeysClicked("e");
                }
                break;
            case KeyEvent.KEYCODE_F:
                if (event.isShiftPressed()) {
                    onKeysClicked("F");
                } else {
                    onKeysClicked("f");
                }
                break;
            case KeyEvent.KEYCODE_G:
                if (event.isShiftPressed()) {
                    onKeysClicked("G");
                } else {
                    onKeysClicked("g");
                }
                break;
            case KeyEvent.KEYCODE_H:
                if (event.isShiftPressed()) {
                    onKeysClicked("H");
                } else {
                    onKeysClicked("h");
                }
                break;
            case KeyEvent.KEYCODE_I:
                if (event.isShiftPressed()) {
                    onKeysClicked("I");
                } else {
                    onKeysClicked("i");
                }
                break;
            case KeyEvent.KEYCODE_J:
                if (event.isShiftPressed()) {
                    onKeysClicked("J");
                } else {
                    onKeysClicked("j");
                }
                break;
            case KeyEvent.KEYCODE_K:
                if (event.isShiftPressed()) {
                    onKeysClicked("K");
                } else {
                    onKeysClicked("k");
                }
                break;
            case KeyEvent.KEYCODE_L:
                if (event.isShiftPressed()) {
                    onKeysClicked("L");
                } else {
                    onKeysClicked("l");
                }
                break;
            case KeyEvent.KEYCODE_M:
                if (event.isShiftPressed()) {
                    onKeysClicked("M");
                } else {
                    onKeysClicked("m");
                }
                break;
            case KeyEvent.KEYCODE_N:
                if (event.isShiftPressed()) {
                    onKeysClicked("N");
                } else {
                    onKeysClicked("n");
                }
                break;
            case KeyEvent.KEYCODE_O:
                if (event.isShiftPressed()) {
                    onKeysClicked("O");
                } else {
                    onKeysClicked("o");
                }
                break;
            case KeyEvent.KEYCODE_P:
                if (event.isShiftPressed()) {
                    onKeysClicked("P");
                } else {
                    onKeysClicked("p");
                }
                break;
            case KeyEvent.KEYCODE_Q:
                if (event.isShiftPressed()) {
                    onKeysClicked("Q");
                } else {
                    onKeysClicked("q");
                }
                break;
            case KeyEvent.KEYCODE_R:
                if (event.isShiftPressed()) {
                    onKeysClicked("R");
                } else {
                    onKeysClicked("r");
                }
                break;
            case KeyEvent.KEYCODE_S:
                if (event.isShiftPressed()) {
                    onKeysClicked("S");
                } else {
                    onKeysClicked("s");
                }
                break;
            case KeyEvent.KEYCODE_T:
                if (event.isShiftPressed()) {
                    onKeysClicked("T");
                } else {
                    onKeysClicked("t");
                }
                break;
            case KeyEvent.KEYCODE_U:
                if (event.isShiftPressed()) {
                    onKeysClicked("U");
                } else {
                    onKeysClicked("u");
                }
                break;
            case KeyEvent.KEYCODE_V:
                if (event.isShiftPressed()) {
                    onKeysClicked("V");
                } else {
                    onKeysClicked("v");
                }
                break;
            case KeyEvent.KEYCODE_W:
                if (event.isShiftPressed()) {
                    onKeysClicked("W");
                } else {
                    onKeysClicked("w");
                }
                break;
            case KeyEvent.KEYCODE_X:
                if (event.isShiftPressed()) {
                    onKeysClicked("X");
                } else {
                    onKeysClicked("x");
                }
                break;
            case KeyEvent.KEYCODE_Y:
                if (event.isShiftPressed()) {
                    onKeysClicked("Y");
                } else {
                    onKeysClicked("y");
                }
                break;
            case KeyEvent.KEYCODE_Z:
                if (event.isShiftPressed()) {
                    onKeysClicked("Z");
                } else {
                    onKeysClicked("z");
                }
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                onKeysClicked("Escape");
                break;
            default:
                consume = false;

        }
        return consume;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are handled at release in onKeyUp; returning false here leaves these events
        // to the default handling.
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }


    /**
     * Dispatches by view id: the send button, the btnKeyboardLayout button, the five modifier
     * toggles, and then any other view as a key button whose name is built from the active
     * modifiers.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAndroidKeyboardSend) {
            onTextDoneClicked(editText.getText().toString());
            editText.setText("");
            showKeyboard();
        } else if (v.getId() == R.id.btnKeyboardLayout) {
            showLanguagePopupMenu(v);
        } else if (v.getId() == R.id.btnKeyboardAlt) {
            ToggleButton btn = (ToggleButton) v;
            isAltPressed = btn.isChecked();
        } else if (v.getId() == R.id.btnKeyboardShift) {
            ToggleButton btn = (ToggleButton) v;
            isShiftPressed = btn.isChecked();
            setCorrectCase();
        } else if (v.getId() == R.id.btnKeyboardCapslock) {
            ToggleButton btn = (ToggleButton) v;
            // Caps also drives isShiftPressed, so keys keep their shifted labels and the one-shot
            // Shift release below is skipped while Caps is on.
            isCapsPressed = isShiftPressed = btn.isChecked();
            setCorrectCase();
        } else if (v.getId() == R.id.btnKeyboardControl) {
            ToggleButton btn = (ToggleButton) v;
            isCtrlPressed = btn.isChecked();
        } else if (v.getId() == R.id.btnKeyboardSuper) {
            ToggleButton btn = (ToggleButton) v;
            isSuperPressed = btn.isChecked();
        } else {

            // Any other clicked view is cast to Button; the space button and every grid key land
            // here.
            Button btn = (Button) v;
            String keys = "";
            // The prefix order is fixed as alt, ctrl, super. For example, Alt and Ctrl checked
            // with key c give "alt+ctrl+c".
            if (isAltPressed) {
                keys += "alt+";
            }
            if (isCtrlPressed) {
                keys += "ctrl+";
            }
            if (isSuperPressed) {
                keys += "super+";
            }


            KeyboardKey k = ((KeyboardKey) btn.getTag());
            if (k != null) {
                // The name sent comes from getActiveKey rather than the visible label. Buttons
                // without a KeyboardKey tag, such as the space button wired in initButtons, send
                // their visible text.
                keys += (k.getActiveKey());
            } else {
                keys += btn.getText().toString();
            }

            // One-shot Shift: after one key, the flag and the toggle are cleared and the labels
            // restored. Under Caps both flags are true, so Shift stays on.
            if (isShiftPressed && !isCapsPressed) {
                isShiftPressed = false;
                btnShift.setChecked(false);
                setCorrectCase();
            }

            // keys was built before Shift was released above, so the release only affects later
            // presses.
            onKeysClicked(keys);
        }

    }

    private void setCorrectCase() {
        // letter keys
        for (int i = 0; i < llCustomKeyboard.getChildCount(); i++) {
            // Each row is cast to ViewGroup. Buttons are found directly in a row or one
            // LinearLayout deep; deeper nesting is not visited.
            ViewGroup row = (ViewGroup) llCustomKeyboard.getChildAt(i);
            for (int y = 0; y < row.getChildCount(); y++) {
                View child = row.getChildAt(y);
                if (child instanceof Button) {
                    Button btn = (Button) child;
                    setText(btn);
                } else if (child instanceof LinearLayout) {
                    for (int yy = 0; yy < ((ViewGroup) child).getChildCount(); yy++) {
                        View inner = ((ViewGroup) child).getChildAt(yy);
                        if (inner instanceof Button) {
                            Button btn = (Button) inner;
                            setText(btn);
                        }
                    }
                }
            }
        }
    }

    private void setText(Button btn) {
        KeyboardKey k = ((KeyboardKey) btn.getTag());
        if (k != null) {
            // Shift shows the secondary label only for keys that have one. Other keys keep the
            // primary label, and buttons without a tag are left as they are.
            if (isShiftPressed && k.hasSec()) {
                btn.setText(k.getSecLabel());
            } else {
                btn.setText(k.getPriLabel());
            }
        }
    }

    private void showLanguagePopupMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.keyboard_dropdown_languages, popup.getMenu());
        PopupMenuManager.forceToShowIcons(popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // If the item id matches none of the branches, no rows are rebuilt and lang is
                // reported still holding its initial value.
                String lang = "";
                int id = menuItem.getItemId();
                if (id == R.id.action_language_english) {
                    btnLanguage.setImageResource(R.drawable.flag_england);
                    initButtons((ViewGroup) getView(), KeyboardManager.getEnglishKeys());
                    // The reported codes match those the onCreateView switch accepts, so if
                    // getLayout later returns this code, the same key set is selected.
                    lang = "en_gb";
                } else if (id == R.id.action_language_german) {
                    btnLanguage.setImageResource(R.drawable.flag_germany);
                    initButtons((ViewGroup) getView(), KeyboardManager.getGermanKeys());
                    lang = "de";
                } else if (id == R.id.action_language_spanish) {
                    btnLanguage.setImageResource(R.drawable.flag_spain);
                    initButtons((ViewGroup) getView(), KeyboardManager.getSpanishKeys());
                    lang = "sp";
                } else if (id == R.id.action_language_usa) {
                    btnLanguage.setImageResource(R.drawable.flag_usa);
                    initButtons((ViewGroup) getView(), KeyboardManager.getAmericanKeys());
                    lang = "en_us";
                } else if (id == R.id.action_language_brazil) {
                    btnLanguage.setImageResource(R.drawable.flag_brazil);
                    initButtons((ViewGroup) getView(), KeyboardManager.getBrazilKeys());
                    lang = "pt_br";
                } else if (id == R.id.action_language_french) {
                    btnLanguage.setImageResource(R.drawable.flag_france);
                    initButtons((ViewGroup) getView(), KeyboardManager.getFrenchKeys());
                    lang = "fr";
                } else if (id == R.id.action_language_italy) {
                    btnLanguage.setImageResource(R.drawable.flag_italy);
                    initButtons((ViewGroup) getView(), KeyboardManager.getItalianKeys());
                    lang = "it";
                } else if (id == R.id.action_language_hindi) {
                    btnLanguage.setImageResource(R.drawable.flag_india);
                    initButtons((ViewGroup) getView(), KeyboardManager.getHindiKeys());
                    lang = "hindi";
                }
                onKeyboardLayoutChanged(lang);
                return true;
            }
        });
        popup.show();
    }

    private void initButtons(ViewGroup v, ArrayList<ArrayList<KeyboardKey>> keyboardKeys) {

        // Every toggle is rewired to this fragment and reset to unchecked each time the rows are
        // rebuilt.
        btnShift = (ToggleButton) v.findViewById(R.id.btnKeyboardShift);
        btnShift.setOnClickListener(this);
        btnShift.setChecked(false);
        llCustomKeyboard = (LinearLayout) v.findViewById(R.id.etCustomKeyboard);

        v.findViewById(R.id.btnKeyboardAlt).setOnClickListener(this);
        ((CompoundButton) v.findViewById(R.id.btnKeyboardAlt)).setChecked(false);
        v.findViewById(R.id.btnKeyboardCapslock).setOnClickListener(this);
        ((CompoundButton) v.findViewById(R.id.btnKeyboardCapslock)).setChecked(false);
        v.findViewById(R.id.btnKeyboardControl).setOnClickListener(this);
        ((CompoundButton) v.findViewById(R.id.btnKeyboardControl)).setChecked(false);
        v.findViewById(R.id.btnKeyboardSuper).setOnClickListener(this);
        ((CompoundButton) v.findViewById(R.id.btnKeyboardSuper)).setChecked(false);
        v.findViewById(R.id.btnKeyboardSpace).setOnClickListener(this);

        // function key row with the language button

        LinearLayout llFRow = (LinearLayout) v.findViewById(R.id.llKeyboardFRow);
        // Clearing first lets the language popup call initButtons again without duplicating keys.
        llFRow.removeAllViews();

        // Needs at least five rows: indices 0 to 4 are the function row and four key rows, and
        // fewer rows throw IndexOutOfBoundsException.
        initRow(llFRow, keyboardKeys.get(0), 0);

        btnLanguage.setOnClickListener(this);
        // Added after initRow so the language button sits at the end of the function row.
        llFRow.addView(btnLanguage);

        LinearLayout llFirstRow = (LinearLayout) v.findViewById(R.id.llKeyboardFirstRow);
        llFirstRow.removeAllViews();

        initRow(llFirstRow, keyboardKeys.get(1), 0);

        // second row
        LinearLayout llSecondRow = (LinearLayout) v.findViewById(R.id.llKeyboardSecondRow);
        llSecondRow.removeAllViews();

        initRow(llSecondRow, keyboardKeys.get(2), 0);

        // third row
        LinearLayout llThirdRow = (LinearLayout) v.findViewById(R.id.llKeyboardThirdRow);
        llThirdRow.removeAllViews();

        initRow(llThirdRow, keyboardKeys.get(3), 0);

        // fourth row
        LinearLayout llFourthRow = (LinearLayout) v.findViewById(R.id.llKeyboardFourthRow);
        llFourthRow.removeAllViews();

        initRow(llFourthRow, keyboardKeys.get(4), 0);


        // last arrow row
        ArrayList<KeyboardKey> arrowKeys = new ArrayList<>();
        // The arrow row is the same for every layout; each key shows an arrow glyph and carries a
        // key name such as "Left".
        arrowKeys.add(new KeyboardKey("←", "Left"));
        arrowKeys.add(new KeyboardKey("↓", "Down"));
        arrowKeys.add(new KeyboardKey("→", "Right"));

        LinearLayout llLastRow = (LinearLayout) v.findViewById(R.id.llKeyboardLastRow);
        llLastRow.removeAllViews();
        initRow(llLastRow, arrowKeys, 0);
    }

    /**
     * Inflates one button per key, labels it with the primary label, and tags it with the
     * KeyboardKey for onClick and setText. Each button is inserted offset positions before the
     * row's end; every call here passes 0, which appends the keys in list order.
     */
    private void initRow(LinearLayout ll, ArrayList<KeyboardKey> keyboardKeys, int offset) {
        for (KeyboardKey keyboardKey : keyboardKeys) {
            Button keyButton;
            keyButton = (Button) getActivity().getLayoutInflater().inflate(
                    R.layout.cell_keyboard_button, ll, false);
            keyButton.setText(keyboardKey.getPriLabel());
            keyButton.setTag(keyboardKey);
            keyButton.setOnClickListener(this);
            ll.addView(keyButton, ll.getChildCount() - offset);
        }
    }

    /**
     * Receives a key name such as "a", "Return" or "alt+ctrl+c".
     */
    public abstract void onKeysClicked(String keys);

    /**
     * Receives the whole text typed in the Android-keyboard field when Enter or the send button is
     * used.
     */
    public abstract void onTextDoneClicked(String text);

    /**
     * Receives the code of the layout picked from the popup, one of the same codes the
     * onCreateView switch accepts.
     */
    public abstract void onKeyboardLayoutChanged(String layout);

    /**
     * Read once in onCreateView to choose the initial key set and flag; a null return throws
     * NullPointerException at the switch.
     */
    public abstract String getLayout();
}
