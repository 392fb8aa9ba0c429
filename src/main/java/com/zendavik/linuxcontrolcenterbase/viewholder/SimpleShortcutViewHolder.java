/*
 * Groups a selection CheckBox with image and name views; all three fields stay null until
 * assigned.
 */
package com.zendavik.linuxcontrolcenterbase.viewholder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class SimpleShortcutViewHolder {
    public CheckBox selected;

    public ImageView image;

    public TextView name;
}
