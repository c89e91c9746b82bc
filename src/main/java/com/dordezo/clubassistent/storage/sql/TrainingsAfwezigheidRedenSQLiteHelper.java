/*
 * Maps TrainingsAfwezigheidReden objects, an id plus a text, to the ca_trainings_afwezigheid_reden
 * table for the SQLiteHelper base class. The overrides give the base class the table name, primary
 * key, column list and CREATE statement. loadData and extractData convert between a cursor row and
 * a model.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.TrainingsAfwezigheidReden;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class TrainingsAfwezigheidRedenSQLiteHelper extends SQLiteHelper<TrainingsAfwezigheidReden> {

    public static final String DATABASE_TABLE = "ca_trainings_afwezigheid_reden";

    public static final String C_ID = "reden_id";
    public static final String C_TEXT = "text";


    public static final String[] ALL_COLUMNS = {C_ID, C_TEXT};

    public TrainingsAfwezigheidRedenSQLiteHelper(Context context) {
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
        // The text column is TEXT with no NOT NULL constraint, so a null text can be stored.
        return "CREATE TABLE " + DATABASE_TABLE + "("
                + C_ID + " INTEGER PRIMARY KEY,"
                + C_TEXT + " TEXT"
                + ");";
    }

    @Override
    public void loadData(TrainingsAfwezigheidReden model, Cursor c) {
        // Columns are read by position, id at 0 and text at 1, in ALL_COLUMNS order.
        int i = 0;
        model.setId(c.getInt(i++));
        model.setText(c.getString(i++));
    }

    @Override
    public void extractData(TrainingsAfwezigheidReden model, ContentValues vals) {
        vals.put(C_ID, model.getId());
        vals.put(C_TEXT, model.getText());
    }
}
