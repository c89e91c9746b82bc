/*
 * Maps Groep objects onto ca_groepen for the generic SQLiteHelper. This class supplies the table
 * name, key, column list and CREATE statement, and moves one row at a time between a Cursor or
 * ContentValues and the model. getOrder sorts by volgorde ascending. The same Groep model is also
 * stored by the favourite helper in its own table, and this table has no favourite column.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class GroepSQLiteHelper extends SQLiteHelper<Groep> {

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

    public GroepSQLiteHelper(Context context) {
        super(context);
    }

    // Database table
    public static final String DATABASE_TABLE = "ca_groepen";

    public static final String C_ID = "groep_id";
    public static final String C_SOORT_ID = "soort";
    public static final String C_NAAM = "naam";
    public static final String C_SELECTIE = "selectie";
    public static final String C_EIGEN = "eigen";
    public static final String C_TRAINER = "trainer";
    public static final String C_TEAM_BERICHT = "team_bericht";
    public static final String C_TEAM_BERICHT_TOT = "team_bericht_tot";
    public static final String C_VOLGORDE = "volgorde";

    /**
     * loadData's index positions follow this array, for example C_SOORT_ID at 1 and C_VOLGORDE at
     * 8.
     */
    public static final String[] ALL_COLUMNS = {
            C_ID, C_SOORT_ID, C_NAAM, C_SELECTIE, C_EIGEN, C_TRAINER, C_TEAM_BERICHT, C_TEAM_BERICHT_TOT, C_VOLGORDE
    };

    // Database creation SQL statement
    public String getCreateQuery(){
        // eigen and trainer are INTEGER flags. team_bericht_tot is TEXT, so whatever it holds is
        // kept as the model's string.
        String CREATE_QUERY = "CREATE TABLE " + DATABASE_TABLE + "(" +
                C_ID + " INTEGER PRIMARY KEY," +
                C_SOORT_ID + " INTEGER," +
                C_NAAM + " TEXT," +
                C_SELECTIE + " TEXT," +
                C_EIGEN + " INTEGER," +
                C_TRAINER + " INTEGER," +
                C_TEAM_BERICHT + " TEXT," +
                C_TEAM_BERICHT_TOT + " TEXT," +
                C_VOLGORDE + " INTEGER);";

        return CREATE_QUERY;
    }

    @Override
    public void loadData(Groep data_item, Cursor cursor) {
        data_item.setId(cursor.getInt(0));
        // The soort is kept as a plain integer id; no GroepSoort object is fetched here.
        data_item.setSoortId(cursor.getInt(1));
        data_item.setNaam(cursor.getString(2));
        data_item.setSelectieTeams(cursor.getString(3));
        // Both flags read any non-zero value as true; extractData writes only 1 or 0.
        data_item.setEigen(cursor.getInt(4) != 0);
        data_item.setTrainer(cursor.getInt(5) != 0);
        data_item.setTeamBericht(cursor.getString(6));
        data_item.setTeamBerichtTot(cursor.getString(7));
        data_item.setVolgorde(cursor.getInt(8));
    }

    @Override
    public void extractData(Groep data_item, ContentValues values) {

        values.put(C_ID, data_item.getId());
        values.put(C_SOORT_ID, data_item.getSoortId());
        values.put(C_NAAM, data_item.getNaam());
        values.put(C_SELECTIE, data_item.getSelectieTeams());
        values.put(C_EIGEN, data_item.isEigen() ? 1 : 0);
        values.put(C_TRAINER, data_item.isTrainer() ? 1 : 0);
        values.put(C_TEAM_BERICHT, data_item.getTeamBericht());
        values.put(C_TEAM_BERICHT_TOT, data_item.getTeamBerichtTot());
        values.put(C_VOLGORDE, data_item.getVolgorde());
    }

    @Override
    public String getOrder(){
        // Sorts by volgorde ascending; ties come back in no set order.
        return C_VOLGORDE + " ASC";
    }

}
