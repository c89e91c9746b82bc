/*
 * Maps Activiteit objects to and from the ca_activiteiten SQLite table through the generic
 * SQLiteHelper base. The base asks this class for the table name, key column, column list and
 * CREATE statement. It then hands a Cursor row to loadData to fill an object, and a ContentValues
 * to extractData to write one. Four places list the same thirteen columns in the same order and
 * must stay in step: ALL_COLUMNS, the create query, the read positions in loadData and the keys in
 * extractData.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.Activiteit;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class ActiviteitSQLiteHelper extends SQLiteHelper<Activiteit> {

    @Override
    public String getTableName() {
        return DATABASE_TABLE;
    }

    @Override
    public String getPrimaryKey() {
        // The id column is declared INTEGER PRIMARY KEY, so SQLite uses it as the row id and no
        // two activities can share a row id.
        return C_ID;
    }

    @Override
    public String[] getColumns() {
        return ALL_COLUMNS;
    }

    public ActiviteitSQLiteHelper(Context context) {
        super(context);
    }

    // Database table
    public static final String DATABASE_TABLE = "ca_activiteiten";

    public static final String C_ID = "activiteit_id";
    public static final String C_TYPE = "type";
    public static final String C_NAAM = "naam";
    public static final String C_CATEGORIE = "categorie";
    public static final String C_LOCATIE = "locatie";
    public static final String C_ADRES = "adres";
    public static final String C_WEBSITE = "website";
    public static final String C_DATUM = "datum";
    public static final String C_OMSCHRIJVING_KORT = "omschrijving_kort";
    public static final String C_AFBEELDING = "afbeelding";
    public static final String C_AANTAL_INSCHRIJVINGEN = "aantal_inschrijvingen";
    public static final String C_AANTAL_INSCHRIJVINGEN_PERSONEN = "aantal_inschrijvingen_personen";
    public static final String C_URL = "url";

    /**
     * loadData's read positions mirror this order, with C_ID at index 0 and C_URL at index 12.
     * Inserting a column here without shifting those indices would put values into the wrong
     * fields.
     */
    public static final String[] ALL_COLUMNS = {
            C_ID, C_TYPE, C_NAAM, C_CATEGORIE, C_LOCATIE, C_ADRES, C_WEBSITE, C_DATUM, C_OMSCHRIJVING_KORT, C_AFBEELDING,
            C_AANTAL_INSCHRIJVINGEN, C_AANTAL_INSCHRIJVINGEN_PERSONEN, C_URL
    };

        // Database creation SQL statement
    public String getCreateQuery(){
        // The two counts are INTEGER and everything else, the date included, is TEXT. The date is
        // therefore kept as the model's string and compares textually in SQL.
        String CREATE_QUERY = "CREATE TABLE " + DATABASE_TABLE + "(" +
                C_ID + " INTEGER PRIMARY KEY," +
                C_TYPE + " TEXT," +
                C_NAAM + " TEXT," +
                C_CATEGORIE + " TEXT," +
                C_LOCATIE + " TEXT," +
                C_ADRES + " TEXT," +
                C_WEBSITE + " TEXT," +
                C_DATUM + " TEXT," +
                C_OMSCHRIJVING_KORT + " TEXT," +
                C_AFBEELDING + " TEXT," +
                C_AANTAL_INSCHRIJVINGEN + " INTEGER," +
                C_AANTAL_INSCHRIJVINGEN_PERSONEN + " INTEGER," +
                C_URL + " TEXT);";

        return CREATE_QUERY;
    }

    @Override
    public void loadData(Activiteit data_item, Cursor cursor) {
        // Columns are read by position, not by name, so this method depends on the cursor's
        // columns arriving in ALL_COLUMNS order.
        data_item.setId(cursor.getInt(0));
        data_item.setType(cursor.getString(1));
        data_item.setNaam(cursor.getString(2));
        data_item.setCategorie(cursor.getString(3));
        data_item.setLocatie(cursor.getString(4));
        data_item.setAdres(cursor.getString(5));
        data_item.setWebsite(cursor.getString(6));
        data_item.setDatum(cursor.getString(7));
        data_item.setOmschrijvingKort(cursor.getString(8));
        data_item.setAfbeelding(cursor.getString(9));
        data_item.setAantalInschrijvingen(cursor.getInt(10));
        data_item.setAantalInschrijvingenPersonen(cursor.getInt(11));
        data_item.setUrl(cursor.getString(12));
    }

    @Override
    public void extractData(Activiteit data_item, ContentValues values) {

        // The model's own id is written as the key, so the stored row keeps that id rather than
        // one SQLite assigns.
        values.put(C_ID, data_item.getId());
        values.put(C_TYPE, data_item.getType());
        values.put(C_NAAM, data_item.getNaam());
        values.put(C_CATEGORIE, data_item.getCategorie());
        values.put(C_LOCATIE, data_item.getLocatie());
        values.put(C_ADRES, data_item.getAdres());
        values.put(C_WEBSITE, data_item.getWebsite());
        values.put(C_DATUM, data_item.getDatum());
        values.put(C_OMSCHRIJVING_KORT, data_item.getOmschrijvingKort());
        values.put(C_AFBEELDING, data_item.getAfbeelding());
        values.put(C_AANTAL_INSCHRIJVINGEN, data_item.getAantalInschrijvingen());
        values.put(C_AANTAL_INSCHRIJVINGEN_PERSONEN, data_item.getAantalInschrijvingenPersonen());
        values.put(C_URL, data_item.getUrl());
    }
}
