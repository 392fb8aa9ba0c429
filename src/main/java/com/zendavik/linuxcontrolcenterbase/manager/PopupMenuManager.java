package com.zendavik.linuxcontrolcenterbase.manager;

import android.support.v7.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PopupMenuManager {

    /**
     * Makes the popup show the icons of its items. PopupMenu hides them and offers no public
     * switch, so its MenuPopupHelper is reached by reflection; a failure leaves the icons hidden.
     */
    public static void forceToShowIcons(PopupMenu popup) {
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Method setForceShowIcon = menuPopupHelper.getClass().getMethod("setForceShowIcon", boolean.class);
            setForceShowIcon.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
