package com.zendavik.linuxcontrolcenterbase.manager;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class ActionBarManager {

    /**
     * Sets new action bar title if the activity is of type AppCompatActivity
     */
    public static void setActionBarTitle(Activity activity, String title) {
        // A non-AppCompatActivity makes the cast throw. The catch turns that into a logged no-op,
        // and the menu is not invalidated.
        try {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(title);
            // Update menus
            ((AppCompatActivity) activity).supportInvalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
