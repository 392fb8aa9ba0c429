/*
 * Carries a single integer sound volume, read and written through a getter and a setter.
 */
package com.zendavik.linuxcontrolcenterbase.models;

public class InitConnectionModel {
    int soundVolume;

    public int getSoundVolume() {
        return soundVolume;
    }

    public void setSoundVolume(int soundVolume) {
        this.soundVolume = soundVolume;
    }
}
