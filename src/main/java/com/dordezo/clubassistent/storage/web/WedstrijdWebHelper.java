/*
 * Connects Wedstrijd models to the webservice at getWebserviceUrl(). fetch and getAll load JSON
 * and pass each object to storeJSON, which copies a fixed set of fields onto a Wedstrijd. getAll
 * picks the endpoint and at most one query parameter from a StorageFilter. update posts only the
 * link to an opstelling. JSON failures come back as false from fetch or null from getAll, not as
 * exceptions.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.model.Wedstrijd;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and stores wedstrijden through the webservice.
 *
 */
public class WedstrijdWebHelper extends WebHelper<Wedstrijd> {

	/**
	 * Filter key whose value is sent as the datum query parameter, but only when no positive team
	 * id is given.
	 */
	public static final String C_DATUM = "datum";
	/**
	 * Filter key: the value "1" selects getUitslagen.php, and any other value selects
	 * getWedstrijden.php.
	 */
	public static final String C_IS_UITSLAG = "is_uitslag";

	public WedstrijdWebHelper(Context context) {
		super(context);
	}

	@Override
	public boolean fetch(Wedstrijd wedstrijd) {
		// Only the id of the passed model is read; the same object is then filled in place.
		String url = getWebserviceUrl() + "getWedstrijd.php?wedstrijd=" + wedstrijd.getId();
		boolean result = false;

		try {
			JSONObject json = loadJSONObject(url);
			storeJSON(wedstrijd, json);
			// Reached only if storeJSON read every field. On a JSONException the setters already
			// called remain applied, so the model can be partly updated.
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public ArrayList<Wedstrijd> getAll(StorageFilter filter) {
		ArrayList<Wedstrijd> result = new ArrayList<Wedstrijd>();
		
		// Filter
		int teamId = 0;
		try {
			// A missing or non-numeric value such as "abc" throws NumberFormatException and leaves
			// teamId at 0, which means no team filter below.
			teamId = Integer.parseInt(filter.get("teamId"));
		}
		catch(NumberFormatException e)
		{}
		
		// Build url
		String url = getWebserviceUrl();

		if (filter.get(C_IS_UITSLAG).equals("1")) {
			url += "getUitslagen.php";
		} else {
			url += "getWedstrijden.php";
		}
		
		// A team id takes precedence over datum, so only one parameter is added: teamId 5 with a
		// datum set gives "?team=5".
		if (teamId > 0) {
			url += "?team=" + teamId;
		} else if (!filter.get(C_DATUM).equals("")) {
			url += "?datum=" + filter.get(C_DATUM);
		}
		
		// Entries are added only after storeJSON succeeds. If parsing fails, null is returned, not
		// the entries read before the failing one.
		try {
			JSONArray jsonWedstrijden = loadJSONArray(url);

			for (int i = 0; i < jsonWedstrijden.length(); i++) {
				JSONObject jsonWedstrijd = jsonWedstrijden.getJSONObject(i);
				Wedstrijd wedstrijd = new Wedstrijd();

				storeJSON(wedstrijd, jsonWedstrijd);

				result.add(wedstrijd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	@Override
	public boolean update(Wedstrijd model) {
		boolean result = false;
		String url;
		
		// Save opstelling
		if (model.getOpstelling(getContext()) != null) {
			url = getWebserviceUrl() + "postWedstrijdOpstelling.php";
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("wedstrijd", "" + model.getId()));
			// The opstelling's site id is posted, not its local id.
			nvps.add(new BasicNameValuePair("opstelling", "" + model.getOpstelling(getContext()).getSiteId()));
			String postResult = postValues(url, nvps);
			if ("OK".equals(postResult)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Every key is required: org.json's getInt, getString and getBoolean throw JSONException when
	 * a key is missing or has the wrong type, which stops here with the earlier setters already
	 * applied.
	 */
	private void storeJSON(Wedstrijd wedstrijd, JSONObject json) throws JSONException {
		wedstrijd.setId(json.getInt("id"));
		wedstrijd.setDatum(json.getString("datum"));
		wedstrijd.setTijd(json.getString("tijd"));
		wedstrijd.setTeamId(json.getInt("teamId"));
		wedstrijd.setTeam(json.getString("team"));
		wedstrijd.setTegenstander(json.getString("tegenstander"));
		wedstrijd.setTegenstanderClub(json.getInt("tegenstander_club"));
		wedstrijd.setUit(json.getBoolean("uit"));
		wedstrijd.setVertrektijd(json.getString("vertrektijd"));
		wedstrijd.setType(json.getString("type"));
		wedstrijd.setAfgelast(json.getBoolean("is_afgelast"));
		wedstrijd.setSpeeltijdId(json.getInt("speeltijd"));
		wedstrijd.setUitslag(json.getString("uitslag"));
		wedstrijd.setIsUitslag(json.getBoolean("is_uitslag"));
	}
}
