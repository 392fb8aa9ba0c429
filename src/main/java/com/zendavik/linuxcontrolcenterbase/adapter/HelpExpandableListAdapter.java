/*
 * Drives an expandable help list in which each HelpListItem is a group. The group's header shows
 * its title and platform icons. Its single child is a whole layout whose resource id the item
 * supplies. Group and child views are inflated anew on every call rather than recycled, so no view
 * holder is kept.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.HelpListItem;

import java.util.ArrayList;

public class HelpExpandableListAdapter extends BaseExpandableListAdapter
{
	private Activity context;
	private ArrayList<HelpListItem> items;

	public HelpExpandableListAdapter(Activity context, ArrayList<HelpListItem> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getGroupCount()
	{
		return items.size();
	}

	@Override
	public int getChildrenCount(final int groupPosition)
	{

		// Each group has exactly one child, the item's own content layout, whatever the group
		// position.
		return 1;
	}

	@Override
	public HelpListItem getGroup(final int groupPosition)
	{
		return items.get(groupPosition);
	}

	/**
	 * The child is the group item itself, and childPosition is ignored.
	 */
	@Override
	public HelpListItem getChild(final int groupPosition, final int childPosition)
	{
		return items.get(groupPosition);
	}

	@Override
	public long getGroupId(final int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition)
	{
		// With one child per group, childPosition and so this id are always 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, so they do not follow an item if the list changes order.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View view, final ViewGroup viewGroup)
	{
		HelpListItem group = getGroup(groupPosition);
		LayoutInflater inflater = context.getLayoutInflater();
		// The passed view is not reused; a new header is inflated each time, so visibility set for
		// another group cannot carry over.
		view = inflater.inflate(R.layout.cell_help_group, viewGroup, false);
		TextView tvTitle = (TextView) view.findViewById(R.id.fragment_faq_tv_title);
		tvTitle.setText(group.getTitle());
		// Each of the four platform icons is shown or taken out of the layout (GONE, not
		// INVISIBLE) from the item's flags, so hidden icons leave no gap in the header.
		view.findViewById(R.id.fragment_faq_iv_linux).setVisibility(group.isLinux() ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.fragment_faq_iv_windows).setVisibility(group.isWindows() ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.fragment_faq_iv_apple).setVisibility(group.isApple() ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.fragment_faq_iv_kodi).setVisibility(group.isKodi() ? View.VISIBLE : View.GONE);

		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View view, final ViewGroup viewGroup)
	{
		HelpListItem group = getGroup(groupPosition);
		LayoutInflater inflater = context.getLayoutInflater();
		// The child layout is inflated with no parent, so the layout parameters on its XML root
		// are not applied against the list.
		return inflater.inflate(group.getLayoutResId(), null);
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition)
	{
		return false;
	}

}
