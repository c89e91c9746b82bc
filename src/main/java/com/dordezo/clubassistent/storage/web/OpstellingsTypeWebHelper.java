/*
 * Loads OpstellingsTypes with their nested "posities" from the web service, either all of them in
 * getAll or one by id in fetch. Both paths map the type, then build each OpstellingsPositie, link
 * it to the type, save it locally and finally attach the list to the type; the type itself is not
 * saved here.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.model.OpstellingsPositie;
import com.dordezo.clubassistent.model.OpstellingsType;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpstellingsTypeWebHelper extends WebHelper<OpstellingsType> {

	public OpstellingsTypeWebHelper(Context context) {
		super(context);
	}

	@Override
	public ArrayList<OpstellingsType> getAll(StorageFilter filter) {
		ArrayList<OpstellingsType> result = new ArrayList<OpstellingsType>();
		try {
			JSONArray jsonTypes = loadJSONArray(getWebserviceUrl()+"getOpstellingsTypes.php");
			for (int i = 0; i < jsonTypes.length(); i++) {
				JSONObject jsonType = jsonTypes.getJSONObject(i);
				OpstellingsType type = new OpstellingsType();
				storeJSON(type, jsonType);
				// The type is added before its posities are parsed, but a later JSONException
				// replaces the whole result with null; posities saved up to that point stay
				// stored.
				result.add(type);

				ArrayList<OpstellingsPositie> posities = new ArrayList<OpstellingsPositie>();
				JSONArray jsonPosities = jsonType.getJSONArray("posities");
				for (int j = 0; j < jsonPosities.length(); j++) {
					JSONObject jsonPositie = jsonPosities.getJSONObject(j);
					OpstellingsPositie positie = new OpstellingsPositie();
					// The type link is set before storeJSON, which only fills id, x and y.
					positie.setType(type);
					storeJSON(positie, jsonPositie);
					posities.add(positie);
					positie.save(getContext());
				}

				type.setPosities(posities);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Haal de data vanaf {@link WebHelper#getWebserviceUrl()}
	 * en store deze in de opstellingstype.
	 * @param model
	 * @return Of het gelukt is de data ophalen en lokaal opslaan
	 */
	@Override
	public boolean fetch(OpstellingsType model) {
		
		try {
			// The model's id is sent without a range check, and storeJSON then overwrites it with
			// the id in the response.
			JSONObject jsonType = loadJSONObject(getWebserviceUrl()+"getOpstellingsType.php?id="+model.getId());
			
			storeJSON(model, jsonType);
			
			ArrayList<OpstellingsPositie> posities = new ArrayList<OpstellingsPositie>();
			JSONArray jsonPosities = jsonType.getJSONArray("posities");
			for (int j = 0; j < jsonPosities.length(); j++) {
				JSONObject jsonPositie = jsonPosities.getJSONObject(j);
				OpstellingsPositie positie = new OpstellingsPositie();
				positie.setType(model);
				storeJSON(positie, jsonPositie);
				posities.add(positie);
				positie.save(getContext());
			}

			model.setPosities(posities);
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached only after a JSONException; posities already saved are kept and
		// model.setPosities has not run.
		return false;
	}

	@Override
	public boolean update(OpstellingsType model) {
		return false;
	}
	
	private void storeJSON(OpstellingsType type, JSONObject json) throws JSONException {
		type.setId(json.getInt("id"));
		type.setNaam(json.getString("naam"));
	}
	
	private void storeJSON(OpstellingsPositie positie, JSONObject json) throws JSONException {
		positie.setId(json.getInt("id"));
		positie.setX(json.getInt("x"));
		positie.setY(json.getInt("y"));
	}

}
