/*
 * Maps opstellingsposities between the ca_opstelling_posities table and OpstellingsPositie objects
 * for the generic SQLiteHelper base class, which gets the table name, key, column list and CREATE
 * statement from the overrides below. loadData turns a cursor row into a position and attaches a
 * new OpstellingsType built from the stored id. extractData goes the other way and stores only
 * that type's id.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.OpstellingsPositie;
import com.dordezo.clubassistent.model.OpstellingsType;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class OpstellingsPositieSQLiteHelper extends SQLiteHelper<OpstellingsPositie> {

    public static final String DATABASE_TABLE = "ca_opstelling_posities";

    public static final String C_ID = "positie_id";
    public static final String C_TYPE_ID = "type_id";
    public static final String C_X = "x";
    public static final String C_Y = "y";

    /**
     * loadData reads columns by position in this order (id, type, x, y), so the cursor must
     * deliver them as listed here.
     */
    public static final String[] ALL_COLUMNS = {C_ID, C_TYPE_ID, C_X, C_Y};

    public OpstellingsPositieSQLiteHelper(Context context) {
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
        return "CREATE TABLE " + DATABASE_TABLE + "("
                + C_ID + " INTEGER PRIMARY KEY,"
                + C_TYPE_ID + " INTEGER,"
                + C_X + " INTEGER,"
                + C_Y + " INTEGER"
                + ");";
    }

    @Override
    public void loadData(OpstellingsPositie model, Cursor c) {
        int i = 0;
        model.setId(c.getInt(i++));
        // Only the type id is stored, so the type object is rebuilt here, and fetch is called with
        // this helper's context before it is set on the position.
        OpstellingsType type = new OpstellingsType();
        type.setId(c.getInt(i++));
        type.fetch(getContext(), false);
        model.setType(type);
        model.setX(c.getInt(i++));
        model.setY(c.getInt(i++));
    }

    @Override
    public void extractData(OpstellingsPositie model, ContentValues vals) {
        vals.put(C_ID, model.getId());
        vals.put(C_TYPE_ID, model.getTypeId());
        // ContentValues is keyed by column name, so putting y before x does not matter.
        vals.put(C_Y, model.getY());
        vals.put(C_X, model.getX());
    }
}
