/*
 * Shows a fixed list of device categories, one row per entry, with icon, title and requirements.
 * The category id serves both as the adapter's item id and as the row's R.id.ID tag, so a click
 * handler can read it from either.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.DeviceCategoriesFragment;

import java.util.ArrayList;

/**
 * Lists the device kinds that can be added, with icon, title and requirements. Each row carries
 * its category id under R.id.ID.
 */
public class DeviceCategoryListAdapter extends BaseAdapter
{
	/**
	 * Held by reference, not copied; changes made by the owner show after notifyDataSetChanged.
	 */
	ArrayList<DeviceCategoriesFragment.DeviceCategory> mEntries;
	LayoutInflater mInflater;

	public DeviceCategoryListAdapter(Activity activity, ArrayList<DeviceCategoriesFragment.DeviceCategory> entries)
	{
		mInflater = activity.getLayoutInflater();
		mEntries = entries;
	}

	@Override
	public int getCount()
	{
		return mEntries.size();
	}

	@Override
	public DeviceCategoriesFragment.DeviceCategory getItem(int position)
	{
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The category id rather than the position, so the id argument of onItemClick is the
		// category id itself.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		DeviceCategoriesFragment.DeviceCategory category = getItem(position);
		// A recycled row keeps its inflated layout; all three fields and the tag are rewritten
		// below.
		if (view == null)
		{
			view = mInflater.inflate(R.layout.cell_device_category, parent, false);
		}

		((ImageView) view.findViewById(R.id.ivDeviceCategoryIcon)).setImageResource(category.getImgRes());
		((TextView) view.findViewById(R.id.tvDeviceCategoryTitle)).setText(category.getTitle());
		((TextView) view.findViewById(R.id.tvDeviceCategoryRequirements)).setText(category.getRequirements());

		// Rewritten on every bind, so a recycled row never keeps the id of the entry it showed
		// before.
		view.setTag(R.id.ID, category.getId());

		return view;
	}
}
