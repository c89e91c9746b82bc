/*
 * Maps Periode objects to the ca_periodes table for the SQLiteHelper base class. Each row holds a
 * periode's groep, naam, afkorting, speeltijd, an optioneel flag and a volgorde.
 * SpeeltijdSQLiteHelper loads the periodes for a speeltijd through Periode.getPeriodesByGroep. The
 * flag is kept as INTEGER 0 or 1, since SQLite has no boolean type.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.Periode;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class PeriodeSQLiteHelper extends SQLiteHelper<Periode> {

    public static final String DATABASE_TABLE = "ca_periodes";

    public static final String C_ID = "periode_id";
    public static final String C_GROEP = "groep";
    public static final String C_NAAM = "naam";
    public static final String C_AFKORTING = "afkorting";
    public static final String C_SPEELTIJD = "speeltijd";
    public static final String C_OPTIONEEL = "optioneel";
    public static final String C_VOLGORDE = "volgorde";

    public static final String[] ALL_COLUMNS = {C_ID, C_GROEP, C_NAAM, C_AFKORTING, C_SPEELTIJD, C_OPTIONEEL, C_VOLGORDE};

    public PeriodeSQLiteHelper(Context context) {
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
                + C_NAAM + " TEXT,"
                + C_AFKORTING + " TEXT,"
                + C_SPEELTIJD + " INTEGER,"
                + C_OPTIONEEL + " INTEGER,"
                + C_VOLGORDE + " INTEGER"
                + ");";
    }

    @Override
    public void loadData(Periode periode, Cursor c) {
        int i = 0;
        // Reads go by column index in ALL_COLUMNS order, so inserting a column in the middle of
        // that array shifts every later read.
        periode.setId(c.getInt(i++));
        periode.setGroep(c.getInt(i++));
        periode.setNaam(c.getString(i++));
        periode.setAfkorting(c.getString(i++));
        periode.setSpeeltijd(c.getInt(i++));
        // Only a stored 1 counts as optional, and any other value, such as 0 or 2, reads as false.
        periode.setOptioneel(c.getInt(i++) == 1);
        periode.setVolgorde(c.getInt(i++));
    }

    @Override
    public void extractData(Periode periode, ContentValues vals) {
        vals.put(C_ID, periode.getId());
        vals.put(C_GROEP, periode.getGroep());
        vals.put(C_NAAM, periode.getNaam());
        vals.put(C_AFKORTING, periode.getAfkorting());
        vals.put(C_SPEELTIJD, periode.getSpeeltijd());
        // Writes 1 for true and 0 for false, so a round trip through the == 1 check above keeps
        // the flag.
        vals.put(C_OPTIONEEL, periode.isOptioneel() ? 1 : 0);
        vals.put(C_VOLGORDE, periode.getVolgorde());
    }
}
