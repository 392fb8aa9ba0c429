package com.zendavik.linuxcontrolcenterbase.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.CheckDeviceAvailabilityAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.CheckDeviceAvailabilityListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;
import com.zendavik.linuxcontrolcenterbase.utils.AsyncTaskUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists stored devices of every kind with icon, name and address. Each row carries its EntryModel
 * under R.id.ID; the options button is shown only when the entry has a listener for it.
 */
public class DeviceListAdapter extends BaseAdapter
{
	ArrayList<EntryModel> mEntries = new ArrayList<EntryModel>();
	LayoutInflater mInflater;
	/**
	 * Whether the device of an entry id answered; null while its check runs.
	 */
	HashMap<String, Boolean> mOnline = new HashMap<String, Boolean>();

	public DeviceListAdapter(Activity activity)
	{
		mInflater = activity.getLayoutInflater();
	}

	public void addEntry(EntryModel entry)
	{
		mEntries.add(entry);
		notifyDataSetChanged();
	}

	public void deleteEntryById(String id)
	{
		for (int i = mEntries.size() - 1; i >= 0; i--)
		{
			if (mEntries.get(i).getId().equals(id))
				mEntries.remove(i);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mEntries.size();
	}

	@Override
	public EntryModel getItem(int position)
	{
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		EntryModel entry = getItem(position);
		ViewHolder holder;
		if (view == null)
		{
			view = mInflater.inflate(R.layout.cell_device_list, parent, false);

			holder = new ViewHolder();
			holder.ivIcon = (ImageView) view.findViewById(R.id.ivDeviceListIcon);
			holder.tvName = (TextView) view.findViewById(R.id.tvDeviceListName);
			holder.tvAddress = (TextView) view.findViewById(R.id.tvDeviceListAddress);
			holder.ivOptions = (ImageView) view.findViewById(R.id.ivDeviceListOptions);
			holder.ivOnline = (ImageView) view.findViewById(R.id.ivDeviceListOnlineStatus);
			holder.pbOnline = (ProgressBar) view.findViewById(R.id.pbDeviceListOnlineStatus);
			view.setTag(holder);
		} else
		{
			holder = (ViewHolder) view.getTag();
		}

		// Linux rows show the icon of their distribution.
		if (entry.getType() == DeviceManager.TYPE_LINUX)
			holder.ivIcon.setImageResource(OsTypeAdapter.getIconResourceByDistroType(entry.getDistroType()));
		else
			holder.ivIcon.setImageResource(DeviceManager.getImageResourceByType(entry.getType()));

		holder.tvName.setText(entry.getName());
		// The IP, or the MAC when a device has no IP (wake devices).
		String address = entry.getIp() != null && !entry.getIp().isEmpty() ? entry.getIp() : entry.getMac();
		holder.tvAddress.setText(address);
		holder.tvAddress.setVisibility(address != null && !address.isEmpty() ? View.VISIBLE : View.GONE);

		// Rows with an IP show whether the device answers, checked once per entry.
		final String id = entry.getId();
		boolean hasIp = entry.getIp() != null && !entry.getIp().isEmpty();
		if (hasIp && !mOnline.containsKey(id))
		{
			mOnline.put(id, null);
			AsyncTaskUtils.startParallelTask(new CheckDeviceAvailabilityAsyncTask(entry.getIp(), holder.ivOnline, holder.pbOnline, new CheckDeviceAvailabilityListener()
			{
				@Override
				public void onFinish(boolean valid)
				{
					mOnline.put(id, valid);
					// The checked views may show another entry by now, so every row is drawn anew.
					notifyDataSetChanged();
				}
			}));
		}
		Boolean online = mOnline.get(id);
		holder.pbOnline.setVisibility(hasIp && online == null ? View.VISIBLE : View.GONE);
		holder.ivOnline.setVisibility(online != null ? View.VISIBLE : View.GONE);
		if (online != null)
			holder.ivOnline.setImageResource(online ? R.drawable.icon_online : R.drawable.icon_offline);

		holder.ivOptions.setOnClickListener(entry.getOptionsClickListener());
		holder.ivOptions.setVisibility(entry.getOptionsClickListener() != null ? View.VISIBLE : View.GONE);
		// A listener makes the view clickable; it must not take the row's own clicks.
		holder.ivOptions.setFocusable(false);

		view.setTag(R.id.ID, entry);

		return view;
	}

	private class ViewHolder
	{
		ImageView ivIcon;
		TextView tvName;
		TextView tvAddress;
		ImageView ivOptions;
		ImageView ivOnline;
		ProgressBar pbOnline;
	}
}
