/*
 * Reads and saves attendance records for one training day through the web service. getAll needs a
 * "trainingsdag" filter, fetches that day's JSON array and maps each entry with storeJSON. update
 * sends one record as a query string, together with the id of the member in the current session,
 * and returns what save reports. fetch does nothing and returns false.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;
import android.net.Uri;

import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.model.TrainingsAanwezigheid;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingsAanwezigheidWebHelper extends WebHelper<TrainingsAanwezigheid> {

	public TrainingsAanwezigheidWebHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean fetch(TrainingsAanwezigheid aanwezigheid) {
		return false;
	}

	@Override
	public boolean update(TrainingsAanwezigheid aanwezigheid) {
		// The user is taken from the current session rather than from the record, so the record's
		// own member field is not sent.
		int userId = SessionManager.getCurrentSession(getContext()).getLidId();
		
		String query = "id="+aanwezigheid.getId();
		query += "&aanwezig="+(aanwezigheid.isAanwezig()?"true":"false");
		query += "&reden_afwezig="+aanwezigheid.getRedenAfwezig();
		// vrije tekst coderen zodat tekens als & de query niet breken
		query += "&reden_afwezig_anders="+Uri.encode(aanwezigheid.getRedenAfwezigAnders());
		query += "&user="+userId;
		// Example: id 7, present, reason 2, other-reason text "ziek & moe" and user 3 give
		// "id=7&aanwezig=true&reden_afwezig=2&reden_afwezig_anders=ziek%20%26%20moe&user=3".
		return save(getWebserviceUrl()+"saveTrainingsAanwezigheid.php?"+query);
	}

	@Override
	public ArrayList<TrainingsAanwezigheid> getAll(StorageFilter filter) {
		ArrayList<TrainingsAanwezigheid> all = new ArrayList<TrainingsAanwezigheid>();
		
		// Without a "trainingsdag" key no request is made, and the RuntimeException reaches the
		// caller.
		if (!filter.containsKey("trainingsdag")) {
			throw new RuntimeException("De trainingsaanwezigheid getAll moet een trainingsdag filter ingesteld hebben.");
		}
		
		String trainingsDagId = filter.get("trainingsdag");
		
		try {
			JSONArray jsonAanwezigheden = loadJSONArray(getWebserviceUrl()+"getTrainingsAanwezigheid.php?trainingsdag="+trainingsDagId);
			// A JSONException stops parsing and gives null, so callers get no partial list of the
			// records already added.
			for (int i=0; i<jsonAanwezigheden.length(); i++) {
				JSONObject jsonAanwezigheid = jsonAanwezigheden.getJSONObject(i);
				TrainingsAanwezigheid trainingsAanwezigheid = new TrainingsAanwezigheid();

				storeJSON(trainingsAanwezigheid, jsonAanwezigheid);
				
				all.add(trainingsAanwezigheid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			all = null;
		} 

		return all;
	}

	/**
	 * All seven keys must be present, and "aanwezig" is read as a boolean. A missing or mistyped
	 * key throws JSONException, which makes the whole getAll result null.
	 */
	private static void storeJSON(TrainingsAanwezigheid aanwezigheid, JSONObject json) throws JSONException {
		aanwezigheid.setId(json.getInt("id"));
		aanwezigheid.setTrainingsdag(json.getInt("trainingsdag"));
		aanwezigheid.setLid(json.getInt("lid"));
		aanwezigheid.setLidNaam(json.getString("lid_naam"));
		aanwezigheid.setAanwezig(json.getBoolean("aanwezig"));
		aanwezigheid.setRedenAfwezig(json.getInt("reden_afwezig"));
		aanwezigheid.setRedenAfwezigAnders(json.getString("reden_afwezig_anders"));
	}
}
