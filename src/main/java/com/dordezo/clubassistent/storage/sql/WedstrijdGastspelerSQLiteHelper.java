/*
 * Maps a match's guest players to and from ca_wedstrijd_gastspeler for the SQLiteHelper base.
 * getCreateQuery gives the schema, extractData copies the five fields into ContentValues, and
 * loadData restores them from a cursor row by position. Both the member id and the member name are
 * stored, so the name is available from this row alone.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.WedstrijdGastspeler;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class WedstrijdGastspelerSQLiteHelper extends SQLiteHelper<WedstrijdGastspeler> {
	
	public static final String DATABASE_TABLE = "ca_wedstrijd_gastspeler";
	
	public static final String C_ID = "wedstrijd_gastspeler_id";
	public static final String C_SITE_ID = "site_id";
	public static final String C_LID = "lid";
	public static final String C_LID_NAAM = "lid_naam";
	public static final String C_WEDSTRIJD = "wedstrijd";
	
	public static final String[] ALL_COLUMNS = {
		C_ID, C_SITE_ID, C_LID, C_LID_NAAM, C_WEDSTRIJD
	};
	
	public WedstrijdGastspelerSQLiteHelper(Context context) {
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
	protected String getSecondaryIdField() {
		// Names site_id as the secondary id column for the base class, alongside the local primary
		// key wedstrijd_gastspeler_id.
		return C_SITE_ID;
	}
	
	@Override
	public String[] getColumns() {
		return ALL_COLUMNS;
	}
	
	@Override
	public String getCreateQuery() {
		// Create table
		return "CREATE TABLE " + DATABASE_TABLE + "(" +
			// Fields
			C_ID + " INTEGER PRIMARY KEY," +
			C_SITE_ID + " INTEGER," +
			C_LID + " INTEGER," +
			C_LID_NAAM + " TEXT," +
			C_WEDSTRIJD + " INTEGER" +
		");";
	}

	@Override
	public void loadData(WedstrijdGastspeler model, Cursor cursor) {
		
		// Indexes 0 to 4 follow the ALL_COLUMNS order, so adding or moving a column means updating
		// both together.
		model.setId(cursor.getInt(0));
		model.setSiteId(cursor.getInt(1));
		model.setLidId(cursor.getInt(2));
		model.setLidNaam(cursor.getString(3));
		model.setWedstrijdId(cursor.getInt(4));
	}

	@Override
	public void extractData(WedstrijdGastspeler model, ContentValues values) {
		
		values.put(C_ID, model.getId());
		values.put(C_SITE_ID, model.getSiteId());
		values.put(C_LID, model.getLidId());
		values.put(C_LID_NAAM, model.getLidNaam());
		values.put(C_WEDSTRIJD, model.getWedstrijdId());
		
	}

}
