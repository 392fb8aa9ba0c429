/*
 * Describes an adjustable control: a command that applies a value, a command that reads the
 * current value, min and max bounds, a divider for scaling and a Base64 icon. Note that the
 * constructor takes max before min.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;

public class Regulator implements Serializable {
    String command;
    String currentValueCommand;
    int max;
    int min;
    float divider;

    String iconBase64;

    public Regulator(String code, String currentValueCommand, int max, int min, float divider, String iconBase64) {
        this.command = code;
        this.currentValueCommand = currentValueCommand;
        this.max = max;
        this.min = min;
        this.divider = divider;
        this.iconBase64 = iconBase64;
    }

    public String getCommand() { return command; }

    public void setCommand(String command) { this.command = command; }

    public String getCurrentValueCommand() { return currentValueCommand; }

    public void setCurrentValueCommand(String currentValueCommand) { this.currentValueCommand = currentValueCommand; }

    public int getMax() { return max; }

    public void setMax(int max) { this.max = max; }

    public int getMin() { return min; }

    public void setMin(int min) { this.min = min; }

    public float getDivider() {
        // A zero divider is replaced by 1 and saved, so a caller dividing by the result never
        // divides by zero. A stored 0 returns 1 and a stored 2.5 returns 2.5.
        if (divider == 0) {
            divider = 1;
        }
        return divider;
    }

    public void setDivider(float divider) { this.divider = divider; }

    public String getIconBase64() {
        return iconBase64;
    }

    public void setIconBase64(String iconBase64) {
        this.iconBase64 = iconBase64;
    }
}
