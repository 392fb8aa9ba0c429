/*
 * Stand-in for org.askerov.dynamicgrid.DynamicGridView (askerov DynamicGrid, not served by Maven
 * Central). Only the members the app calls: a GridView with an edit mode. In edit mode a finger
 * drags the item under it (or the item given to startEditMode) across the grid; every cell it
 * passes reorders the BaseDynamicGridAdapter and is reported to the OnDragListener, lifting the
 * finger reports a drop. Item clicks are ignored while editing.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private boolean mEditMode = false;
    private int mDragPosition = INVALID_POSITION;
    private OnDragListener mDragListener;
    private OnDropListener mDropListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    public void setOnDropListener(OnDropListener dropListener) {
        mDropListener = dropListener;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Enters edit mode; a valid position starts dragging that item with the finger still down.
     */
    public void startEditMode(int position) {
        mEditMode = true;
        startDrag(position);
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        return !mEditMode && super.performItemClick(view, position, id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEditMode) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(position);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition != INVALID_POSITION && position != INVALID_POSITION && position != mDragPosition) {
                    int oldPosition = mDragPosition;
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(oldPosition, position);
                    mDragPosition = position;
                    if (mDragListener != null) {
                        mDragListener.onDragPositionsChanged(oldPosition, position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragPosition != INVALID_POSITION) {
                    mDragPosition = INVALID_POSITION;
                    if (mDropListener != null) {
                        mDropListener.onActionDrop();
                    }
                }
                break;
        }
        return true;
    }

    private void startDrag(int position) {
        mDragPosition = position;
        if (position != INVALID_POSITION) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mDragListener != null) {
                mDragListener.onDragStarted(position);
            }
        }
    }
}
