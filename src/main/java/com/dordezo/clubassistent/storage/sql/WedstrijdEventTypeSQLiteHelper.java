/*
 * Maps match event types to and from ca_wedstrijd_event_types for the SQLiteHelper base.
 * getCreateQuery gives the schema, extractData prepares a row for writing and loadData reads a row
 * back by column position. Besides the scalar fields, it stores the input field names as one
 * comma-joined text value and the icon as a BLOB, converted through the base class's bitmap
 * helpers.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.model.WedstrijdEventType;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class WedstrijdEventTypeSQLiteHelper extends SQLiteHelper<WedstrijdEventType> {
	
	public static final String DATABASE_TABLE = "ca_wedstrijd_event_types";
	public static final String C_ID = "type_id";
	public static final String C_NAAM = "naam";
	public static final String C_AFKORTING = "afkorting";
	public static final String C_AFBEELDING = "afbeelding";
	public static final String C_MIN_AANTAL_SPELERS = "min_aantal_spelers";
	public static final String C_MAX_AANTAL_SPELERS = "max_aantal_spelers";
	public static final String C_IS_GENERIEK_EVENT = "is_generiek_event";
	public static final String C_VOLGORDE = "volgorde";
	public static final String C_INVOER_VELDNAMEN = "invoer_veldnamen";
	public static final String C_ICON = "icon";
	
	public static final String[] ALL_COLUMNS = {
		C_ID, C_NAAM, C_AFKORTING, C_AFBEELDING, C_MIN_AANTAL_SPELERS, C_MAX_AANTAL_SPELERS, C_IS_GENERIEK_EVENT,
		C_VOLGORDE, C_INVOER_VELDNAMEN, C_ICON
	};
	
	public WedstrijdEventTypeSQLiteHelper(Context context) {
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
		// Create table
		return "CREATE TABLE " + DATABASE_TABLE + "(" +
			// Fields
			C_ID + " INTEGER PRIMARY KEY," +
			C_NAAM + " TEXT," +
			C_AFKORTING + " TEXT," +
			C_AFBEELDING + " TEXT," + 
			C_MIN_AANTAL_SPELERS + " INTEGER," +
			C_MAX_AANTAL_SPELERS + " INTEGER," +
			C_IS_GENERIEK_EVENT + " INTEGER," +
			C_VOLGORDE + " INTEGER," +
			C_INVOER_VELDNAMEN + " TEXT," +
			C_ICON + " BLOB" +
		");";
	}

	@Override
	public void loadData(WedstrijdEventType model, Cursor cursor) {
		model.setId(cursor.getInt(0));
		model.setNaam(cursor.getString(1));
		model.setAfkorting(cursor.getString(2));
		model.setAfbeelding(cursor.getString(3));
		model.setMinAantalSpelers(cursor.getInt(4));
		model.setMaxAantalSpelers(cursor.getInt(5));
		// extractData writes the generic-event flag as a Boolean, which SQLite keeps as 1 or 0, so
		// only a stored 1 reads back as true.
		model.setIsGeneriekEvent(cursor.getInt(6) == 1);
		model.setVolgorde(cursor.getInt(7));
		// Splitting reverses the comma join in extractData. String.split drops trailing empty
		// pieces, so "a,b," becomes two names, but an empty column gives one empty name rather
		// than none.
		model.setInvoerVeldnamen(cursor.getString(8).split(","));
		model.setIcon(blobToBitmap(cursor.getBlob(9)));
		// The bitmap decoded from the blob is set on the model before loadIcon is called with the
		// context.
		model.loadIcon(getContext());
	}

	@Override
	public void extractData(WedstrijdEventType model, ContentValues values) {
		values.put(C_ID, model.getId());
		values.put(C_NAAM, model.getNaam());
		values.put(C_AFKORTING, model.getAfkorting());
		values.put(C_AFBEELDING, model.getAfbeelding());
		values.put(C_MIN_AANTAL_SPELERS, model.getMinAantalSpelers());
		values.put(C_MAX_AANTAL_SPELERS, model.getMaxAantalSpelers());
		values.put(C_IS_GENERIEK_EVENT, model.isGeneriekEvent());
		values.put(C_VOLGORDE, model.getVolgorde());
		values.put(C_INVOER_VELDNAMEN, Functions.join(model.getInvoerVeldnamen(), ","));
		// The bitmap goes through bitmapToBlob to fit the BLOB column, which loadData reads back
		// at index 9 with blobToBitmap.
		values.put(C_ICON, bitmapToBlob(model.getIcon()));
	}

}
