/*
 * Describes one help entry: a layout resource id, a title and flags for the platforms it applies
 * to.
 */
package com.zendavik.linuxcontrolcenterbase.models;

public class HelpListItem {

    private int layoutResId;
    private String title;
    boolean windows, linux, apple;
    private boolean kodi;

    /**
     * The flags arrive in the order linux, windows, apple, kodi, which differs from the field
     * declarations, so callers must follow the parameter order.
     */
    public HelpListItem(int layoutResId, String title, boolean linux, boolean windows, boolean apple, boolean kodi) {
        this.layoutResId = layoutResId;
        this.title = title;
        this.windows = windows;
        this.linux = linux;
        this.apple = apple;
        this.kodi = kodi;
    }

    public String getTitle() {
        return title;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public boolean isLinux() {
        return linux;
    }

    public boolean isWindows() {
        return windows;
    }

    public boolean isApple() {
        return apple;
    }

    public boolean isKodi() {
        return kodi;
    }

    /**
     * kodi is the only flag that can change after construction.
     */
    public void setKodi(boolean kodi) {
        this.kodi = kodi;
    }
}
