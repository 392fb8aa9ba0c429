/*
 * Recognises two gestures from touch events: a one-finger tap that ends near where it began, and a
 * tap where two fingers touch and lift, each within a time window. onTouchEvent must receive every
 * event of a gesture in order, because the window start, two-finger lift count and first down
 * position carry over between calls. Recognised gestures are reported through the abstract
 * callbacks.
 */
package com.zendavik.linuxcontrolcenterbase.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class SimpleTwoFingerDoubleTapDetector {
    private long mFirstDownTime = 0;
    private byte mTwoFingerTapCount = 0;
    int maxClickPointerDistance = 0;
    private float[] pointerCoords = { 0, 0 };

    /**
     * Window in milliseconds: the double-tap timeout plus 100, so a 300 ms timeout gives 400.
     */
    private static final int TIMEOUT = ViewConfiguration.getDoubleTapTimeout() + 100;

    private void reset(long time) {
        mFirstDownTime = time;
        mTwoFingerTapCount = 0;
    }

    public SimpleTwoFingerDoubleTapDetector (Context context) {
        // At density 2.0 this is 60 px, the most a one-finger tap may move.
        this.maxClickPointerDistance  = dpToPx( context,  30);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mFirstDownTime == 0 || event.getEventTime() - mFirstDownTime > TIMEOUT) {
                    reset(event.getDownTime());
                }

                pointerCoords[0] = event.getX();
                pointerCoords[1] = event.getY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A late lift returns false without clearing the window; the next down finds it
                // expired and starts a new one.
                if (event.getEventTime() - mFirstDownTime >= TIMEOUT)
                    break;

                // Exactly one earlier two-pointer lift means a two-finger tap. Any other case
                // fires nothing unless the single finger stayed close, yet the event is still
                // consumed.
                if (mTwoFingerTapCount == 1) {
                    onTwoFingerTap();
                }
                else if (getDistanceBetweenTwoPoints(event.getX(), event.getY(), pointerCoords[0], pointerCoords[1]) < maxClickPointerDistance) {
                    onOneFingerTap();
                }
                mFirstDownTime = 0;
                return true;
            }

            // Lifting one of exactly two pointers counts; lifting from three or more cancels the
            // window.
            case MotionEvent.ACTION_POINTER_UP: {
                if (event.getPointerCount() == 2) {
                    mTwoFingerTapCount++;
                } else {
                    mFirstDownTime = 0;
                }
                break;
            }
        }
        return false;
    }

    public abstract void onOneFingerTap();
    public abstract void onTwoFingerTap();

    private double getDistanceBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x1-x2,2) + Math.pow(y1-y2,2));
    }

    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

}
