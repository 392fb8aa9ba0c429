package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

/** The user's taps on lists, popup menus and grids, shared by the screen tests (main looper PAUSED). */
class ScreenSteps {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row at position, without running the main looper. */
    static void tapRow(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    static void clickRow(AdapterView<?> list, int position) {
        tapRow(list, position);
        idle();
    }

    /** Picks an item of the popup menu shown last (a support-library PopupMenu). */
    static void clickPopupItem(int itemId) {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                clickRow(list, i);
                return;
            }
        }
        fail("no popup item " + itemId);
    }

    static View cell(AbsListView grid, int position) {
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** A finger event at the centre of the grid cell at position. */
    static void touch(AbsListView grid, int action, int position) {
        View cell = cell(grid, position);
        MotionEvent event = MotionEvent.obtain(0, 0, action, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }
}
