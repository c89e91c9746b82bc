/*
 * Stores GroepSoort objects in ca_groep_soorten through the shared SQLiteHelper, with loadData and
 * extractData converting one row at a time. Each soort holds its categorie as a plain integer id
 * rather than a linked object. The membership flag is stored as 1 or 0, and rows are ordered by
 * volgorde ascending.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.GroepSoort;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class GroepSoortSQLiteHelper extends SQLiteHelper<GroepSoort> {

    @Override
    public String getTableName() {
        return DATABASE_TABLE;
    }

    @Override
    public String getPrimaryKey() {
        return C_ID;
    }

    @Override
    public String[] getColumns() {
        return ALL_COLUMNS;
    }

    public GroepSoortSQLiteHelper(Context context) {
        super(context);
    }

    // Database table
    public static final String DATABASE_TABLE = "ca_groep_soorten";

    public static final String C_ID = "soort_id";
    public static final String C_CAT_ID = "categorie";
    public static final String C_NAAM = "naam";
    public static final String C_ISLID = "is_lid";
    public static final String C_VOLGORDE = "volgorde";

    /**
     * loadData reads positions 0 to 4, so this array's order must match its indices.
     */
    public static final String[] ALL_COLUMNS = {
            C_ID, C_CAT_ID, C_NAAM, C_ISLID, C_VOLGORDE
    };

    // Database creation SQL statement
    public String getCreateQuery(){
        String CREATE_QUERY = "CREATE TABLE " + DATABASE_TABLE + "(" +
                C_ID + " INTEGER PRIMARY KEY," +
                C_CAT_ID + " INTEGER," +
                C_NAAM + " TEXT," +
                C_ISLID + " INTEGER," +
                C_VOLGORDE + " INTEGER);";

        return CREATE_QUERY;
    }

    @Override
    public void loadData(GroepSoort data_item, Cursor cursor) {
        data_item.setId(cursor.getInt(0));
        // Only the category id is kept; no category object is fetched here.
        data_item.setCategorieId(cursor.getInt(1));
        data_item.setNaam(cursor.getString(2));
        // Non-zero reads as true; extractData stores 1 or 0.
        data_item.setIslid(cursor.getInt(3) != 0);
        data_item.setVolgorde(cursor.getInt(4));
    }

    @Override
    public void extractData(GroepSoort data_item, ContentValues values) {

        values.put(C_ID, data_item.getId());
        values.put(C_CAT_ID, data_item.getCategorieId());
        values.put(C_NAAM, data_item.getNaam());
        values.put(C_ISLID, data_item.isLid() ? 1 : 0);
        values.put(C_VOLGORDE, data_item.getVolgorde());
    }

    @Override
    public String getOrder(){
        // Returns an ORDER BY fragment; equal volgorde values have no defined order among them.
        return C_VOLGORDE + " ASC";
    }

}
