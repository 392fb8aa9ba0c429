/*
 * Models a key with a primary label and key and an optional secondary pair, and tracks which of
 * the two keys is active.
 */
package com.zendavik.linuxcontrolcenterbase.models;

public class KeyboardKey {


    boolean hasSec = true;

    String priLabel, priKey, secLabel, secKey;

    String activeKey;


    /**
     * Builds a single-label key: hasSec is cleared and both secondary fields stay null.
     */
    public KeyboardKey(String priLabel, String priKey) {
        this.priLabel = priLabel;
        this.priKey = priKey;
        this.activeKey = priKey;
        this.hasSec = false;
    }

    public KeyboardKey(String priLabel, String priKey, String secLabel, String secKey) {
        this.priLabel = priLabel;
        this.priKey = priKey;
        this.secLabel = secLabel;
        this.secKey = secKey;
        this.activeKey = priKey;
    }


    public boolean hasSec() {
        return hasSec;
    }

    public void setHasSec(boolean hasSec) {
        this.hasSec = hasSec;
    }

    /**
     * Reading a label also selects its key, so getActiveKey returns the key of whichever label was
     * read last. After getSecLabel and then getPriLabel, the active key is priKey again.
     */
    public String getPriLabel() {
        this.activeKey = this.priKey;
        return priLabel;
    }

    public String getPriKey() {
        return priKey;
    }

    public String getSecLabel() {
        this.activeKey = this.secKey;
        return secLabel;
    }

    public String getSecKey() {
        return secKey;
    }

    public String getActiveKey() {
        return activeKey;
    }


}
