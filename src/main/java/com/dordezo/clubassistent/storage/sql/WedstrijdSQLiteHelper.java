/*
 * Maps matches to and from the ca_wedstrijden table for the SQLiteHelper base. getCreateQuery
 * gives the fifteen-column schema, extractData copies a match into ContentValues, and loadData
 * restores it from a cursor row by column position. Dates and times are kept as text, and the
 * opponent club, playing time and lineup as integer ids. The away, cancelled and has-result flags
 * are stored as integers and read back as booleans.
 */
package com.dordezo.clubassistent.storage.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordezo.clubassistent.model.Wedstrijd;
import com.dordezo.clubassistent.storage.SQLiteHelper;

public class WedstrijdSQLiteHelper extends SQLiteHelper<Wedstrijd> {
	
	public static final String DATABASE_TABLE = "ca_wedstrijden";
	public static final String C_ID = "wedstrijd_id";
	public static final String C_DATUM = "datum";
	public static final String C_TIJD = "tijd";
	public static final String C_TEAM = "team";
	public static final String C_TEAM_ID = "teamId";
	public static final String C_TEGENSTANDER = "tegenstander";
	public static final String C_TEGENSTANDER_CLUB = "tegenstander_club";
	public static final String C_UIT = "uit";
	public static final String C_VERTREKTIJD = "vertrektijd";
	public static final String C_TYPE = "type";
	public static final String C_AFGELAST = "is_afgelast";
	public static final String C_SPEELTIJD = "speeltijd";
	public static final String C_UITSLAG = "uitslag";
	public static final String C_IS_UITSLAG = "is_uitslag";
	public static final String C_OPSTELLING_ID = "opstelling_id";
	
	/**
	 * Here the team id comes before the team name, unlike in the declarations above. loadData
	 * reads index 3 as the id and 4 as the name, so this array and those indexes must change
	 * together.
	 */
	public static final String[] ALL_COLUMNS = {
		C_ID, C_DATUM, C_TIJD, C_TEAM_ID, C_TEAM, C_TEGENSTANDER, C_TEGENSTANDER_CLUB, C_UIT, C_VERTREKTIJD, C_TYPE, C_AFGELAST, C_SPEELTIJD, C_UITSLAG, C_IS_UITSLAG, C_OPSTELLING_ID
	};
	
	public WedstrijdSQLiteHelper(Context context) {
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
			C_DATUM + " TEXT," +
			C_TIJD + " TEXT," +
			C_TEAM_ID + " INTEGER," +
			C_TEAM + " TEXT," +
			C_TEGENSTANDER + " TEXT," +
			C_TEGENSTANDER_CLUB + " INTEGER," + 
			C_UIT + " INTEGER," +
			C_VERTREKTIJD + " TEXT," +
			C_TYPE + " TEXT," +
			C_AFGELAST + " INTEGER," + 
			C_SPEELTIJD + " INTEGER," + 
			C_UITSLAG + " TEXT," + 
			C_IS_UITSLAG + " INTEGER," + 
			C_OPSTELLING_ID + " INTEGER" +
		");";
	}

	@Override
	public void loadData(Wedstrijd wedstrijd, Cursor cursor) {
		
		wedstrijd.setId(cursor.getInt(0));
		wedstrijd.setDatum(cursor.getString(1));
		wedstrijd.setTijd(cursor.getString(2));
		wedstrijd.setTeamId(cursor.getInt(3));
		wedstrijd.setTeam(cursor.getString(4));
		wedstrijd.setTegenstander(cursor.getString(5));
		wedstrijd.setTegenstanderClub(cursor.getInt(6));
		// extractData writes the away flag as a Boolean, stored as 1 or 0, so only 1 reads back as
		// true. The same holds for the cancelled flag at index 10 and the result flag at index 13.
		wedstrijd.setUit(cursor.getInt(7) == 1);
		wedstrijd.setVertrektijd(cursor.getString(8));
		wedstrijd.setType(cursor.getString(9));
		wedstrijd.setAfgelast(cursor.getInt(10) == 1);
		// The playing time is kept as an id into another set of values rather than a duration,
		// matching the INTEGER speeltijd column.
		wedstrijd.setSpeeltijdId(cursor.getInt(11));
		wedstrijd.setUitslag(cursor.getString(12));
		wedstrijd.setIsUitslag(cursor.getInt(13) == 1);
		wedstrijd.setOpstellingId(cursor.getInt(14));
		
		if(wedstrijd.getOpstellingId() > 0) {
		}
	}

	@Override
	public void extractData(Wedstrijd wedstrijd, ContentValues values) {
		values.put(C_ID, wedstrijd.getId());
		values.put(C_DATUM, wedstrijd.getDatum());
		values.put(C_TIJD, wedstrijd.getTijd());
		values.put(C_TEAM_ID, wedstrijd.getTeamId());
		values.put(C_TEAM, wedstrijd.getTeam());
		values.put(C_TEGENSTANDER, wedstrijd.getTegenstander());
		values.put(C_TEGENSTANDER_CLUB, wedstrijd.getTegenstanderClub());
		// Boolean values put here end up as 1 or 0 in the INTEGER columns, which is what
		// loadData's comparisons with 1 expect.
		values.put(C_UIT, wedstrijd.isUit());
		values.put(C_VERTREKTIJD, wedstrijd.getVertrektijd());
		// The match type is stored as text here, unlike the integer type id in the events table.
		values.put(C_TYPE, wedstrijd.getType());
		values.put(C_AFGELAST, wedstrijd.isAfgelast());
		values.put(C_SPEELTIJD, wedstrijd.getSpeeltijdId());
		values.put(C_UITSLAG, wedstrijd.getUitslag());
		values.put(C_IS_UITSLAG, wedstrijd.isUitslag());
		values.put(C_OPSTELLING_ID, wedstrijd.getOpstellingId());
	}

}
