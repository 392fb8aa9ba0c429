/*
 * Holds an image view and a checkbox for a reused list row.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;

class ViewHolder {

	ImageView imageview;
	CheckBox checkbox;

}
