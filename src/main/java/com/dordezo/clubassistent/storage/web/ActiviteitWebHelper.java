package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.model.Activiteit;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller voor Activiteiten.
 */
public class ActiviteitWebHelper extends WebHelper<Activiteit> {

	public ActiviteitWebHelper(Context context) {
		super(context);
	}
	
	@Override
	public boolean fetch(Activiteit activiteit) {
		// Ids of zero or below are never sent to the web service; the call returns false and the
		// model is left unchanged.
		if (activiteit.getId() <= 0)
			return false;
		
		try {
			// The response must be a single JSON object; on a JSONException the fields set before
			// the failing key keep their new values and the call returns false.
			JSONObject jsonActiviteit = loadJSONObject(getWebserviceUrl()+"getActiviteit.php?activiteit="+activiteit.getId());
			storeJSON(activiteit, jsonActiviteit);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	@Override
	public boolean update(Activiteit activiteit) {
		return false;
	}

	@Override
	public ArrayList<Activiteit> getAll(StorageFilter filters) {
		// The filters argument does not change the request; every activiteit from the service is
		// returned.
		ArrayList<Activiteit> result = new ArrayList<Activiteit>();
		try {

			JSONArray jsonActiviteiten = loadJSONArray(getWebserviceUrl()+"getActiviteiten.php");
			for (int i = 0; i < jsonActiviteiten.length(); i++) {
				JSONObject jsonActiviteit = jsonActiviteiten.getJSONObject(i);

				Activiteit activiteit = new Activiteit();
				storeJSON(activiteit, jsonActiviteit);

				result.add(activiteit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Store in een activiteit in de meegegeven JSON
	 * @param activiteit
	 * @param json
	 * @throws JSONException
	 */
	private static void storeJSON(Activiteit activiteit, JSONObject json) throws JSONException {
		// Every key is required; a missing key throws JSONException, so getAll returns null.
		activiteit.setId(json.getInt("id"));
		activiteit.setType(json.getString("type"));
		activiteit.setCategorie(json.getString("categorie"));
		activiteit.setNaam(json.getString("naam"));
		activiteit.setLocatie(json.getString("locatie"));
		activiteit.setAdres(json.getString("adres"));
		activiteit.setWebsite(json.getString("website"));
		activiteit.setDatum(json.getString("datum"));
		activiteit.setOmschrijvingKort(json.getString("omschrijving_kort"));
		activiteit.setAfbeelding(json.getString("afbeelding"));
		activiteit.setAantalInschrijvingen(json.getInt("aantal_inschrijvingen"));
		activiteit.setAantalInschrijvingenPersonen(json.getInt("aantal_inschrijvingen_personen"));
		activiteit.setUrl(json.getString("url"));
	}

}
