/*
 * Maps Stand objects to the ca_groep_standen table for the SQLiteHelper base class. A row holds
 * the team id and name, a soort, the stand itself as JSON text, and a sequence number for
 * ordering. loadData reads columns by index in ALL_COLUMNS order, and extractData writes the same
 * six columns back by name.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.Stand;
import com.dordezo.clubassistent.storage.SQLiteHelper;

import org.json.JSONException;

public class StandSQLiteHelper extends SQLiteHelper<Stand> {

    public static final String DATABASE_TABLE = "ca_groep_standen";

    public static final String C_ID = "stand_id";
    public static final String C_TEAM = "team";
    public static final String C_TEAM_NAAM = "team_naam";
    public static final String C_SOORT = "soort";
    public static final String C_JSON = "json";

    // Volgorde veld.
    public static final String C_ORDER = "sequence";

    public static final String[] ALL_COLUMNS = {C_ID, C_TEAM, C_TEAM_NAAM, C_SOORT, C_JSON, C_ORDER};

    public StandSQLiteHelper(Context context) {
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
                + C_TEAM + " INTEGER,"
                + C_TEAM_NAAM + " TEXT,"
                + C_SOORT + " TEXT,"
                + C_JSON + " TEXT,"
                + C_ORDER + " INTEGER"
                + ");";
    }

    @Override
    public void loadData(Stand stand, Cursor c) {
        int i = 0;
        stand.setId(c.getInt(i++));
        stand.setTeam(c.getInt(i++));
        stand.setTeamNaam(c.getString(i++));
        stand.setSoort(c.getString(i++));
        // setJson can throw JSONException. The error is only printed, and loading carries on with
        // the next column.
        try {
            // i++ is evaluated before setJson runs, so even when setJson throws, i has moved on
            // and the order value below still comes from the sequence column.
            stand.setJson(c.getString(i++));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stand.setOrder(c.getInt(i++));
    }

    @Override
    public void extractData(Stand stand, ContentValues vals) {
        vals.put(C_ID, stand.getId());
        vals.put(C_TEAM, stand.getTeam());
        vals.put(C_TEAM_NAAM, stand.getTeamNaam());
        vals.put(C_SOORT, stand.getSoort());
        vals.put(C_JSON, stand.getJson());
        vals.put(C_ORDER, stand.getOrder());
    }
}
