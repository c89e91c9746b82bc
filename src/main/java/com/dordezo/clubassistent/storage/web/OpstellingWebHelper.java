/*
 * Mirrors the opstellingen of one team from the web service into local storage and posts a single
 * opstelling back. getAll saves each opstelling and deletes its stored plaatsen with raw SQL. It
 * then rebuilds every plaats from the "plaatsen" array with an optional speler, saved as a
 * GroepLid, and a positie loaded by id, saving each plaats before attaching the list. Mapping an
 * opstelling also fetches its OpstellingsType and team Groep by id. update sends the fields and
 * plaatsen as form values and stores the site id the service returns.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.model.Opstelling;
import com.dordezo.clubassistent.model.OpstellingsPlaats;
import com.dordezo.clubassistent.model.OpstellingsPositie;
import com.dordezo.clubassistent.model.OpstellingsType;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpstellingWebHelper extends WebHelper<Opstelling> {

	public OpstellingWebHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public ArrayList<Opstelling> getAll(StorageFilter filter) {
		ArrayList<Opstelling> result = new ArrayList<Opstelling>();
		
		// The filter must be non-null and hold a numeric "team_id", otherwise the call throws
		// before any request.
		if (!filter.containsKey("team_id"))
			throw new RuntimeException("De Opstelling getAll moet een team filter ingesteld hebben.");
		
		int teamId = Integer.parseInt(filter.get("team_id"));
		
		try {
			int userId = SessionManager.getCurrentSession(getContext()).getLidId();
			
			String url = getWebserviceUrl()+"getOpstellingen.php?team="+teamId+"&user="+userId;
			JSONArray jsonOpstellingen = loadJSONArray(url);
			for (int i = 0; i < jsonOpstellingen.length(); i++) {
				JSONObject jsonOpstelling = jsonOpstellingen.getJSONObject(i);
				Opstelling opstelling = new Opstelling();
				storeJSON(opstelling, jsonOpstelling);
				// storeJSON sets only the site id; the local id used in the DELETE below and
				// linked to each plaats is read after this save, so the save has to come first.
				opstelling.save(getContext(), false);
				
				CustomLog.i("Deleting plaatsen voor opstelling #"+opstelling.getId());
				// Clearing the stored plaatsen of this opstelling first makes the rows saved below
				// the full set from the response.
				SQLiteHelper.query("DELETE FROM ca_opstelling_plaatsen WHERE opstelling_id = "+opstelling.getId(), getContext());
				ArrayList<OpstellingsPlaats> plaatsen = new ArrayList<OpstellingsPlaats>();
				JSONArray jsonPlaatsen = jsonOpstelling.getJSONArray("plaatsen");
				for (int j = 0; j < jsonPlaatsen.length(); j++) {
					CustomLog.i("Saving Opstellingsplaats from web");
					JSONObject jsonPlaats = jsonPlaatsen.getJSONObject(j);
					GroepLid speler = null;
					// A plaats without a "speler" object keeps a null speler.
					if (jsonPlaats.has("speler")) {
						JSONObject jsonSpeler = jsonPlaats.getJSONObject("speler");
						speler = new GroepLid();
						storeJSON(speler, jsonSpeler);
						speler.save(getContext(), false);
					}
					OpstellingsPlaats plaats = new OpstellingsPlaats();
					storeJSON(plaats, jsonPlaats);
					OpstellingsPositie positie = new OpstellingsPositie();
					positie.setId(jsonPlaats.getInt("positie"));
					positie.fetch(getContext(), false);
					plaats.setPositie(positie);
					plaats.setSpeler(speler);
					plaats.setOpstelling(opstelling);
					plaats.save(getContext(), false);
					plaatsen.add(plaats);
				}
				opstelling.setPlaatsen(plaatsen);
				opstelling.setFetched(false);
				result.add(opstelling);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning null does not undo earlier saves: opstellingen, spelers and plaatsen
			// parsed before the error stay in storage.
			result = null;
		}
		return result;
	}
	
	private void storeJSON(GroepLid speler, JSONObject json) throws JSONException {
		GroepLidWebHelper.storeJSON(speler, json);
	}
	
	/**
	 * Only the site id comes from the plaats object; positie, speler and opstelling are set by
	 * getAll.
	 */
	private void storeJSON(OpstellingsPlaats plaats, JSONObject json) throws JSONException {
		plaats.setSiteId(json.getInt("id"));
	}

	private void storeJSON(Opstelling opstelling, JSONObject json) throws JSONException {
		opstelling.setSiteId(json.getInt("id"));
		opstelling.setNaam(json.getString("naam"));
		opstelling.setBasisOpstelling(json.getBoolean("is_basis_opstelling"));
		opstelling.setWedstrijdOpstelling(json.getBoolean("is_wedstrijd_opstelling"));

		// Type and team are fetched once per parsed opstelling, so ten opstellingen of one team
		// mean ten fetches of that team.
		OpstellingsType type = new OpstellingsType();
		type.setId(json.getInt("type"));
		type.fetch(getContext(), true);
		opstelling.setType(type);

		Groep team = new Groep();
		team.setId(json.getInt("team"));
		team.fetch(getContext(), true);
		opstelling.setTeam(team);
	}

	@Override
	public boolean fetch(Opstelling model) {
		
		return false;
	}

	@Override
	public boolean update(Opstelling opstelling) {
		
		String url = getWebserviceUrl() + "postOpstelling.php";
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		CustomLog.i("Posting opstelling #"+opstelling.getSiteId());
		nvps.add(new BasicNameValuePair("id", opstelling.getSiteId()+""));
		nvps.add(new BasicNameValuePair("type", opstelling.getTypeId()+""));
		nvps.add(new BasicNameValuePair("team", opstelling.getTeamId()+""));
		nvps.add(new BasicNameValuePair("naam", opstelling.getNaam()));
		int i = 0;
		for (OpstellingsPlaats plaats : opstelling.getPlaatsen()) {
			// Indexes run from 0 without gaps, and each value packs three ids: site id 12, speler
			// 7 and positie 3 give plaats[0] = 12,7,3.
			nvps.add(new BasicNameValuePair("plaats["+i+"]", plaats.getSiteId() + "," + plaats.getSpelerId() + "," + plaats.getPositieId()));
			i++;
		}
		
		boolean saved = true;
		String result = postValues(url, nvps);
		// A null response from postValues is the only case that returns false.
		if (result == null) {
			saved = false;
		} else {
			try {
				// The body is read as the new site id, so "42" sets 42; a non-numeric body is only
				// logged, the site id stays as it was and true is still returned.
				int siteId = Integer.parseInt(result);
				opstelling.setSiteId(siteId);
			} catch (NumberFormatException e) {
				CustomLog.e("NumberFormatException: "+e.getMessage());
			}
		}
		return saved;
	}

}
