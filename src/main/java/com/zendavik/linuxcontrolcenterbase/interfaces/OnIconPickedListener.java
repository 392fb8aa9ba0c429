/*
 * Callback that hands the picked icon over as an Android Bitmap.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import android.graphics.Bitmap;

public interface OnIconPickedListener {

    void onIconPicked(Bitmap icon);
}
