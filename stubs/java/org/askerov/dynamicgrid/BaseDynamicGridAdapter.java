/*
 * Stand-in for org.askerov.dynamicgrid.BaseDynamicGridAdapter (askerov DynamicGrid, not served by
 * Maven Central). Only the members the app calls: a list adapter over a copy of the given items,
 * with a column count and the item move that DynamicGridView uses while dragging.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Object> mItems = new ArrayList<>();
    private int mColumnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        mItems.addAll(items);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Replaces the items with a copy of the given list.
     */
    public void set(List<?> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public List<Object> getItems() {
        return mItems;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
        notifyDataSetChanged();
    }

    /**
     * Moves the item at originalPosition to newPosition; the items between shift by one.
     */
    public void reorderItems(int originalPosition, int newPosition) {
        if (newPosition < getCount()) {
            mItems.add(newPosition, mItems.remove(originalPosition));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
