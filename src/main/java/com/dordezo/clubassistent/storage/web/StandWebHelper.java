/*
 * Downloads standen from the web service as a JSON array and maps each object to a Stand; only
 * getAll contacts the service.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.model.Stand;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller voor Stand. 
 */
public class StandWebHelper extends WebHelper<Stand> {

	public StandWebHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean fetch(Stand model) {
		// niet geïmplementeerd
		return false;
	}

	@Override
	public boolean update(Stand model) {
		// niet geïmplementeerd
		return false;
	}

	@Override
	public ArrayList<Stand> getAll(StorageFilter filter) {
		// haal alle standen op, eventueel alleen die van een team
		ArrayList<Stand> result = new ArrayList<Stand>();
		String url = getWebserviceUrl() + "getStanden.php";
		// A null filter, or one without "team", requests all standen; with team 5 the URL becomes
		// getStanden.php?groep=5, with the filter value appended unchanged.
		if (filter != null && filter.containsKey("team")) {
			String groepId = filter.get("team");
			url += "?groep=" + groepId;
		}
		try {
			JSONArray jsonStanden = loadJSONArray(url);
			for (int i = 0; i < jsonStanden.length(); i++) {
				JSONObject jsonStand = jsonStanden.getJSONObject(i);
				Stand stand = new Stand();
				storeJSON(stand, jsonStand);
				result.add(stand);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException, including one in a single element, turns the whole result into
			// null rather than a shorter list.
			result = null;
		}
		return result;
	}
	
	/**
	 * Store de meegegeven JSON naar een Stand.
	 * @param stand
	 * @param json
	 * @throws JSONException
	 */
	private static void storeJSON(Stand stand, JSONObject json) throws JSONException {
		stand.setId(json.getInt("id"));
		stand.setTeam(json.getInt("team"));
		stand.setTeamNaam(json.getString("team_naam"));
		stand.setSoort(json.getString("soort"));
		// The "json" value is kept as a string and not parsed here.
		stand.setJson(json.getString("json"));
		stand.setOrder(json.getInt("order"));
	}

}
