/*
 * Shows a list of scheduled tasks, one row per task, with the task's formatted time and a row of
 * icons for the commands it will run. Each command id in a task is matched against the shortcut
 * buttons of the current device. DeviceManager supplies that device as a simple or an advanced
 * one, depending on the device type given at construction. The matching button's Base64 image
 * becomes the icon. Rows reuse a view holder kept as the plain tag, while the task itself goes
 * under the R.id.ID tag key.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TimeManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.FutureTaskModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;
import com.zendavik.linuxcontrolcenterbase.viewholder.FutureTaskViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FutureTaskAdapter extends BaseAdapter
{
	private List<FutureTaskModel> mEntries = new ArrayList<FutureTaskModel>();
	Context context;
	LayoutInflater inflater;
	/**
	 * Value 1 makes getView use the simple device's shortcuts; any other value makes it use the
	 * advanced device's.
	 */
	int deviceType;

	public FutureTaskAdapter(Context c, List<FutureTaskModel> _entries, int _deviceType)
	{
		this.context = c;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mEntries = _entries;
		this.deviceType = _deviceType;
	}

	@Override
	public int getCount()
	{
		return mEntries.size();
	}

	@Override
	public FutureTaskModel getItem(int position)
	{
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Rows are never enabled, so the list treats none of them as clickable or selectable.
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final FutureTaskModel task = getItem(position);
		FutureTaskViewHolder holder;

		if (view == null)
		{
			view = inflater.inflate(R.layout.cell_future_task, parent, false);
			holder = new FutureTaskViewHolder();
			holder.time = (TextView) view.findViewById(R.id.tvFutureTaskTime);
			holder.icons = (LinearLayout) view.findViewById(R.id.llFutureTaskIcons);
			view.setTag(holder);
		} else
		{
			holder = (FutureTaskViewHolder) view.getTag();
		}

		holder.time.setText(TimeManager.getDateForFutureTask(task.getTime()));
		// A recycled row still holds the icons of the task it showed before, so they are cleared
		// before the new ones are added.
		holder.icons.removeAllViews();
		for (String shortcutId : task.getCommands())
		{
			// A fresh icon cell is inflated for each command, so a command id that matches no
			// button leaves an empty icon rather than an image from an earlier row.
			View v = inflater.inflate(R.layout.cell_icon, holder.icons, false);
			v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView imageView = (ImageView) v.findViewById(R.id.ivIcon);
			imageView.setPadding(20, 20, 20, 20);
			ArrayList<CommandButtonModel> buttons = null;
			// 1 = simple device
			if (deviceType == 1)
			{
				SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(context);
				buttons = device.getShortcutsNew();

			} else
			{
				Device device = DeviceManager.getCurrentAdvancedDevice(context);
				buttons = device.getShortcuts();
			}

			// Every button is checked without stopping at the first match, so if two buttons share
			// the id, the last one's image is shown.
			for (CommandButtonModel commandButtonModel : buttons)
			{
				if (commandButtonModel.getId().equals(shortcutId))
				{
					imageView.setImageBitmap(Utils.getBitmapByBase64String(commandButtonModel.getImg()));
				}
			}

			holder.icons.addView(v);
		}

		view.setTag(R.id.ID, task);

		return view;
	}
}
