/*
 * Stores GroepCategorie objects in the ca_groep_cats table for the generic SQLiteHelper. The base
 * takes the table shape from this class and calls loadData and extractData to move one row at a
 * time between the database and a model object. getOrder supplies a volgorde-ascending sort
 * clause, and the membership flag is kept as an INTEGER 1 or 0.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.GroepCategorie;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class GroepCategorieSQLiteHelper extends SQLiteHelper<GroepCategorie> {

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

    public GroepCategorieSQLiteHelper(Context context) {
        super(context);
    }

    // Database table
    public static final String DATABASE_TABLE = "ca_groep_cats";

    public static final String C_ID = "categorie_id";
    public static final String C_NAAM = "naam";
    public static final String C_CODE = "code";
    public static final String C_ISLID = "is_lid";
    public static final String C_VOLGORDE = "volgorde";

    /**
     * loadData reads positions 0 to 4, so this array's order must match its indices.
     */
    public static final String[] ALL_COLUMNS = {
            C_ID, C_NAAM, C_CODE, C_ISLID, C_VOLGORDE
    };

    // Database creation SQL statement
    public String getCreateQuery(){
        String CREATE_QUERY = "CREATE TABLE " + DATABASE_TABLE + "(" +
                C_ID + " INTEGER PRIMARY KEY," +
                C_NAAM + " TEXT," +
                C_CODE + " TEXT," +
                C_ISLID + " INTEGER," +
                C_VOLGORDE + " INTEGER);";

        return CREATE_QUERY;
    }

    @Override
    public void loadData(GroepCategorie data_item, Cursor cursor) {
        data_item.setId(cursor.getInt(0));
        data_item.setNaam(cursor.getString(1));
        data_item.setCode(cursor.getString(2));
        // Any non-zero value counts as true, so a stored 1 and a stored 2 both read as member.
        // extractData only ever writes 1 or 0.
        data_item.setIslid(cursor.getInt(3) != 0);
        data_item.setVolgorde(cursor.getInt(4));
    }

    @Override
    public void extractData(GroepCategorie data_item, ContentValues values) {

        values.put(C_ID, data_item.getId());
        values.put(C_NAAM, data_item.getNaam());
        values.put(C_CODE, data_item.getCode());
        values.put(C_ISLID, data_item.isLid() ? 1 : 0);
        values.put(C_VOLGORDE, data_item.getVolgorde());
    }

    @Override
    public String getOrder(){
        // Returns an ORDER BY fragment; rows with equal volgorde come back in no defined order
        // among themselves.
        return C_VOLGORDE + " ASC";
    }

}
