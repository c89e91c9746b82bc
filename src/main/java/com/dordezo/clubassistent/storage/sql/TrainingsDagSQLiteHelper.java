/*
 * Maps TrainingsDag objects to the ca_trainings_dagen table for the SQLiteHelper base class. A row
 * links a training and a groep to a datum kept as TEXT, plus an afgezegd flag stored as 0 or 1.
 * loadData reads columns by index in ALL_COLUMNS order, and extractData writes them by name.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.TrainingsDag;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class TrainingsDagSQLiteHelper extends SQLiteHelper<TrainingsDag> {

    public static final String DATABASE_TABLE = "ca_trainings_dagen";

    public static final String C_ID = "trainings_dag_id";
    public static final String C_TRAINING = "training";
    public static final String C_GROEP = "groep";
    public static final String C_DATUM = "datum";
    public static final String C_AFGEZEGD = "afgezegd";

    public static final String[] ALL_COLUMNS = {C_ID, C_TRAINING, C_GROEP, C_DATUM, C_AFGEZEGD};

    public TrainingsDagSQLiteHelper(Context context) {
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
                + C_TRAINING + " INTEGER,"
                + C_GROEP + " INTEGER,"
                + C_DATUM + " TEXT,"
                + C_AFGEZEGD + " INTEGER"
                + ");";
    }

    @Override
    public void loadData(TrainingsDag model, Cursor c) {
        int i = 0;
        // Starts at column 0, so the cursor must list the columns exactly as ALL_COLUMNS does.
        model.setId(c.getInt(i++));
        model.setTraining(c.getInt(i++));
        model.setGroep(c.getInt(i++));
        model.setDatum(c.getString(i++));
        // Only values above 0 count as cancelled: 1 gives true, while 0 and any negative number,
        // such as -1, give false.
        model.setAfgezegd( c.getInt(i++) > 0);
    }

    @Override
    public void extractData(TrainingsDag model, ContentValues vals) {
        vals.put(C_ID, model.getId());
        vals.put(C_TRAINING, model.getTraining());
        vals.put(C_GROEP, model.getGroep());
        vals.put(C_DATUM, model.getDatum());
        // Writes 1 or 0, so the > 0 check above restores the same flag.
        vals.put(C_AFGEZEGD, model.isAfgezegd() ? 1 : 0);
    }
}
