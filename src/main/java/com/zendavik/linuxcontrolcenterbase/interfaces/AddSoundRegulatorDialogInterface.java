/*
 * Callback that receives a new sound regulator's command, icon, integer min and max, float step
 * and unit.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface AddSoundRegulatorDialogInterface {
    void onAddSoundRegulator(String command, String icon, int min, int max, float single_step, String unit);
}
