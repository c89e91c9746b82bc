/*
 * Persists Opstelling objects in ca_opstellingen and, unlike the plain helpers, rebuilds linked
 * objects when a row is read. loadData turns the stored type and team ids into fetched
 * OpstellingsType and Groep objects. It then loads the row's places through
 * OpstellingsPlaats.getByOpstelling. extractData writes only the ids of those links. site_id is
 * declared unique and handed to the base as a secondary id field next to the primary key.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.Opstelling;
import com.dordezo.clubassistent.model.OpstellingsPlaats;
import com.dordezo.clubassistent.model.OpstellingsType;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class OpstellingSQLiteHelper extends SQLiteHelper<Opstelling> {

    @Override
    public String getTableName() {
        return DATABASE_TABLE;
    }

    @Override
    public String getPrimaryKey() {
        return C_ID;
    }

    /**
     * Gives the base a second column to identify a row by. site_id is UNIQUE in the create query,
     * so at most one row matches a given value.
     */
    @Override
    protected String getSecondaryIdField() {
        return C_SITE_ID;
    }

    @Override
    protected int getSecondaryId(Opstelling data_item) {
        return data_item.getSiteId();
    }

    @Override
    public String[] getColumns() {
        return ALL_COLUMNS;
    }

    public OpstellingSQLiteHelper(Context context) {
        super(context);
    }

    // Database table
    public static final String DATABASE_TABLE = "ca_opstellingen";

    public static final String C_ID = "opstelling_id";
    public static final String C_SITE_ID = "site_id";
    public static final String C_TYPE_ID = "type_id";
    public static final String C_TEAM_ID = "team_id";
    public static final String C_NAAM = "naam";
    public static final String C_BASIS_OPSTELLING = "basis_opstelling";
    public static final String C_WEDSTRIJD_OPSTELLING = "wedstrijd_opstelling";

    /**
     * loadData reads positions 0 to 6, so this array's order must match its indices.
     */
    public static final String[] ALL_COLUMNS = {
            C_ID, C_SITE_ID, C_TYPE_ID, C_TEAM_ID, C_NAAM, C_BASIS_OPSTELLING, C_WEDSTRIJD_OPSTELLING
    };

    @Override
    public String getCreateQuery() {
        return "CREATE TABLE " + DATABASE_TABLE + "(" +
                OpstellingSQLiteHelper.C_ID + " INTEGER PRIMARY KEY," +
                OpstellingSQLiteHelper.C_SITE_ID + " INTEGER UNIQUE," +
                OpstellingSQLiteHelper.C_TYPE_ID + " INTEGER," +
                OpstellingSQLiteHelper.C_TEAM_ID + " INTEGER," +
                OpstellingSQLiteHelper.C_NAAM + " TEXT," +
                OpstellingSQLiteHelper.C_BASIS_OPSTELLING + " INTEGER," +
                OpstellingSQLiteHelper.C_WEDSTRIJD_OPSTELLING + " INTEGER" +
                ");";
    }

    @Override
    public void loadData(Opstelling data_item, Cursor cursor) {

        // The id is set first because the same object is handed to getByOpstelling at the end of
        // this method.
        data_item.setId(cursor.getInt(0));
        data_item.setSiteId(cursor.getInt(1));

        // Each row read calls fetch twice, for type and team, and getByOpstelling once, so reading
        // n rows makes 3n further calls.
        OpstellingsType type = new OpstellingsType();
        type.setId(cursor.getInt(2));
        type.fetch(getContext(), false);
        data_item.setType(type);

        Groep team = new Groep();
        team.setId(cursor.getInt(3));
        team.fetch(getContext(), false);
        data_item.setTeam(team);

        data_item.setNaam(cursor.getString(4));
        data_item.setBasisOpstelling(cursor.getInt(5) == 1);
        data_item.setWedstrijdOpstelling(cursor.getInt(6) == 1);

        // Runs last, after id, type and team are set, because the opstelling itself is passed in.
        data_item.setPlaatsen(OpstellingsPlaats.getByOpstelling(getContext(), false, data_item));
    }

    @Override
    public void extractData(Opstelling data_item, ContentValues values) {

        values.put(OpstellingSQLiteHelper.C_ID, data_item.getId());
        values.put(OpstellingSQLiteHelper.C_SITE_ID, data_item.getSiteId());
        // Type and team are stored by id only; the objects fetched in loadData are not written
        // back.
        values.put(OpstellingSQLiteHelper.C_TYPE_ID, data_item.getTypeId());
        values.put(OpstellingSQLiteHelper.C_TEAM_ID, data_item.getTeamId());
        values.put(OpstellingSQLiteHelper.C_NAAM, data_item.getNaam());
        // The flags are written as 1 or 0, and loadData treats only 1 as true.
        values.put(OpstellingSQLiteHelper.C_BASIS_OPSTELLING, data_item.isBasisOpstelling() ? 1 : 0);
        values.put(OpstellingSQLiteHelper.C_WEDSTRIJD_OPSTELLING, data_item.isWedstrijdOpstelling() ? 1 : 0);
    }

}
