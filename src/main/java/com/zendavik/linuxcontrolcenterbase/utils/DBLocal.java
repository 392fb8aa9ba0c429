/*
 * Wraps one writable SQLite database and turns its rows into model objects or key-value maps. The
 * constants name the tables and columns and build the CREATE TABLE statements for them. Every
 * query method reads through the single handle opened in the constructor. Lookups chain across
 * tables: models reference a vendor and a device type, while codes and code allocations reference
 * a model and a code type. Several methods run a second query per row to resolve a code type's
 * name or a code's data, and single-row lookups return null when no row matches.
 */
package com.zendavik.linuxcontrolcenterbase.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavik.linuxcontrolcenterbase.models.CodeModel;
import com.zendavik.linuxcontrolcenterbase.models.ModelObject;
import com.zendavik.linuxcontrolcenterbase.models.VendorModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBLocal {
    /**
     * Obtained once from the helper and shared by every query, so it must stay open for as long as
     * this object is used.
     */
    private SQLiteDatabase mDb;

    public static final String TABLE_VENDORS = "vendors";
    public static final String TABLE_MODELS = "models";
    public static final String TABLE_CODES = "codes";
    public static final String TABLE_CODEALLOCATIONS = "codeallocations";
    public static final String TABLE_CODETYPES = "codetypes";
    public static final String TABLE_CODETYPEMAPPINGS = "codetypemappings";
    public static final String TABLE_SCRIPTS = "scripts";
    public static final String TABLE_BUTTONS = "buttons";
    public static final String TABLE_DEVICETYPES = "devicetypes";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MODELCOUNT = "modelcount";
    public static final String COLUMN_CODECOUNT = "codecount";
    public static final String COLUMN_VENID = "vendor_id";
    public static final String COLUMN_MODELID = "model_id";
    public static final String COLUMN_CODEID = "code_id";
    public static final String COLUMN_CODETYPEID = "codetype_id";
    public static final String COLUMN_CODEALLOCATIONID = "codealloc_id";
    public static final String COLUMN_CODEDATA = "data";
    public static final String COLUMN_SCRIPTDATA = "scriptdata";
    public static final String COLUMN_DEVTYPEID = "devicetype_id";

    /**
     * MessageFormat fills {0}, {1}, … by position; these templates contain no single quotes, which
     * MessageFormat would treat as escapes. Example: TVENDORCREATE becomes "create table vendors
     * (_id integer primary key not null, name text not null);".
     */
    public static final String TVENDORCREATE = MessageFormat.format(
            "create table {0} ({1} integer primary key not null, {2} text not null);",
            TABLE_VENDORS, COLUMN_ID, COLUMN_NAME);

    public static final String TMODELSCREATE = MessageFormat
            .format("create table {0} ({1} integer primary key not null, {2} integer not null, {3} integer not null, {4} text not null);",
                    TABLE_MODELS, COLUMN_ID, COLUMN_VENID,COLUMN_DEVTYPEID,
                    COLUMN_NAME);

    public static final String TDEVICETYPESCREATE = MessageFormat
            .format("create table {0} ({1} integer primary key not null, {2} text not null);",
                    TABLE_DEVICETYPES, COLUMN_ID,
                    COLUMN_NAME);

    public static final String TCODESCREATE = MessageFormat
            .format("create table {0} ({1} integer primary key not null, {2} text not null, {3} integer not null, {4} integer not null);",
                    TABLE_CODES, COLUMN_ID,
                    COLUMN_CODEDATA, COLUMN_MODELID, COLUMN_CODETYPEID);

    public static final String TCODEALLOCATIONSCREATE = MessageFormat
            .format("create table {0} ({1} integer primary key not null, {2} integer not null, {3} integer not null, {4} integer not null);",
                    TABLE_CODEALLOCATIONS, COLUMN_ID,
                    COLUMN_MODELID, COLUMN_CODEID, COLUMN_CODETYPEID);

    public static final String TCODETYPEMAPPINGSCREATE = MessageFormat
            .format("create table {0} ({1} integer primary key not null, {2} integer not null, {3} integer not null);",
                    TABLE_CODETYPEMAPPINGS, COLUMN_ID,COLUMN_DEVTYPEID,COLUMN_CODETYPEID);

    public static final String TSCRIPTSCREATE = MessageFormat
            .format("create table {0} ({1} integer primary key not null, {2} text not null);",
                    TABLE_SCRIPTS, COLUMN_ID,
                    COLUMN_SCRIPTDATA);

    /**
     * The %s placeholders are filled strictly in argument order, so the arguments must follow the
     * column order in the template.
     */
    public static final String TBUTTONMAPPINGCREATE = String.format(
            "create table %s (%s integer primary key not null, %s text not null, %s integer not null);",
            TABLE_BUTTONS, COLUMN_ID, COLUMN_NAME,
            COLUMN_CODEALLOCATIONID);

    /**
     * Correlated subquery for a select list: it counts models rows whose vendor_id equals the
     * outer vendors row's _id and whose devicetype_id is 1, and names the result column
     * modelcount. String.format is used because MessageFormat would consume the quotes around the
     * alias.
     */
    public static final String QUERY_VENDOR_MODELCOUNT = String.format(
            "(SELECT COUNT(*) FROM %s WHERE %s.%s = %s.%s AND %s.%s = 1)'%s'",
            TABLE_MODELS, TABLE_MODELS, COLUMN_VENID, TABLE_VENDORS,
            COLUMN_ID, TABLE_MODELS,COLUMN_DEVTYPEID,
            COLUMN_MODELCOUNT);




    public DBLocal(DBLocalHelper helper) {
        mDb = helper.getWritableDatabase();
    }

    /**
     * Matches both vendor and device type and sorts by name ignoring case, so "alpha" comes before
     * "Beta". Each ModelObject gets the vendid argument rather than a value read from the row.
     * Returns an empty list, never null, when nothing matches.
     */
    public ArrayList<ModelObject> getModelsByVendorIdAndDeviceType(long vendid,int devicetype) {
        Cursor c = mDb.query(DBLocal.TABLE_MODELS, null, "vendor_id= ? AND devicetype_id= ?",
                new String[] { String.valueOf(vendid),String.valueOf(devicetype) }, null, null, DBLocal.COLUMN_NAME + " COLLATE NOCASE");
        int iID = c.getColumnIndex(DBLocal.COLUMN_ID);
        int iName = c.getColumnIndex(DBLocal.COLUMN_NAME);

        ArrayList<ModelObject> models = new ArrayList<>();

        while (c.moveToNext()) {
            long id = c.getLong(iID);
            String name = c.getString(iName);
            ModelObject model = new ModelObject(id, name, vendid);
            models.add(model);
        }
        c.close();



        return models;
    }

    /**
     * Loads every vendor sorted by name ignoring case, then runs one COUNT query per vendor for
     * the given device type and keeps only vendors with a nonzero count. With 50 vendors this
     * issues 51 queries.
     */
    public ArrayList<VendorModel> getVendorsByDeviceType(int devicetype){
        Cursor c = mDb.query(DBLocal.TABLE_VENDORS,
                new String[] { DBLocal.COLUMN_ID, DBLocal.COLUMN_NAME }, null,
                null, null, null, DBLocal.COLUMN_NAME + " COLLATE NOCASE");
        int iID = c.getColumnIndex(DBLocal.COLUMN_ID);
        int iName = c.getColumnIndex(DBLocal.COLUMN_NAME);

        ArrayList<VendorModel> vendors = new ArrayList<>();

        while (c.moveToNext()) {

            long id = c.getLong(iID);

            String SQL_STATEMENT = "SELECT COUNT(*) FROM " + DBLocal.TABLE_MODELS + " WHERE " + DBLocal.COLUMN_VENID + "=? AND " + DBLocal.COLUMN_DEVTYPEID + "=?";
            Cursor cCount = mDb.rawQuery(SQL_STATEMENT, new String[]{String.valueOf(id),String.valueOf(devicetype)});
            // A COUNT(*) query always yields exactly one row, so moveToFirst needs no check here.
            cCount.moveToFirst();

            int count = cCount.getInt(0);
            cCount.close();

            // only vendors that have models for the device type, vendor id 2 is left out
            if (count > 0 && id != 2L ) {
                String name = c.getString(iName);
                VendorModel vendor = new VendorModel(id, name, count);
                vendors.add(vendor);
            }
        }
        c.close();

        return vendors;
    }

    /**
     * Returns null when no vendor has this id. A found vendor gets a model count of 0 because no
     * count is computed here.
     */
    public VendorModel getVendorById(long id) {
        Cursor c = mDb.query(DBLocal.TABLE_VENDORS,
                null, DBLocal.COLUMN_ID + "= ?", new String[] { String.valueOf(id) },
                null, null, null);
        int iName = c.getColumnIndex(DBLocal.COLUMN_NAME);
        VendorModel vendor = null;
        if (c.moveToFirst()) {
            String name = c.getString(iName);
            vendor = new VendorModel(id, name, 0);
        }
        c.close();
        return vendor;
    }

    /**
     * For each code of the model, a second query turns its code type id into the code type's name,
     * which stays null if no codetypes row matches. No ORDER BY is given, so list order is
     * whatever SQLite returns.
     */
    public ArrayList<CodeModel> getCodesByModelId(long id) {
        Cursor c = mDb.query(
                DBLocal.TABLE_CODES, null, DBLocal.COLUMN_MODELID + "= ?",
                new String[] { String.valueOf(id) }, null, null, null);

        int iCodeData = c.getColumnIndex(DBLocal.COLUMN_CODEDATA);
        int iCodeTypeId = c.getColumnIndex(DBLocal.COLUMN_CODETYPEID);

        ArrayList<CodeModel> codes = new ArrayList<>();

        while (c.moveToNext()) {

            int codeTypeId = c.getInt(iCodeTypeId);

            Cursor cName = mDb.query(
                    DBLocal.TABLE_CODETYPES, null, DBLocal.COLUMN_ID + "= ?",
                    new String[] { String.valueOf(codeTypeId) }, null, null, null);
            int iCodeTypeName = cName.getColumnIndex(DBLocal.COLUMN_NAME);
            String name = null;

            if (cName.moveToFirst() != false)
                name = cName.getString(iCodeTypeName);
            cName.close();

            String data = c.getString(iCodeData);

            CodeModel code = new CodeModel(data, name, codeTypeId);
            codes.add(code);
        }
        c.close();

        return codes;
    }
    /**
     * Builds one map per allocation, keyed by the column constants: _id (Long), data (the code
     * text from getCodeById, null if that code row is missing), codetype_id (Integer) and name.
     * The name key is present only when the code type row exists, so callers must handle its
     * absence.
     */
    public List<Map<String, Object>> getCodeAllocationsForModelId(long id) {
        Cursor c = mDb.query(DBLocal.TABLE_CODEALLOCATIONS, null,
                DBLocal.COLUMN_MODELID + "= ?", new String[] { String.valueOf(id) },
                null, null, null);
        int iID = c.getColumnIndex(DBLocal.COLUMN_ID);
        int iCodeId = c.getColumnIndex(DBLocal.COLUMN_CODEID);
        int iCodeTypeId = c.getColumnIndex(DBLocal.COLUMN_CODETYPEID);

        List<Map<String, Object>> dataList = new ArrayList<>();

        Map<String, Object> caMap;
        while (c.moveToNext()) {
            caMap = new HashMap<>(4);
            caMap.put(DBLocal.COLUMN_ID, c.getLong(iID));
            // Runs while the outer cursor is still open, so each allocation costs two extra
            // queries: one here for the code data and one below for the type name.
            caMap.put(DBLocal.COLUMN_CODEDATA, getCodeById(c.getInt(iCodeId)));
            caMap.put(DBLocal.COLUMN_CODETYPEID, c.getInt(iCodeTypeId));

            Cursor c2 = mDb.query(
                    DBLocal.TABLE_CODETYPES, null, DBLocal.COLUMN_ID + "= ?",
                    new String[] { String.valueOf(c.getInt(iCodeTypeId)) }, null, null, null);
            int iCodeTypeName = c2.getColumnIndex(DBLocal.COLUMN_NAME);

            if (c2.moveToFirst())
            {
                caMap.put(DBLocal.COLUMN_NAME,c2.getString(iCodeTypeName));
            }
            c2.close();

            dataList.add(caMap);
        }
        c.close();

        return dataList;

    }

    /**
     * Returns the data text of the code with this _id, or null when no row matches.
     */
    public String getCodeById(int id) {

        Cursor c = mDb.query(
                DBLocal.TABLE_CODES, null, DBLocal.COLUMN_ID + "= ?",
                new String[] { String.valueOf(id) }, null, null, null);

        int iCodeID = c.getColumnIndex(DBLocal.COLUMN_ID);
        int iCodeData = c.getColumnIndex(DBLocal.COLUMN_CODEDATA);

        String dataCode = null;

        if (c.moveToFirst() != false)
        {

            dataCode = c.getString(iCodeData);
        }
        c.close();

        return dataCode;

    }

    /**
     * Returns the model's name, or null when no models row has this id.
     */
    public String getModelNameById(long modelId) {

        Cursor c = mDb.query(
                DBLocal.TABLE_MODELS, null, DBLocal.COLUMN_ID + "= ?",
                new String[] { String.valueOf(modelId) }, null, null, null);

        int iName = c.getColumnIndex(DBLocal.COLUMN_NAME);

        String name = null;

        if (c.moveToFirst() != false)
        {
            name = c.getString(iName);
        }
        c.close();

        return name;

    }

    /**
     * The caller's selection, with ? placeholders bound from args, goes straight into the WHERE
     * clause; a null selection returns every model. Results are sorted by name ignoring case. Each
     * map holds _id as Long, name as String, and vendor_id and devicetype_id as Integer, so
     * callers must cast accordingly.
     */
    public List<Map<String, Object>> getModels(String selection, String[] args) {
        Cursor c = mDb.query(TABLE_MODELS, null, selection, args, null, null,
                COLUMN_NAME + " COLLATE NOCASE");
        int iID = c.getColumnIndex(COLUMN_ID);
        int iName = c.getColumnIndex(COLUMN_NAME);
        int iVendId = c.getColumnIndex(COLUMN_VENID);
        int iDevTypeId = c.getColumnIndex(COLUMN_DEVTYPEID);

        List<Map<String, Object>> dataList = new ArrayList<>();

        Map<String, Object> modmap;

        while (c.moveToNext()) {
            modmap = new HashMap<>(3);
            modmap.put(COLUMN_ID, c.getLong(iID));
            modmap.put(COLUMN_NAME, c.getString(iName));
            modmap.put(COLUMN_VENID, c.getInt(iVendId));
            modmap.put(COLUMN_DEVTYPEID, c.getInt(iDevTypeId));

            dataList.add(modmap);
        }

        c.close();
        return dataList;
    }

}
