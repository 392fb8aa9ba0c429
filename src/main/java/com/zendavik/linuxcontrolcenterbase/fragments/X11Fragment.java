/*
 * Empty fragment with only a no-argument constructor and no view.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.support.v4.app.Fragment;

public class X11Fragment extends Fragment {

    public X11Fragment() {

    }
}
