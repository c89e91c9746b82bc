/*
 * Maps TrainingsAanwezigheid records to the ca_training_aanwezigheid table for the SQLiteHelper
 * base class. Each row holds the trainingsdag and lid ids, the member's name, whether they were
 * present, a numeric absence reason and a free-text alternative reason. loadData reads by column
 * index in ALL_COLUMNS order, and extractData writes by column name.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.TrainingsAanwezigheid;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class TrainingsAanwezigheidSQLiteHelper extends SQLiteHelper<TrainingsAanwezigheid> {

    public static final String DATABASE_TABLE = "ca_training_aanwezigheid";

    public static final String C_ID = "training_aanwezigheid_id";
    public static final String C_TRAININGSDAG = "trainingsdag";
    public static final String C_LID = "lid";
    public static final String C_LID_NAAM = "lid_naam";
    public static final String C_AANWEZIG = "aanwezig";
    public static final String C_REDEN_AFWEZIG = "reden_afwezig";
    public static final String C_REDEN_AFWEZIG_ANDERS = "reden_afwezig_anders";

    /**
     * This order must match the reads in loadData: seven columns, with id first and the free-text
     * reason last.
     */
    public static final String[] ALL_COLUMNS = {C_ID, C_TRAININGSDAG, C_LID, C_LID_NAAM, C_AANWEZIG, C_REDEN_AFWEZIG, C_REDEN_AFWEZIG_ANDERS};

    public TrainingsAanwezigheidSQLiteHelper(Context context) {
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
        // aanwezig is INTEGER because SQLite has no boolean type. trainingsdag, lid and
        // reden_afwezig are plain integers with no foreign-key constraint.
        return "CREATE TABLE " + DATABASE_TABLE + "("
                + C_ID + " INTEGER PRIMARY KEY,"
                + C_TRAININGSDAG + " INTEGER,"
                + C_LID + " INTEGER,"
                + C_LID_NAAM + " TEXT,"
                + C_AANWEZIG + " INTEGER,"
                + C_REDEN_AFWEZIG + " INTEGER,"
                + C_REDEN_AFWEZIG_ANDERS + " TEXT"
                + ");";
    }

    @Override
    public void loadData(TrainingsAanwezigheid aanwezigheid, Cursor c) {
        int i = 0;
        aanwezigheid.setId(c.getInt(i++));
        aanwezigheid.setTrainingsdag(c.getInt(i++));
        aanwezigheid.setLid(c.getInt(i++));
        aanwezigheid.setLidNaam(c.getString(i++));
        // Any non-zero value reads as present, so 1, 2 or -1 all become true, and only 0 means
        // absent.
        aanwezigheid.setAanwezig(c.getInt(i++) != 0);
        aanwezigheid.setRedenAfwezig(c.getInt(i++));
        aanwezigheid.setRedenAfwezigAnders(c.getString(i++));
    }

    @Override
    public void extractData(TrainingsAanwezigheid aanwezigheid, ContentValues vals) {
        vals.put(C_ID, aanwezigheid.getId());
        vals.put(C_TRAININGSDAG, aanwezigheid.getTrainingsdag());
        vals.put(C_LID, aanwezigheid.getLid());
        vals.put(C_LID_NAAM, aanwezigheid.getLidNaam());
        // Stored as 1 or 0, which the != 0 check above maps back to the same flag.
        vals.put(C_AANWEZIG, aanwezigheid.isAanwezig() ? 1 : 0);
        vals.put(C_REDEN_AFWEZIG, aanwezigheid.getRedenAfwezig());
        vals.put(C_REDEN_AFWEZIG_ANDERS, aanwezigheid.getRedenAfwezigAnders());
    }
}
