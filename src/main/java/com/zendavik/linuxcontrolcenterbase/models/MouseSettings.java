/*
 * Holds a device's mouse settings: sensitivity, update interval, which on-screen controls show,
 * scroll inversion and handedness. It also holds the xdotool command line for each click, scroll,
 * drag and move. The two numeric settings are clamped when read, not when written, so a stored
 * value can sit below its floor while the getter never returns it.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;

public class MouseSettings implements Serializable {
    /**
     * Sensitivity defaults to 10 and the interval to 24. Their getters raise values below 1 and
     * 10, respectively, to those floors.
     */
    private float sensitivity = 10;
    private int updateInterval = 24;
    private boolean invertScroll = false;
    private boolean invertHorizontalScroll = false;
    private boolean showMouseButtons = true;
    private boolean showMiniKeyboard = true;
    private boolean showMiddleMouseButton = false;
    private boolean showScrollBar = true;
    private boolean showHorizontalScrollBar = true;
    private boolean leftHandMouse = false;
    /**
     * xdotool button numbers follow X11: 1 is left, 2 middle, 3 right, 4 wheel up and 5 wheel
     * down. --clearmodifiers releases held modifier keys during the click so a held key does not
     * change what the click does.
     */
    private String scrollDownCommand = "xdotool click --clearmodifiers 5";
    private String scrollUpCommand = "xdotool click --clearmodifiers 4";
    /**
     * Horizontal scrolling holds shift around a wheel click. Shift is released first to start
     * clean and released again at the end, so it is not left held.
     */
    private String scrollHorizontalDownCommand = "xdotool keyup shift keydown shift click 5 keyup shift";
    private String scrollHorizontalUpCommand = "xdotool keyup shift keydown shift click 4 keyup shift";
    private String leftClickCommand = "xdotool click --clearmodifiers 1";
    private String middleClickCommand = "xdotool click --clearmodifiers 2";
    private String rightClickCommand = "xdotool click --clearmodifiers 3";
    /**
     * Holds the literal placeholders [angle] and [distance], which this class never fills in, so
     * whoever runs the command must substitute them. The -p option makes xdotool read the two
     * numbers as polar coordinates.
     */
    private String moveCommand = "xdotool mousemove_relative -p [angle] [distance]";
    /**
     * Separate press and release commands let the left button stay held across several moves,
     * which makes a drag possible.
     */
    private String leftDownCommand = "xdotool mousedown 1";
    private String leftUpCommand = "xdotool mouseup 1";

    public int getUpdateInterval() {
        // A stored 5 returns 10 and a stored 24 returns 24. The setter stores any int, negatives
        // included.
        return updateInterval >= 10 ? updateInterval : 10;
    }

    public void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }

    /**
     * Min value 1
     * @return float sensitivity
     */
    public float getSensitivity() {
        // A stored 0.5 returns 1 and a stored 10 returns 10. The setter does not clamp.
        return sensitivity < 1 ? 1 : sensitivity;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public boolean isInvertScroll() {
        return invertScroll;
    }

    public void setInvertScroll(boolean invertScroll) {
        this.invertScroll = invertScroll;
    }

    public boolean isInvertHorizontalScroll() {
        return invertHorizontalScroll;
    }

    public void setInvertHorizontalScroll(boolean invertHorizontalScroll) {
        this.invertHorizontalScroll = invertHorizontalScroll;
    }

    public boolean isShowMouseButtons() {
        return showMouseButtons;
    }

    public void setShowMouseButtons(boolean showMouseButtons) {
        this.showMouseButtons = showMouseButtons;
    }

    public boolean isShowScrollBar() {
        return showScrollBar;
    }

    public void setShowScrollBar(boolean showScrollBar) {
        this.showScrollBar = showScrollBar;
    }

    public boolean isShowHorizontalScrollBar() {
        return showHorizontalScrollBar;
    }

    public void setShowHorizontalScrollBar(boolean showHorizontalScrollBar) {
        this.showHorizontalScrollBar = showHorizontalScrollBar;
    }

    public boolean isLeftHandMouse() {
        return leftHandMouse;
    }

    public void setLeftHandMouse(boolean leftHandMouse) {
        this.leftHandMouse = leftHandMouse;
    }

    public boolean isShowMiddleMouseButton() {
        return showMiddleMouseButton;
    }

    public void setShowMiddleMouseButton(boolean showMiddleMouseButton) {
        this.showMiddleMouseButton = showMiddleMouseButton;
    }

    public String getScrollDownCommand() {
        return scrollDownCommand;
    }

    public void setScrollDownCommand(String scrollDownCommand) {
        this.scrollDownCommand = scrollDownCommand;
    }

    public String getScrollUpCommand() {
        return scrollUpCommand;
    }

    public void setScrollUpCommand(String scrollUpCommand) {
        this.scrollUpCommand = scrollUpCommand;
    }

    public String getScrollHorizontalDownCommand() {
        return scrollHorizontalDownCommand;
    }

    public void setScrollHorizontalDownCommand(String scrollHorizontalDownCommand) {
        this.scrollHorizontalDownCommand = scrollHorizontalDownCommand;
    }

    public String getScrollHorizontalUpCommand() {
        return scrollHorizontalUpCommand;
    }

    public void setScrollHorizontalUpCommand(String scrollHorizontalUpCommand) {
        this.scrollHorizontalUpCommand = scrollHorizontalUpCommand;
    }

    public String getLeftClickCommand() {
        return leftClickCommand;
    }

    public void setLeftClickCommand(String leftClickCommand) {
        this.leftClickCommand = leftClickCommand;
    }

    public String getMiddleClickCommand() {
        return middleClickCommand;
    }

    public void setMiddleClickCommand(String middleClickCommand) {
        this.middleClickCommand = middleClickCommand;
    }

    public String getRightClickCommand() {
        return rightClickCommand;
    }

    public void setRightClickCommand(String rightClickCommand) {
        this.rightClickCommand = rightClickCommand;
    }

    public String getMoveCommand() {
        return moveCommand;
    }

    public void setMoveCommand(String moveCommand) {
        this.moveCommand = moveCommand;
    }

    public boolean isShowMiniKeyboard() { return showMiniKeyboard; }

    public void setShowMiniKeyboard(boolean miniKeyboardEnabld) { this.showMiniKeyboard = miniKeyboardEnabld; }

    public String getLeftDownCommand() { return leftDownCommand; }

    public void setLeftDownCommand(String leftDownCommand) { this.leftDownCommand = leftDownCommand; }

    public String getLeftUpCommand() { return leftUpCommand; }

    public void setLeftUpCommand(String leftUpCommand) { this.leftUpCommand = leftUpCommand; }
}
