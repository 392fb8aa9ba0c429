/*
 * Shows a grid of drawable icons from an int array of resource ids, one cell per entry. Cells are
 * reused through a view holder, and each cell stores its resource id under the R.id.ID tag so the
 * chosen icon can be read back from the cell.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.viewholder.ShortcutViewHolder;

public class IconGridAdapter extends BaseAdapter
{

	private LayoutInflater mLayoutInflater;
	/**
	 * Drawable resource ids; grid position i shows mEntries[i].
	 */
	private int[] mEntries;

	public IconGridAdapter(Context context, int[] entries)
	{
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEntries = entries;
	}

	@Override
	public int getCount()
	{
		return mEntries.length;
	}

	@Override
	public Integer getItem(int position)
	{
		// The int is boxed to Integer because the BaseAdapter method returns an object.
		return mEntries[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final int shortcut = getItem(position);
		ShortcutViewHolder holder;

		if (view == null)
		{
			view = mLayoutInflater.inflate(R.layout.cell_icon, parent, false);
			holder = new ShortcutViewHolder();
			holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			view.setTag(holder);
		} else
		{
			holder = (ShortcutViewHolder) view.getTag();
		}

		holder.ivIcon.setImageResource(shortcut);
		// The plain tag already holds the view holder, so the id goes under a separate key to
		// avoid replacing it.
		view.setTag(R.id.ID, shortcut);

		return view;
	}
}
