/*
 * Turns the screen into a remote touchpad. One finger on the touchpad area moves the pointer, two
 * fingers scroll along whichever axis moved more, and optional side strips scroll vertically or
 * horizontally; taps, buttons and a mini keyboard produce clicks and text. Every action goes to
 * abstract methods that a subclass implements to reach the remote machine. Touch positions are
 * kept between events as view tags. A Handler-driven runnable times how long one finger stays
 * still and then starts a drag with onMouseDown, which the next lift handled outside the tap
 * detector ends with onMouseUp. MouseSettings decides in onCreateView which controls are shown and
 * whether the layout is mirrored.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.MouseInfoDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.MouseSettings;
import com.zendavik.linuxcontrolcenterbase.utils.SimpleTwoFingerDoubleTapDetector;

public abstract class MouseFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Values passed to onMouseClick by the buttons and by the tap detector.
     */
    public static final int CLICK_LEFT = 1;
    public static final int CLICK_MIDDLE = 2;
    public static final int CLICK_RIGHT = 3;

    MouseSettings settings;
    float mouseDownStart = 0;
    /**
     * Milliseconds each move or scroll event sleeps before returning, spacing out successive calls
     * to the abstract handlers.
     */
    int mouseInterval = 30;
    EditText etKeyboard;

    /**
     * Period in milliseconds of dragRunnable; each run adds this much to dragLongPressTime.
     */
    static final int runnableInterval = 20;
    /**
     * Platform long-press duration, read once when the class loads. Holding still longer than this
     * starts a drag.
     */
    static final long longPressTimeout = ViewConfiguration.getLongPressTimeout();

    public MouseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mouse, container, false);

        TrackerManager.trackScreen(getActivity(), "screen-mouse");
        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.mouse));

        initScrollView(view);
        initButtons(view);
        initTouchpad(view);
        initKeyboard(view);

        // Taps are recognized here rather than in onTouch: a one-finger tap sends a left click and
        // a two-finger tap sends a right click.
        multiTouchListener = new SimpleTwoFingerDoubleTapDetector(getActivity()) {
            @Override
            public void onTwoFingerTap() {
                onMouseClick(CLICK_RIGHT);
            }

            @Override
            public void onOneFingerTap() {
                onMouseClick(CLICK_LEFT);
            }
        };

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the touchpad help dialog once. Any stored version below 2 triggers it, and storing
        // 2 keeps it from showing again.
        int lastVersion = AppManager.getLastShownMouseInfoVersion(getActivity());
        if (lastVersion < 2) {
            MouseInfoDialogFragment frag = MouseInfoDialogFragment.newInstance();
            frag.setCancelable(true);
            frag.show(getChildFragmentManager(), MouseInfoDialogFragment.class.getCanonicalName());
            AppManager.setLastShownMouseInfoVersion(getActivity(), 2);
        }
        // Used by dragRunnable to buzz when a long press turns into a drag.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_mouse_btn_mouse_left) {
            onMouseClick(CLICK_LEFT);
        } else if (v.getId() == R.id.fragment_mouse_btn_mouse_middle) {
            onMouseClick(CLICK_MIDDLE);
        } else if (v.getId() == R.id.fragment_mouse_btn_mouse_right) {
            onMouseClick(CLICK_RIGHT);
        } else if (v.getId() == R.id.fragment_mouse_btn_minikeyboard_send) {
            // Sends the whole typed text at once, then empties the field for the next entry.
            onTextDoneClicked(etKeyboard.getText().toString());
            etKeyboard.setText("");
        } else if (v.getId() == R.id.fragment_mouse_btn_minikeyboard_backspace) {
            // Backspace is sent as a key name, not as text.
            onKeysClicked("BackSpace");
        }
    }

    /*--------------|
     - MOUSE CLICKS |
     |---------------*/

    public abstract void onMouseClick(int which);

    public abstract void onHorizontalMouseScroll(int direction);

    public abstract void onVerticalMouseScroll(int direction);

    /**
     * Receives the new and previous finger positions in touchpad pixels plus a sensitivity factor;
     * the subclass works out the pointer step.
     */
    public abstract void onMouseMove(int posX, int posY, int oldPosX, int oldPosY, float sensitivity);

    /*--------------|
     - TOUCH EVENTS |
     |---------------*/

    SimpleTwoFingerDoubleTapDetector multiTouchListener;
    float mouse2DownStart;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean success = false;
        ViewConfiguration.getLongPressTimeout();
        // Main touchpad: events go first to the tap detector, and only events it does not consume
        // reach the move, scroll and drag logic below.
        if (v.getId() == R.id.llTouchpadArea) {
            int action = event.getActionMasked();
            if (multiTouchListener.onTouchEvent(event)) {
                // Clearing the stored position makes the next move start fresh instead of jumping
                // from where the tap began.
                v.setTag(R.id.VARX, null);
                v.setTag(R.id.VARY, null);
                success = true;
                if (action == MotionEvent.ACTION_UP) {
                    resetDragVariables();
                }
            } else {

                // Lifting the finger clears the stored positions and cancels any pending
                // long-press timing; if a drag was started, it also releases the remote button.
                if (action == MotionEvent.ACTION_UP) {
                    v.setTag(R.id.VARX, null);
                    v.setTag(R.id.VARY, null);
                    resetDragVariables();


                    if (isInDragMode) {
                        onMouseUp();
                        isInDragMode = false;
                    }
                }

                // When one of two fingers lifts, positions are cleared so that the remaining
                // finger's next move is not measured against the two-finger midpoint.
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    v.setTag(R.id.VARX, null);
                    v.setTag(R.id.VARY, null);
                    success = true;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    mouseDownStart = event.getX();
                    success = true;
                } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    mouse2DownStart = event.getX();
                    success = true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Two-finger move: scrolls using the midpoint of both fingers.
                    if (event.getPointerCount() == 2) {

                        MotionEvent.PointerCoords coords1 = new MotionEvent.PointerCoords();
                        event.getPointerCoords(0, coords1);

                        MotionEvent.PointerCoords coords2 = new MotionEvent.PointerCoords();
                        event.getPointerCoords(1, coords2);

                        int avgX = (int) ((coords1.x + coords2.x) / 2);
                        int avgY = (int) ((coords1.y + coords2.y) / 2);

                        if (v.getTag(R.id.VARX) != null) {
                            int oldX = Integer.valueOf(String.valueOf(v.getTag(R.id.VARX)));
                            int oldY = Integer.valueOf(String.valueOf(v.getTag(R.id.VARY)));
                            int diffX = avgX - oldX;
                            int diffY = avgY - oldY;
                            if (diffX < 0) {
                                // Makes the difference absolute: for diffX = -5, the result is -5
                                // + (-5)(-2) = -5 + 10 = 5.
                                diffX = diffX + diffX * -2;
                            }
                            if (diffY < 0) {
                                diffY = diffY + diffY * -2;
                            }
                            // The axis with the larger absolute change wins, and a tie scrolls
                            // horizontally. For example, an old midpoint of (100,200) and a new
                            // one of (103,190) give diffX 3 and diffY 10, so
                            // onVerticalMouseScroll(-10) receives the signed change.
                            if (diffY > diffX) {
                                onVerticalMouseScroll(avgY - oldY);
                            } else {
                                onHorizontalMouseScroll(avgX - oldX);
                            }
                            try {
                                Thread.sleep(mouseInterval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        v.setTag(R.id.VARX, avgX);
                        v.setTag(R.id.VARY, avgY);
                        success = true;
                    } else {
                        int posX = (int) event.getX();
                        int posY = (int) event.getY();

                        // The first event after a reset has no previous position, so it only
                        // records one and moves nothing.
                        if (v.getTag(R.id.VARX) != null) {
                            int oldX = Integer.valueOf(String.valueOf(v.getTag(R.id.VARX)));
                            int oldY = Integer.valueOf(String.valueOf(v.getTag(R.id.VARY)));

                            // Sensitivity is scaled by 0.2, so a setting of 5 gives a factor of
                            // 1.0.
                            onMouseMove(posX, posY, oldX, oldY, (float) (getSettings().getSensitivity() * 0.2));
                        }

                        // The latest position is updated on every move, but the anchor it is
                        // compared with is set only when a new timing run starts. Small jitter
                        // therefore keeps the run going, while a real move stops it.
                        dragLongPressPositionX = posX;
                        dragLongPressPositionY = posY;
                        if (!callbackPresent) {
                            callbackPresent = true;
                            oldDragLongPressPositionX = dragLongPressPositionX;
                            oldDragLongPressPositionY = dragLongPressPositionY;
                            // callbackPresent guards this post so that each timing run posts once
                            // and further move events do not stack extra runnables.
                            dragHandler.post(dragRunnable);
                        }

                        v.setTag(R.id.VARX, posX);
                        v.setTag(R.id.VARY, posY);

                        try {
                            Thread.sleep(mouseInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        success = true;
                    }
                } else {
                    success = true;
                }
            }
        } else if (v.getId() == R.id.llTouchpadScrollArea) {
            // Vertical scroll strip: each event scrolls by the change in Y since the previous one,
            // and lifting the finger clears the stored Y.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setTag(R.id.VARY, null);
                success = true;
            } else {
                int posY = (int) event.getY();
                if (v.getTag(R.id.VARY) != null) {
                    int oldY = Integer.valueOf(String.valueOf(v.getTag(R.id.VARY)));
                    // Inverting flips the sign: moving 10 px down sends 10 normally and -10 when
                    // inverted.
                    if (getSettings().isInvertScroll()) {
                        onVerticalMouseScroll(oldY - posY);
                    } else {
                        onVerticalMouseScroll(posY - oldY);
                    }
                }
                v.setTag(R.id.VARY, posY);
                try {
                    Thread.sleep(mouseInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                success = true;
            }
        } else if (v.getId() == R.id.llTouchpadHorizontalScrollArea) {
            // The horizontal strip works like the vertical one on X, without an invert option.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setTag(R.id.VARX, null);
                success = true;
            } else {
                int posX = (int) event.getX();
                if (v.getTag(R.id.VARX) != null) {
                    int oldX = Integer.valueOf(String.valueOf(v.getTag(R.id.VARX)));
                    onHorizontalMouseScroll(posX - oldX);
                }
                v.setTag(R.id.VARX, posX);
                try {
                    Thread.sleep(mouseInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * Falls back to a new MouseSettings when none has been assigned, so the init methods and
     * onTouch never see null.
     */
    private MouseSettings getSettings() {
        if (settings == null) {
            settings = new MouseSettings();
        }
        return settings;
    }

    private void initScrollView(View v) {
        // Hidden strips get no touch listener, so they never produce scroll events.
        if (!getSettings().isShowScrollBar()) {
            v.findViewById(R.id.llTouchpadScrollArea).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.llTouchpadScrollArea).setOnTouchListener(this);
        }
        if (!getSettings().isShowHorizontalScrollBar()) {
            v.findViewById(R.id.llTouchpadHorizontalScrollArea).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.llTouchpadHorizontalScrollArea).setOnTouchListener(this);
        }
    }

    private void initKeyboard(View v) {
        // etKeyboard is only set when the mini keyboard is shown; the send button that reads it is
        // wired in the same branch.
        if (!getSettings().isShowMiniKeyboard()) {
            v.findViewById(R.id.fragment_mouse_ll_minikeyboard).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.fragment_mouse_btn_minikeyboard_backspace).setOnClickListener(this);
            v.findViewById(R.id.fragment_mouse_btn_minikeyboard_send).setOnClickListener(this);
            etKeyboard = (EditText) v.findViewById(R.id.fragment_mouse_et_minikeyboard);
        }
    }


    public abstract void onTextDoneClicked(String text);

    public abstract void onKeysClicked(String keys);

    private void initButtons(View v) {
        if (!getSettings().isShowMouseButtons()) {
            v.findViewById(R.id.fragment_mouse_btn_mouse_left).setVisibility(View.GONE);
            v.findViewById(R.id.fragment_mouse_btn_mouse_right).setVisibility(View.GONE);
            v.findViewById(R.id.fragment_mouse_btn_mouse_middle).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.fragment_mouse_btn_mouse_left).setOnClickListener(this);
            v.findViewById(R.id.fragment_mouse_btn_mouse_right).setOnClickListener(this);
            v.findViewById(R.id.fragment_mouse_btn_mouse_middle).setOnClickListener(this);
            Button btnMiddleClick = (Button) v.findViewById(R.id.fragment_mouse_btn_mouse_middle);
            // The middle button is wired above, but its own setting can still hide it.
            btnMiddleClick.setVisibility((getSettings().isShowMiddleMouseButton() ? View.VISIBLE : View.GONE));
            // Removing the middle and left buttons and adding them back puts them at the end of
            // llMouseButtons, with left last, mirroring the order for left-handed use.
            if (getSettings().isLeftHandMouse()) {
                Button btnLeftClick = (Button) v.findViewById(R.id.fragment_mouse_btn_mouse_left);
                LinearLayout viewGroup = (LinearLayout) v.findViewById(R.id.llMouseButtons);
                viewGroup.removeView(btnMiddleClick);
                viewGroup.removeView(btnLeftClick);
                viewGroup.addView(btnMiddleClick);
                viewGroup.addView(btnLeftClick);
            }
        }
    }

    private void initTouchpad(View v) {
        if (getSettings().isLeftHandMouse()) {
            // Left-handed mode moves the vertical scroll strip to the start edge.
            LinearLayout llTouchpadScroll = (LinearLayout) v.findViewById(R.id.llTouchpadScrollArea);
            ((LinearLayout.LayoutParams) llTouchpadScroll.getLayoutParams()).gravity = Gravity.START;
        }
        v.findViewById(R.id.llTouchpadArea).setOnTouchListener(this);
    }

    Vibrator vibrator;

    /* DRAG STUFF - START*/

    long dragLongPressTime = 0;
    /**
     * True between the onMouseDown triggered by a long press and the finger lift that sends
     * onMouseUp.
     */
    boolean isInDragMode = false;
    int dragLongPressPositionY = 0;
    int dragLongPressPositionX = 0;
    int oldDragLongPressPositionY = 0;
    int oldDragLongPressPositionX = 0;
    boolean callbackPresent = false;
    /**
     * Exclusive pixel distance the finger may stray from the anchor while timing. With an anchor
     * of (100,100), a move to (103,98) keeps timing, but (104,100) stops it.
     */
    int dragPositionTolerance = 4;

    Handler dragHandler = new Handler();
    /**
     * Runs every runnableInterval ms while the finger stays near the anchor, and each in-range run
     * adds 20 ms. Once the total exceeds longPressTimeout, it vibrates, enters drag mode and calls
     * onMouseDown. If the timeout were 500 ms, the 26th run (520 ms) would trigger.
     */
    Runnable dragRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDragPositionIsInAcceptableRange()) {
                dragLongPressTime += runnableInterval;
                if (dragLongPressTime > longPressTimeout && !isInDragMode) {
                    // With the fragment detached there is no context, so the drag is skipped but
                    // the timing still stops.
                    if (getContext() != null) {
                        vibrator.vibrate(400);
                        isInDragMode = true;
                        onMouseDown();
                    }
                    stopCallback();
                } else {
                    dragHandler.postDelayed(this, runnableInterval);
                }
            } else {
                stopCallback();
            }
        }
    };

    public abstract void onMouseDown();

    public abstract void onMouseUp();

    /**
     * Clears the accumulated time and removes the queued runnable, letting the next single-finger
     * move start a fresh timing run.
     */
    private void resetDragVariables() {
        dragLongPressTime = 0;
        dragHandler.removeCallbacks(dragRunnable);
        callbackPresent = false;
    }

    private void stopCallback() {
        dragLongPressTime = 0;
        dragHandler.removeCallbacks(dragRunnable);
        callbackPresent = false;
    }

    /**
     * All four comparisons are strict, so each axis may differ from the anchor by at most
     * dragPositionTolerance minus one pixel.
     */
    private boolean isDragPositionIsInAcceptableRange() {
        return (dragLongPressPositionY < oldDragLongPressPositionY + dragPositionTolerance &&
                dragLongPressPositionY > oldDragLongPressPositionY - dragPositionTolerance &&
                dragLongPressPositionX < oldDragLongPressPositionX + dragPositionTolerance &&
                dragLongPressPositionX > oldDragLongPressPositionX - dragPositionTolerance);
    }
    /* DRAG STUFF - END*/
}
