/*
 * Loads the catalogue of match event types from the web service. getAll never reads its filter. It
 * maps each JSON element through storeJSON, then calls loadIcon on each type with the helper's
 * context before adding it. fetch and update do nothing and return false.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.model.WedstrijdEventType;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WedstrijdEventTypeWebHelper extends WebHelper<WedstrijdEventType> {

	public WedstrijdEventTypeWebHelper(Context context) {
		super(context);
	}

	@Override
	public boolean fetch(WedstrijdEventType model) {
		return false;
	}

	@Override
	public ArrayList<WedstrijdEventType> getAll(StorageFilter filter) {
		ArrayList<WedstrijdEventType> result = new ArrayList<WedstrijdEventType>();
		
		try {
			JSONArray json = loadJSONArray(getWebserviceUrl()+"getWedstrijdEventTypes.php");
			// A JSONException stops the loop and gives null, so types read before it are not returned.
			for (int i=0; i<json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				
				WedstrijdEventType eventType = new WedstrijdEventType();
				// storeJSON runs first, so loadIcon is called on a model whose fields are already
				// filled.
				storeJSON(eventType, obj);
				// Downloaded here, off the main thread, so the icon is stored with the type.
				eventType.loadIcon(getContext());
				
				result.add(eventType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	@Override
	public boolean update(WedstrijdEventType model) {
		return false;
	}
	
	/**
	 * All eight scalar keys and the "invoer_veldnamen" array are required. A missing one throws
	 * JSONException, and getAll returns null.
	 */
	private static void storeJSON(WedstrijdEventType model, JSONObject json) throws JSONException {
		model.setId(json.getInt("id"));
		model.setNaam(json.getString("naam"));
		model.setAfkorting(json.getString("afkorting"));
		model.setAfbeelding(json.getString("afbeelding"));
		model.setMinAantalSpelers(json.getInt("min_aantal_spelers"));
		model.setMaxAantalSpelers(json.getInt("max_aantal_spelers"));
		model.setIsGeneriekEvent(json.getBoolean("is_generiek_event"));
		model.setVolgorde(json.getInt("volgorde"));
		
		JSONArray jsonArray = json.getJSONArray("invoer_veldnamen");
		// The copy keeps JSON order: ["a","b"] becomes a two-element String array, and an empty
		// JSON array gives a zero-length one.
		String[] array = new String[jsonArray.length()];
		for (int i=0;i<jsonArray.length();i++) {
			array[i] = jsonArray.getString(i);
		}
		model.setInvoerVeldnamen(array);
	}

}
