/*
 * Maps match events to and from the ca_wedstrijd_events table for the generic SQLiteHelper base.
 * getCreateQuery defines the schema, extractData flattens an event into ContentValues for writing,
 * and loadData rebuilds one from a cursor row by column position. Only the event's type id is
 * stored, and its players are kept as one comma-joined text value, so loadData has to rebuild
 * both.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.model.WedstrijdEvent;
import com.dordezo.clubassistent.model.WedstrijdEventType;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class WedstrijdEventSQLiteHelper extends SQLiteHelper<WedstrijdEvent> {
	
	public static final String DATABASE_TABLE = "ca_wedstrijd_events";
	public static final String C_ID = "event_id";
	public static final String C_SITE_ID = "site_id";
	public static final String C_TYPE = "type";
	public static final String C_KANT = "kant";
	public static final String C_WEDSTRIJD = "wedstrijd";
	public static final String C_PERIODE = "periode";
	public static final String C_MINUUT = "minuut";
	public static final String C_SECONDE = "seconde";
	public static final String C_TIJD = "tijd";
	public static final String C_SPELERS = "invoer_veldnamen";
	
	/**
	 * Order matters because loadData reads the cursor by index: position 2 must stay the type, 3
	 * the match and 4 the side. Reordering this array means changing those indexes too.
	 */
	public static final String[] ALL_COLUMNS = {
		C_ID, C_SITE_ID, C_TYPE, C_WEDSTRIJD, C_KANT, C_PERIODE, C_MINUUT, C_SECONDE, C_TIJD, C_SPELERS
	};
	
	public WedstrijdEventSQLiteHelper(Context context) {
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
			C_TYPE + " INTEGER," +
			C_WEDSTRIJD + " INTEGER," +
			C_KANT + " INTEGER," + 
			C_PERIODE + " INTEGER," + 
			C_MINUUT + " INTEGER," + 
			C_SECONDE + " INTEGER," + 
			C_TIJD + " TEXT," +
			C_SPELERS + " TEXT" +
		");";
	}

	@Override
	public void loadData(WedstrijdEvent model, Cursor cursor) {
		model.setId(cursor.getInt(0));
		model.setSiteId(cursor.getInt(1));
		model.setWedstrijd(cursor.getInt(3));
		model.setKantId(cursor.getInt(4));
		model.setPeriode(cursor.getInt(5));
		model.setMinuut(cursor.getInt(6));
		model.setSeconde(cursor.getInt(7));
		model.setTijd(cursor.getString(8));

		// The players column holds ids joined by commas, so "4,7" yields players 4 and 7. An empty
		// value splits into a single empty piece, which is skipped and gives no players. Any
		// non-numeric piece makes parseInt throw NumberFormatException.
		for(String speler : cursor.getString(9).split(",")) {
			if(!speler.equals("")){
				model.addSpeler(Integer.parseInt(speler));
			}
		}
		
		// Only the type id is stored, so a type object is built with that id, and its fetch is
		// called with the context and false before the type is attached to the event.
		WedstrijdEventType type = new WedstrijdEventType();
		type.setId(cursor.getInt(2));
		type.fetch(getContext(), false);
		
		model.setType(type);
	}

	@Override
	public void extractData(WedstrijdEvent model, ContentValues values) {
		
		values.put(C_ID, model.getId());
		values.put(C_SITE_ID, model.getSiteId());
		// The event must have a non-null type here, since only its id is written and loadData
		// rebuilds the rest from it.
		values.put(C_TYPE, model.getType().getId());
		values.put(C_WEDSTRIJD, model.getWedstrijd());
		values.put(C_KANT, model.getKantId());
		values.put(C_PERIODE, model.getPeriode());
		values.put(C_MINUUT, model.getMinuut());
		values.put(C_SECONDE, model.getSeconde());
		values.put(C_TIJD, model.getTijdString());
		values.put(C_SPELERS, Functions.join(model.getSpelers(), ","));
		
	}

}
