/*
 * Shows system monitor readings as tiles in a draggable grid from the dynamicgrid library, whose
 * base adapter holds the items and the column count. Each tile shows the reading's text.
 * LinuxMonitorManager maps the reading's type to a text size, a background colour and a label, and
 * the tile is styled only when a size is found. The SystemInfoItem is stored under the R.id.ID
 * tag.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.manager.LinuxMonitorManager;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MonitorGridAdapter extends BaseDynamicGridAdapter
{
	public MonitorGridAdapter(Context context, List<?> items, int columnCount)
	{
		super(context, items, columnCount);

	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		SystemInfoItem info = (SystemInfoItem) getItem(position);
		MonitorViewHolder holder;
		// A passed view is reused only if its tag is this adapter's holder; any other view is
		// replaced by a newly inflated cell.
		if (view == null || !(view.getTag() instanceof MonitorViewHolder))
		{
			view = LayoutInflater.from(getContext()).inflate(R.layout.cell_monitor, parent, false);
			holder = new MonitorViewHolder();
			holder.tvValue = (TextView) view.findViewById(R.id.tvMontiroValue);
			holder.tvType = (TextView) view.findViewById(R.id.tvMontiroType);
			view.setTag(holder);
		} else
		{
			holder = (MonitorViewHolder) view.getTag();
		}

		holder.tvValue.setText(info.getText());

		int textSize = LinuxMonitorManager.getTextSizeByType(info.getType());
		int colorResource = LinuxMonitorManager.getColorResourceByType(info.getType());
		int typeStringId = LinuxMonitorManager.getStringResourceByType(info.getType());

		// When the size lookup gives -1, styling is skipped, so the tile keeps its earlier text
		// size, background and label; on a recycled tile these come from a previous reading.
		if (textSize != -1)
		{
			holder.tvValue.setTextSize(textSize);
			view.setBackgroundResource(colorResource);
			holder.tvType.setText(typeStringId);
		}

		view.setTag(R.id.ID, info);

		return view;
	}

	int reorderType;

	/**
	 * Kept for MonitorFragment; the grid stand-in has a single reorder behaviour (move the dragged
	 * tile, shift the ones between).
	 */
	public void setReorderType(int reorderType)
	{
		this.reorderType = reorderType;
	}

	public void updateEntries(ArrayList<SystemInfoItem> _entries)
	{
		set(_entries);
		// set replaces the base adapter's items, and the notify call redraws the grid from them.
		notifyDataSetChanged();
	}

	class MonitorViewHolder
	{
		TextView tvValue;
		TextView tvType;
	}

}
