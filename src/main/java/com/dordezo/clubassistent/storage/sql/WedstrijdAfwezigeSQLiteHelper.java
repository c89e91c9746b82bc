/*
 * Maps WedstrijdAfwezige records to the ca_wedstrijd_afwezige table for the SQLiteHelper base
 * class; each row ties a lid and its name to a wedstrijd id. Besides the usual table, key, columns
 * and CREATE overrides, it supplies site_id as the base class's secondary id field. loadData reads
 * by column index in ALL_COLUMNS order, and extractData writes by name.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.WedstrijdAfwezige;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class WedstrijdAfwezigeSQLiteHelper extends SQLiteHelper<WedstrijdAfwezige> {

    public static final String DATABASE_TABLE = "ca_wedstrijd_afwezige";

    public static final String C_ID = "wedstrijd_afwezige_id";
    public static final String C_SITE_ID = "site_id";
    public static final String C_LID = "lid";
    public static final String C_LID_NAAM = "lid_naam";
    public static final String C_WEDSTRIJD = "wedstrijd";

    public static final String[] ALL_COLUMNS = {C_ID, C_SITE_ID, C_LID, C_LID_NAAM, C_WEDSTRIJD};

    public WedstrijdAfwezigeSQLiteHelper(Context context) {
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

    /**
     * Returns site_id, an INTEGER column kept next to the local wedstrijd_afwezige_id primary key,
     * so each row carries two ids.
     */
    @Override
    protected String getSecondaryIdField() {
        return C_SITE_ID;
    }

    @Override
    public String[] getColumns() {
        return ALL_COLUMNS;
    }

    @Override
    public String getCreateQuery() {
        return "CREATE TABLE " + DATABASE_TABLE + "("
                + C_ID + " INTEGER PRIMARY KEY,"
                + C_SITE_ID + " INTEGER,"
                + C_LID + " INTEGER,"
                + C_LID_NAAM + " TEXT,"
                + C_WEDSTRIJD + " INTEGER"
                + ");";
    }

    @Override
    public void loadData(WedstrijdAfwezige model, Cursor c) {
        int i = 0;
        model.setId(c.getInt(i++));
        model.setSiteId(c.getInt(i++));
        // The lid column fills lidId and the wedstrijd column fills wedstrijdId, because the
        // column names drop the Id suffix.
        model.setLidId(c.getInt(i++));
        model.setLidNaam(c.getString(i++));
        model.setWedstrijdId(c.getInt(i++));
    }

    @Override
    public void extractData(WedstrijdAfwezige model, ContentValues vals) {
        // Both ids are written, so a saved row keeps the local id as well as the site id.
        vals.put(C_ID, model.getId());
        vals.put(C_SITE_ID, model.getSiteId());
        vals.put(C_LID, model.getLidId());
        vals.put(C_LID_NAAM, model.getLidNaam());
        vals.put(C_WEDSTRIJD, model.getWedstrijdId());
    }
}
