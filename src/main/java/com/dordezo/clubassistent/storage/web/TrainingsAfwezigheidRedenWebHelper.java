/*
 * Loads from the web service the list of reasons a member can give for missing a training. getAll
 * never reads its filter, so it may be null; it requests one JSON array and maps each element to a
 * model with an id and a text. fetch and update do nothing and return false.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.model.TrainingsAfwezigheidReden;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingsAfwezigheidRedenWebHelper extends WebHelper<TrainingsAfwezigheidReden> {

	public TrainingsAfwezigheidRedenWebHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean fetch(TrainingsAfwezigheidReden afwezigheidReden) {
		return false;
	}
	
	@Override
	public boolean update(TrainingsAfwezigheidReden afwezigheidReden) {
		return false;
	}

	@Override
	public ArrayList<TrainingsAfwezigheidReden> getAll(StorageFilter filter) {
		// The list starts empty, so an empty JSON array gives an empty list rather than null.
		ArrayList<TrainingsAfwezigheidReden> all = new ArrayList<TrainingsAfwezigheidReden>();
		
		try {
			JSONArray jsonRedenen = loadJSONArray(getWebserviceUrl()+"getTrainingsAfwezigheidRedenen.php");
			// A JSONException ends the loop and gives null, so the reasons read before it are not
			// returned.
			for (int i=0; i<jsonRedenen.length(); i++) {
				JSONObject jsonReden = jsonRedenen.getJSONObject(i);
				TrainingsAfwezigheidReden reden = new TrainingsAfwezigheidReden();
				
				storeJSON(reden, jsonReden);
				
				all.add(reden);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			all = null;
		} 

		return all;
	}
	
	/**
	 * Both "id" and "text" are required; if either is missing, JSONException is thrown and getAll
	 * returns null.
	 */
	private static void storeJSON(TrainingsAfwezigheidReden reden, JSONObject json) throws JSONException {
		reden.setId(json.getInt("id"));
		reden.setText(json.getString("text"));
	}

}
