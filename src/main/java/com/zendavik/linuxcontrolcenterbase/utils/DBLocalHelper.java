package com.zendavik.linuxcontrolcenterbase.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the IR code database "otrta.sqldb", which VendorListFragment copies in place from the raw
 * resource. The file is shipped ready, so creating, upgrading and downgrading change nothing in it.
 */
public class DBLocalHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "otrta.sqldb";
    private static final int DATABASE_VERSION = 1;

    public DBLocalHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
