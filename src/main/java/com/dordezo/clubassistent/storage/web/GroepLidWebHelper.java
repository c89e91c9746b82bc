/*
 * Loads the GroepLid rows of one groep from the web service for the user of the current session.
 * Each JSON object is mapped onto a new GroepLid by storeJSON, which is public static so
 * OpstellingWebHelper can map a nested speler with the same keys.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroepLidWebHelper extends WebHelper<GroepLid> {

	public GroepLidWebHelper(Context context) {
		super(context);
	}

	@Override
	public boolean fetch(GroepLid groeplid) {
		return false;
	}

	@Override
	public ArrayList<GroepLid> getAll(StorageFilter filter) {
		ArrayList<GroepLid> result = new ArrayList<GroepLid>();

		// The filter must be non-null and hold a "groep" value that Integer.parseInt accepts,
		// otherwise the call throws before any request is made.
		if (!filter.containsKey("groep"))
			throw new RuntimeException("De GroepLid getAll moet een groep filter ingesteld hebben.");

		int groepId = Integer.parseInt(filter.get("groep"));

		try {
			int userId = SessionManager.getCurrentSession(getContext()).getLidId();

			String url = getWebserviceUrl()+"getGroepLeden.php?groep="+groepId+"&user="+userId;
			JSONArray jsonGroepLeden = loadJSONArray(url);
			for (int i = 0; i < jsonGroepLeden.length(); i++) {
				JSONObject jsonGroepLid = jsonGroepLeden.getJSONObject(i);
				GroepLid groeplid = new GroepLid();
				storeJSON(groeplid, jsonGroepLid);
				result.add(groeplid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException drops the partly built list, so null means failure while an empty
			// array gives an empty list.
			result = null;
		}
		return result;
	}

	@Override
	public boolean update(GroepLid groepLid) {
		return false;
	}

	/**
	 * Every key is required: a missing key or a value of the wrong type throws JSONException, and
	 * the fields set before it stay on groeplid.
	 */
	public static void storeJSON(GroepLid groeplid, JSONObject json) throws JSONException {
		groeplid.setId(json.getInt("id"));
		groeplid.setLid(json.getInt("lid"));
		groeplid.setGroep(json.getInt("groep"));
		groeplid.setNaam(json.getString("naam"));
		groeplid.setRol(json.getString("rol"));
		groeplid.setTelefoon(json.getString("telefoon"));
		groeplid.setEmail(json.getString("email"));
		groeplid.setPasfoto(json.getString("pasfoto"));
		groeplid.setPasfotoGezicht(json.getString("pasfoto_gezicht"));
		groeplid.setSpeler(json.getBoolean("speler"));
		groeplid.setOrder(json.getInt("order"));
	}

}
