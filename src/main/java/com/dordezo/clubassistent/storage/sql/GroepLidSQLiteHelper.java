/*
 * Persists GroepLid objects in ca_groep_leden through the shared SQLiteHelper base, which reads
 * the table layout from this class and calls loadData per cursor row and extractData per save.
 * Besides text fields, each row holds two images in BLOB columns, converted with the inherited
 * blobToBitmap and bitmapToBlob. The photo text columns and the bitmap columns are stored side by
 * side. The player flag is stored as 1 or 0.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class GroepLidSQLiteHelper extends SQLiteHelper<GroepLid> {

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

    public GroepLidSQLiteHelper(Context context) {
        super(context);
    }

    // Database table
    public static final String DATABASE_TABLE = "ca_groep_leden";

    /**
     * The key column in this table is named activiteit_id, and getPrimaryKey returns that name, so
     * any lookup by key uses it.
     */
    public static final String C_ID = "activiteit_id";
    public static final String C_LID = "lid";
    public static final String C_GROEP = "groep";
    public static final String C_NAAM = "naam";
    public static final String C_ROL = "rol";
    public static final String C_TELEFOON = "telefoon";
    public static final String C_EMAIL = "email";
    public static final String C_PASFOTO = "pasfoto";
    public static final String C_PASFOTO_GEZICHT = "pasfoto_gezicht";
    public static final String C_SPELER = "speler";
    public static final String C_ORDER = "sequence";
    public static final String C_PASFOTO_BITMAP = "pasfoto_bitmap";
    public static final String C_PASFOTO_GEZICHT_BITMAP = "pasfoto_gezicht_bitmap";

    /**
     * loadData's positions 0 to 12 follow this order, with the two bitmap columns last at 11 and
     * 12.
     */
    public static final String[] ALL_COLUMNS = {
            C_ID, C_LID, C_GROEP, C_NAAM, C_ROL, C_TELEFOON, C_EMAIL, C_PASFOTO, C_PASFOTO_GEZICHT, C_SPELER,
            C_ORDER, C_PASFOTO_BITMAP, C_PASFOTO_GEZICHT_BITMAP
    };

    // Database creation SQL statement
    public String getCreateQuery(){
        // Both image columns are BLOBs, so the encoded image bytes are kept in the row next to the
        // text fields.
        String CREATE_QUERY = "CREATE TABLE " + DATABASE_TABLE + "(" +
                C_ID + " INTEGER PRIMARY KEY," +
                C_LID + " INTEGER," +
                C_GROEP + " INTEGER," +
                C_NAAM + " TEXT," +
                C_ROL + " TEXT," +
                C_TELEFOON + " TEXT," +
                C_EMAIL + " TEXT," +
                C_PASFOTO + " TEXT," +
                C_PASFOTO_GEZICHT + " TEXT," +
                C_SPELER + " INTEGER," +
                C_ORDER + " INTEGER," +
                C_PASFOTO_BITMAP + " BLOB," +
                C_PASFOTO_GEZICHT_BITMAP + " BLOB" +
                ");";

        return CREATE_QUERY;
    }

    @Override
    public void loadData(GroepLid data_item, Cursor cursor) {
        data_item.setId(cursor.getInt(0));
        // lid and groep are stored as plain integers, so this loader fills ids only and fetches no
        // linked objects.
        data_item.setLid(cursor.getInt(1));
        data_item.setGroep(cursor.getInt(2));
        data_item.setNaam(cursor.getString(3));
        data_item.setRol(cursor.getString(4));
        data_item.setTelefoon(cursor.getString(5));
        data_item.setEmail(cursor.getString(6));
        data_item.setPasfoto(cursor.getString(7));
        data_item.setPasfotoGezicht(cursor.getString(8));
        // Only a stored 1 reads as a player; extractData writes 1 or 0.
        data_item.setSpeler(cursor.getInt(9) == 1);
        data_item.setOrder(cursor.getInt(10));
        // The raw bytes are turned back into bitmaps here, once per row read, so loading many rows
        // decodes every stored image.
        data_item.setPasfotoBitmap(blobToBitmap(cursor.getBlob(11)));
        data_item.setPasfotoGezichtBitmap(blobToBitmap(cursor.getBlob(12)));
    }

    @Override
    public void extractData(GroepLid data_item, ContentValues values) {

        values.put(C_ID, data_item.getId());
        values.put(C_LID, data_item.getLid());
        values.put(C_GROEP, data_item.getGroep());
        values.put(C_NAAM, data_item.getNaam());
        values.put(C_ROL, data_item.getRol());
        values.put(C_TELEFOON, data_item.getTelefoon());
        values.put(C_EMAIL, data_item.getEmail());
        values.put(C_PASFOTO, data_item.getPasfoto());
        values.put(C_PASFOTO_GEZICHT, data_item.getPasfotoGezicht());
        values.put(C_SPELER, data_item.isSpeler() ? 1 : 0);
        values.put(C_ORDER, data_item.getOrder());
        // Bitmaps are encoded with the inherited bitmapToBlob before storage; the bytes it
        // produces are what blobToBitmap reads back in loadData.
        values.put(C_PASFOTO_BITMAP, bitmapToBlob(data_item.getPasfotoBitmap()));
        values.put(C_PASFOTO_GEZICHT_BITMAP, bitmapToBlob(data_item.getPasfotoGezichtBitmap()));
    }

}
