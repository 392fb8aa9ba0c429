/*
 * Holds image, name and size views as public fields, null until set.
 */
package com.zendavik.linuxcontrolcenterbase.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class ListFileViewHolder {

    public ImageView image;

    public TextView name;

    public TextView size;
}
