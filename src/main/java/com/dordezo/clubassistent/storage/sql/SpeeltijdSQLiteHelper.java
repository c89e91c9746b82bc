/*
 * Maps Speeltijd rows, an id and an omschrijving, to the ca_speeltijd table for the SQLiteHelper
 * base class. On load the speeltijd also gets its list of periodes from
 * Periode.getPeriodesByGroep, so reading one row leads to a further periode lookup.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.Periode;
import com.dordezo.clubassistent.model.Speeltijd;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class SpeeltijdSQLiteHelper extends SQLiteHelper<Speeltijd> {

    public static final String DATABASE_TABLE = "ca_speeltijd";

    public static final String C_ID = "speeltijd_id";
    public static final String C_OMSCHRIJVING = "omschrijving";

    public static final String[] ALL_COLUMNS = {C_ID, C_OMSCHRIJVING};

    public SpeeltijdSQLiteHelper(Context context) {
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
                + C_OMSCHRIJVING + " TEXT"
                + ");";
    }

    @Override
    public void loadData(Speeltijd speeltijd, Cursor c) {
        int i = 0;
        speeltijd.setId(c.getInt(i++));
        speeltijd.setOmschrijving(c.getString(i++));
        // Runs after id and omschrijving are set, because the speeltijd itself is passed to the
        // lookup.
        speeltijd.setPeriodes(Periode.getPeriodesByGroep(getContext(), false, speeltijd));
    }

    @Override
    public void extractData(Speeltijd speeltijd, ContentValues vals) {
        // The periodes are not written here; only id and omschrijving go into this table.
        vals.put(C_ID, speeltijd.getId());
        vals.put(C_OMSCHRIJVING, speeltijd.getOmschrijving());
    }
}
