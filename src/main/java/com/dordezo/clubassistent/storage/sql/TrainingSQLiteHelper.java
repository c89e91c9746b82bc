/*
 * Maps Training objects to the ca_trainingen table for the SQLiteHelper base class, one row per
 * training with its groep, dag, tijd and veld. dag and tijd are kept as TEXT, so the strings are
 * stored as given, with no date parsing here. loadData reads the columns by index in ALL_COLUMNS
 * order, and extractData writes them back by name.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.Training;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class TrainingSQLiteHelper extends SQLiteHelper<Training> {

    public static final String DATABASE_TABLE = "ca_trainingen";

    public static final String C_ID = "training_id";
    public static final String C_GROEP = "groep";
    public static final String C_DAG = "dag";
    public static final String C_TIJD = "tijd";
    public static final String C_VELD = "veld";

    public static final String[] ALL_COLUMNS = {C_ID, C_GROEP, C_DAG, C_TIJD, C_VELD};

    public TrainingSQLiteHelper(Context context) {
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
                + C_GROEP + " INTEGER,"
                + C_DAG + " TEXT,"
                + C_TIJD + " TEXT,"
                + C_VELD + " TEXT"
                + ");";
    }

    @Override
    public void loadData(Training training, Cursor c) {
        // The index counter ties each setter to a column position: id is 0, groep 1, dag 2, tijd 3
        // and veld 4.
        int i = 0;
        training.setId(c.getInt(i++));
        training.setGroep(c.getInt(i++));
        training.setDag(c.getString(i++));
        training.setTijd(c.getString(i++));
        training.setVeld(c.getString(i++));
    }

    @Override
    public void extractData(Training training, ContentValues vals) {
        // The id is written too, so a save carries the model's own key into training_id.
        vals.put(C_ID, training.getId());
        vals.put(C_GROEP, training.getGroep());
        vals.put(C_DAG, training.getDag());
        vals.put(C_TIJD, training.getTijd());
        vals.put(C_VELD, training.getVeld());
    }
}
