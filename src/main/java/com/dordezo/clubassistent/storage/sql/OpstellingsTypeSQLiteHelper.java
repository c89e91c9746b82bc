/*
 * Maps OpstellingsType rows, an id and a naam, to and from the ca_opstelling_types table for the
 * SQLiteHelper base class. OpstellingsPositieSQLiteHelper keeps only this type's id in its own
 * rows.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.OpstellingsType;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class OpstellingsTypeSQLiteHelper extends SQLiteHelper<OpstellingsType> {

    public static final String DATABASE_TABLE = "ca_opstelling_types";

    public static final String C_ID = "opstelling_id";
    public static final String C_NAAM = "naam";

    public static final String[] ALL_COLUMNS = {C_ID, C_NAAM};

    public OpstellingsTypeSQLiteHelper(Context context) {
        super(context);
    }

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

    @Override
    public String getCreateQuery() {
        // opstelling_id is an INTEGER PRIMARY KEY, so SQLite uses it as the row id.
        return "CREATE TABLE " + DATABASE_TABLE + "("
                + C_ID + " INTEGER PRIMARY KEY,"
                + C_NAAM + " TEXT"
                + ");";
    }

    @Override
    public void loadData(OpstellingsType model, Cursor c) {
        // Columns are read by position, so the cursor must hold id then naam, matching
        // ALL_COLUMNS.
        int i = 0;
        model.setId(c.getInt(i++));
        model.setNaam(c.getString(i++));
    }

    @Override
    public void extractData(OpstellingsType model, ContentValues vals) {
        vals.put(C_ID, model.getId());
        vals.put(C_NAAM, model.getNaam());
    }
}
