/*
 * Fills a Speeltijd from the web service by its id. fetch sets the omschrijving, then turns each
 * entry of "periodes" into a Periode, saves it locally and adds it to the model.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.model.Periode;
import com.dordezo.clubassistent.model.Speeltijd;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeeltijdWebHelper extends WebHelper<Speeltijd> {

	public SpeeltijdWebHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public ArrayList<Speeltijd> getAll(StorageFilter filter) {
		return null;
	}

	@Override
	public boolean fetch(Speeltijd model) {
		int id = model.getId();

		String url = getWebserviceUrl() + "getSpeeltijd.php?speeltijd="+id;
		try {
			JSONObject jsonSpeeltijd = loadJSONObject(url);
			model.setOmschrijving(jsonSpeeltijd.getString("omschrijving"));
			
			JSONArray jsonPeriodes = jsonSpeeltijd.getJSONArray("periodes");
			for (int i = 0; i < jsonPeriodes.length(); i++) {
				JSONObject jsonPeriode = jsonPeriodes.getJSONObject(i);
				Periode periode = new Periode();
				periode.setId(jsonPeriode.getInt("id"));
				// Each periode's groep is set to the speeltijd id, not to a value from the periode
				// object.
				periode.setGroep(model.getId());
				periode.setVolgorde(jsonPeriode.getInt("periode_volgorde"));
				periode.setNaam(jsonPeriode.getString("periode_naam"));
				periode.setAfkorting(jsonPeriode.getString("afkorting"));
				periode.setSpeeltijd(jsonPeriode.getInt("speeltijd"));
				periode.setOptioneel(jsonPeriode.getBoolean("optioneel"));
				// Saving happens per periode, so a JSONException halfway through returns false
				// with the earlier periodes already saved and added to the model.
				periode.save(getContext());
				model.addPeriode(periode);
			}
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean update(Speeltijd model) {
		return false;
	}

}
