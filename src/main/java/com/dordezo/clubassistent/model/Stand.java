/*
 * Holds one standings table for a team: the raw JSON text, its parsed JSONArray kept alongside it
 * by setJson, and a sort order. Static lookups load all tables, or the first one for a group,
 * through the inherited getAll. compareTo sorts tables ascending by order.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.StandSQLiteHelper;
import com.dordezo.clubassistent.storage.web.StandWebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Stand extends StoredModel implements Comparable<Stand> {

	private static final long serialVersionUID = 5771143365538797192L;

	private int id;

	private int team;

	private String teamNaam;

	/**
	 * Raw text of the table; setJson parses it into standen.
	 */
	private String json;
	private String soort;

	private int order;

	private JSONArray standen;

	public Stand() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTeam() {
		return team;
	}

	public void setTeam(int team) {
		this.team = team;
	}

	public String getTeamNaam() {
		return teamNaam;
	}

	public void setTeamNaam(String teamNaam) {
		this.teamNaam = teamNaam;
	}

	public String getJson() {
		return json;
	}

	/**
	 * Stores the text before parsing. If parsing throws JSONException, json holds the new text
	 * while standen keeps its previous value.
	 */
	public void setJson(String json) throws JSONException {
		this.json = json;
		standen = new JSONArray(json);
	}

	public JSONArray getStanden() {
		return standen;
	}

	public String getSoort() {
		return soort;
	}

	public void setSoort(String soort) {
		this.soort = soort;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public static ArrayList<Stand> getAll(Context c, boolean forceDownload)
	{
		return getAll(c, Stand.class, forceDownload);
	}

	/**
	 * Filters on the team column with the group's id and returns the first match, or null when
	 * nothing matches.
	 */
	public static Stand getByTeam(Context c, boolean forceDownload, Groep team)
	{
		SimpleStorageFilter filter = new SimpleStorageFilter("team", team.getId());
		ArrayList<Stand> result = getAll(c, Stand.class, forceDownload, filter);
		return result.size() > 0 ? result.get(0) : null;
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new StandSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new StandWebHelper(c);
	}

	@Override
	public int compareTo(Stand another) {
		if(another == null) return 1;
		// oplopend op volgorde
		return getOrder() - another.getOrder();
	}

}
