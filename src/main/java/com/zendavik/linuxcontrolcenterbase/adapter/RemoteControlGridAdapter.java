/*
 * Renders command buttons in a draggable grid from the dynamicgrid library, decoding each button's
 * image and background from base64 strings. Items arrive through the constructor or updateEntries,
 * and getEntries reads them back in the grid's current order. Cells whose model has no image are
 * disabled and get an empty background, so they act as gaps. Hovering a named button shows a
 * tooltip with its name.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class RemoteControlGridAdapter extends BaseDynamicGridAdapter {

	public RemoteControlGridAdapter(Context context, List<?> items, int columnCount) {
		super(context, items, columnCount);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every item is cast to CommandButtonModel, so the lists passed to the constructor and
		// updateEntries must hold only that type or this throws ClassCastException.
		final CommandButtonModel info = (CommandButtonModel) getItem(position);

		ButtonViewHolder holder;

		// A recycled view is reused only when its plain tag is a ButtonViewHolder; otherwise a
		// fresh cell is inflated and given a new holder.
		if ((convertView == null) || !(convertView.getTag() instanceof ButtonViewHolder)) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_remote_button, parent, false);
			holder = new ButtonViewHolder();
			holder.ivButton = (ImageView) convertView.findViewById(R.id.ivTelevisionButton);
			holder.ivBackground = (ImageView) convertView.findViewById(R.id.ivTelevisionBackground);
			convertView.setTag(holder);
		} else {
			holder = (ButtonViewHolder) convertView.getTag();
		}

		// The bitmap is decoded again on every getView call; a null image clears whatever a
		// recycled cell showed before.
		holder.ivButton.setImageBitmap(info.getImg() != null ? Utils.getBitmapByBase64String(info.getImg()) : null);

		// Background choice: an explicit background wins, a button with only an image gets a
		// translucent fill, and a cell with neither gets no background.
		if (info.getBackground() != null) {
			holder.ivBackground.setImageBitmap(Utils.getBitmapByBase64String(info.getBackground()));
		} else if (info.getImg() != null) {
			holder.ivBackground.setImageBitmap(Utils.getBitmapByColor("#14000000"));
		} else {
			holder.ivBackground.setImageBitmap(null);
		}

		// The hover listener needs API level 14; each call replaces the listener, so a recycled
		// cell reports the name of the model it now shows.
		if ((convertView.getTag() instanceof ButtonViewHolder) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			convertView.setOnHoverListener(new View.OnHoverListener() {

				@Override
				public boolean onHover(View v, MotionEvent e) {

					String text = info.getName();

					if (text != null) {
						if (e.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
							// Tooltip id 101 is used for every button; the tooltip appears after a
							// 1200 ms delay and closes after 3000 ms.
							Tooltip.make(getContext(), new Tooltip.Builder(101).anchor(v, Tooltip.Gravity.BOTTOM).closePolicy(Tooltip.ClosePolicy.TOUCH_NONE, 3000).text(text).activateDelay(1200)
									.withStyleId(R.style.ToolTipLayoutCustomStyle).maxWidth(500).build()).show();
							return true;
						} else if (e.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
							// Leaving the cell removes every tooltip in this context, not only the
							// one for this button.
							Tooltip.removeAll(getContext());
							return true;
						}
					}
					return false;
				}
			});
		}

		// Stored under the R.id.ID key, separate from the holder in the plain tag, so code holding
		// the cell can recover its model.
		convertView.setTag(R.id.ID, info);
		return convertView;
	}

	/**
	 * Builds a new list in getItem order, which reflects any reordering done by dragging.
	 */
	public ArrayList<CommandButtonModel> getEntries() {
		ArrayList<CommandButtonModel> buttons = new ArrayList<CommandButtonModel>();
		for (int i = 0; i < getCount(); i++) {
			buttons.add((CommandButtonModel) getItem(i));
		}
		return buttons;
	}

	/**
	 * Cells without an image report disabled, so they cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {

		CommandButtonModel btn = (CommandButtonModel) getItem(position);

		return btn.getImg() != null;
	}

	/**
	 * set replaces the grid's items, and notifyDataSetChanged then redraws every cell.
	 */
	public void updateEntries(ArrayList<CommandButtonModel> entries) {
		set(entries);
		notifyDataSetChanged();
	}

	class ButtonViewHolder {
		ImageView ivButton;
		ImageView ivBackground;
	}

}
