/*
 * Wraps a single ImageView reference, ivIcon, which stays null until assigned.
 */
package com.zendavik.linuxcontrolcenterbase.viewholder;

import android.widget.ImageView;

public class ShortcutViewHolder {

    public ImageView ivIcon;
}
