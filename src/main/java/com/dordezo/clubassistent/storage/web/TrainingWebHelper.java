/*
 * Loads the trainings of one group from the web service as a list of Training models. getAll reads
 * the group id from the filter, requests the matching JSON array and turns each element into a
 * Training through storeJSON. fetch and update do nothing here and return false.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.model.Training;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingWebHelper extends WebHelper<Training> {

	public TrainingWebHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean fetch(Training training) {
		return false;
	}

	@Override
	public boolean update(Training training) {
		return false;
	}

	@Override
	public ArrayList<Training> getAll(StorageFilter filter) {
		ArrayList<Training> all = new ArrayList<Training>();
		
		// A filter without a "groep" key aborts with a RuntimeException before any request is
		// made.
		if (!filter.containsKey("groep")) {
			throw new RuntimeException("De trainingen getAll moet een groep filter ingesteld hebben.");
		}
		
		// The id is put into the query string as given, so "5" yields "getTrainingen.php?groep=5"
		// after the base URL.
		String groepId = filter.get("groep");
		
		try {
			JSONArray jsonTrainingen = loadJSONArray(getWebserviceUrl()+"getTrainingen.php?groep="+groepId);
			// A JSONException on any element ends the loop and gives null, so the stored
			// trainings stay.
			for (int i=0; i<jsonTrainingen.length(); i++) {
				JSONObject jsonTraining = jsonTrainingen.getJSONObject(i);
				Training training = new Training();

				storeJSON(training, jsonTraining);
				
				all.add(training);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			all = null;
		} 

		return all;
	}
	
	/**
	 * Every key is required: a missing "id", "groep", "dag", "tijd" or "veld" throws
	 * JSONException, and getAll then returns null.
	 */
	private static void storeJSON(Training training, JSONObject json) throws JSONException {
		training.setId(json.getInt("id"));
		training.setGroep(json.getInt("groep"));
		training.setDag(json.getString("dag"));
		training.setTijd(json.getString("tijd"));
		training.setVeld(json.getString("veld"));
	}

}
