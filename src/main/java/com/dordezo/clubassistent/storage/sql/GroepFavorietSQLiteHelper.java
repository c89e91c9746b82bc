/*
 * Keeps a per-group favourite flag in ca_groep_favoriet, a table separate from the group data. It
 * uses the Groep model but reads and writes only its id and favoriet fields. Rows are mapped by
 * loadData and extractData like in the other helpers. This helper also replaces the upgrade step
 * with an empty one and answers true to isAlwaysFresh.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class GroepFavorietSQLiteHelper extends SQLiteHelper<Groep> {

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

    public GroepFavorietSQLiteHelper(Context context) {
        super(context);
    }

    // Database table
    public static final String DATABASE_TABLE = "ca_groep_favoriet";

    public static final String C_ID = "groep_id";
    public static final String C_FAVORIET = "favoriet";

    public static final String[] ALL_COLUMNS = {
            C_ID, C_FAVORIET
    };

    // Database creation SQL statement
    public String getCreateQuery(){
        String CREATE_QUERY = "CREATE TABLE " + DATABASE_TABLE + "(" +
                C_ID + " INTEGER PRIMARY KEY," +
                C_FAVORIET + " INTEGER);";

        return CREATE_QUERY;
    }

    @Override
    public void loadData(Groep data_item, Cursor cursor) {
        // Only the id and flag are set here; every other Groep field keeps whatever value the
        // passed object already had.
        data_item.setId(cursor.getInt(0));
        // Only exactly 1 counts as favourite. extractData writes 1 or 0, but a stored 2 would read
        // as false.
        data_item.setFavoriet(cursor.getInt(1) == 1);
    }

    @Override
    public void extractData(Groep data_item, ContentValues values) {

        values.put(C_ID, data_item.getId());
        values.put(C_FAVORIET, data_item.isFavoriet() ? 1 : 0);
    }

    // Favourites are kept across upgrades
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    @Override
    protected boolean isAlwaysFresh() {
        return true;
    }

}
