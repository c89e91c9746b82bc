/*
 * Stores OpstellingsPlaats rows in ca_opstelling_plaatsen, each linking an opstelling id, a
 * positie id and a speler id. loadData rebuilds the positie and speler as fetched objects but
 * gives the opstelling only its id. The Opstelling loader requests these rows through
 * OpstellingsPlaats.getByOpstelling while reading an opstelling. Loading and saving each write a
 * log line through CustomLog.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.model.Opstelling;
import com.dordezo.clubassistent.model.OpstellingsPlaats;
import com.dordezo.clubassistent.model.OpstellingsPositie;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class OpstellingsPlaatsSQLiteHelper extends SQLiteHelper<OpstellingsPlaats> {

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

    public OpstellingsPlaatsSQLiteHelper(Context context) {
        super(context);
    }

    // Database table
    public static final String DATABASE_TABLE = "ca_opstelling_plaatsen";

    public static final String C_ID = "plaats_id";
    public static final String C_OPSTELLING_ID = "opstelling_id";
    public static final String C_POSITIE_ID = "positie_id";
    public static final String C_SPELER_ID = "speler_id";

    /**
     * loadData reads positions 0 to 3, so this array's order must match its indices.
     */
    public static final String[] ALL_COLUMNS = {
            C_ID, C_OPSTELLING_ID, C_POSITIE_ID, C_SPELER_ID
    };

    @Override
    public String getCreateQuery() {
        return "CREATE TABLE " + DATABASE_TABLE + "(" +
                OpstellingsPlaatsSQLiteHelper.C_ID + " INTEGER PRIMARY KEY," +
                OpstellingsPlaatsSQLiteHelper.C_OPSTELLING_ID + " INTEGER," +
                OpstellingsPlaatsSQLiteHelper.C_POSITIE_ID + " INTEGER," +
                OpstellingsPlaatsSQLiteHelper.C_SPELER_ID + " INTEGER" +
                ");";
    }

    @Override
    public void loadData(OpstellingsPlaats data_item, Cursor cursor) {
        // Logs once per row read, so a large result produces one log line per row.
        CustomLog.i("Loading Plaats SQL # " + cursor.getInt(0));

        data_item.setId(cursor.getInt(0));

        int opstelling_id = cursor.getInt(1);
        // The opstelling gets only its id and is not fetched, unlike positie and speler below, so
        // its other fields stay unset.
        Opstelling opstelling = new Opstelling();
        opstelling.setId(opstelling_id);
        data_item.setOpstelling(opstelling);

        int positie_id = cursor.getInt(2);
        OpstellingsPositie positie = new OpstellingsPositie();
        positie.setId(positie_id);
        // The positie and the speler each cost one fetch per row read.
        positie.fetch(getContext(), false);
        data_item.setPositie(positie);

        int speler_id = cursor.getInt(3);
        // The speler is a GroepLid, so the stored speler_id is matched against GroepLid ids.
        GroepLid speler = new GroepLid();
        speler.setId(speler_id);
        speler.fetch(getContext(), false);
        data_item.setSpeler(speler);
    }

    @Override
    public void extractData(OpstellingsPlaats data_item, ContentValues values) {

        CustomLog.i("Saving plaats into database, opstelling: " + data_item.getOpstellingId());

        values.put(OpstellingsPlaatsSQLiteHelper.C_ID, data_item.getId());
        // Only ids are written, so changes made to the linked positie or speler objects are not
        // saved by this helper.
        values.put(OpstellingsPlaatsSQLiteHelper.C_OPSTELLING_ID, data_item.getOpstellingId());
        values.put(OpstellingsPlaatsSQLiteHelper.C_POSITIE_ID, data_item.getPositieId());
        values.put(OpstellingsPlaatsSQLiteHelper.C_SPELER_ID, data_item.getSpelerId());
    }

}
