package com.zendavik.linuxcontrolcenterbase.models;

/**
 * One IR code of a model from the code database: the Pronto hex data, its code type id and the
 * code type's name (may be null).
 */
public class CodeModel {

    private String data;
    private String name;
    private int codeType;

    public CodeModel(String data, String name, int codeTypeId) {
        this.data = data;
        this.name = name;
        this.codeType = codeTypeId;
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public int getCodeType() {
        return codeType;
    }
}
