/*
 * Reads Groep data for the current session's lid from the web service. fetch fills one Groep by
 * its id. getAll walks a three-level JSON tree of categories, their "groepen" entries as
 * GroepSoort and those entries' "teams" as Groep, and flattens it into three lists in which each
 * child gets its parent's id and a 1-based volgorde from its array position. Only the Groep list
 * is returned; with a null filter the categories and soorten are also handed to their SQLite
 * helpers.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepCategorie;
import com.dordezo.clubassistent.model.GroepSoort;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller voor Groepen, Groep Categorieen en Groep Soorten.
 */
public class GroepWebHelper extends WebHelper<Groep> {

	public GroepWebHelper(Context context) {
		super(context);
	}

	@Override
	public boolean fetch(Groep groep) {

		try {
			int userId = SessionManager.getCurrentSession(getContext()).getLidId();
			int groepId = groep.getId();

			// An id of zero or less makes no request and returns false; a JSONException also
			// returns false, after storeJSON may have set some fields.
			if (groepId > 0) {
				JSONObject jsonTeam = loadJSONObject(getWebserviceUrl()+"getGroep.php?user="+userId+"&groep="+groepId);
				storeJSON(groep, jsonTeam);
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public ArrayList<Groep> getAll(StorageFilter filter) {
		ArrayList<GroepCategorie> cats = new ArrayList<GroepCategorie>();
		ArrayList<GroepSoort> soorten = new ArrayList<GroepSoort>();
		ArrayList<Groep> groepen = new ArrayList<Groep>();

		try {
			int userId = SessionManager.getCurrentSession(getContext()).getLidId();

			JSONArray jsonCats = loadJSONArray(getWebserviceUrl()+"getGroepen.php?user="+userId);
			for (int i = 0; i < jsonCats.length(); i++) {
				JSONObject jsonCat = jsonCats.getJSONObject(i);
				GroepCategorie categorie = new GroepCategorie();
				storeJSON(categorie, jsonCat);
				// Order follows the response array, so the third category gets volgorde 3; soorten
				// and groepen restart at 1 inside each parent.
				categorie.setVolgorde(i + 1);
				cats.add(categorie);

				JSONArray jsonGroepen = jsonCat.getJSONArray("groepen");
				for (int j = 0; j < jsonGroepen.length(); j++) {
					JSONObject jsonGroep = jsonGroepen.getJSONObject(j);
					GroepSoort soort = new GroepSoort();
					storeJSON(soort, jsonGroep);
					soort.setCategorieId(categorie.getId());
					soort.setVolgorde(j + 1);
					soorten.add(soort);

					JSONArray jsonTeams = jsonGroep.getJSONArray("teams");
					for (int k = 0; k < jsonTeams.length(); k++) {
						JSONObject jsonTeam = jsonTeams.getJSONObject(k);
						Groep groep = new Groep();
						storeJSON(groep, jsonTeam);
						// The parent soort id set here replaces any "soort" value that storeJSON
						// read from the team object.
						groep.setSoortId(soort.getId());
						groep.setVolgorde(k + 1);
						groepen.add(groep);
					}
				}
			}
		} catch (JSONException e) {
			// The lists are not cleared on error: if the second category lacks "groepen", cats
			// holds both categories while soorten and groepen hold only the first one's children,
			// and all of that is still returned and stored.
			e.printStackTrace();
		}
		
		// The filter is not used in the request; a non-null filter only skips storing the
		// categories and soorten locally.
		if (filter == null) {
			if (cats.size() > 0) {
				// The helper comes from the first element, which is why an empty list is skipped;
				// the whole list goes to updateAll in one call.
				SQLiteHelper<GroepCategorie> catSQLite = (SQLiteHelper<GroepCategorie>) cats.get(0).getSQLiteHelper(getContext());
				catSQLite.updateAll(cats, null);
			}
			if (soorten.size() > 0) {
				SQLiteHelper<GroepSoort> soortSQLite = (SQLiteHelper<GroepSoort>) soorten.get(0).getSQLiteHelper(getContext());
				soortSQLite.updateAll(soorten, null);
			}
		}
		
		return groepen;
	}

	@Override
	public boolean update(Groep groep) {
		return false;
	}

	/**
	 * Haal uit de opgegeven json de data en vul de GroepCategorie.
	 * @param categorie
	 * @param json
	 * @throws JSONException
	 */
	private static void storeJSON(GroepCategorie categorie, JSONObject json) throws JSONException {
		categorie.setId(json.getInt("id"));
		categorie.setNaam(json.getString("naam"));
		categorie.setCode(json.getString("code"));
		categorie.setIslid(json.getBoolean("islid"));
	}

	/**
	 * Haal uit de opgegeven json de data en vul de GroepSoort.
	 * @param soort
	 * @param json
	 * @throws JSONException
	 */
	private static void storeJSON(GroepSoort soort, JSONObject json) throws JSONException {
		soort.setId(json.getInt("id"));
		soort.setNaam(json.getString("naam"));
	}

	/**
	 * Haal uit de opgegeven json de data en vul de Groep.
	 * @param groep
	 * @param json
	 * @throws JSONException
	 */
	private static void storeJSON(Groep groep, JSONObject json) throws JSONException {
		groep.setId(json.getInt("id"));
		groep.setNaam(json.getString("naam"));
		groep.setSelectieTeams(json.getString("selectie"));
		groep.setEigen(json.getBoolean("islid"));
		groep.setTrainer(json.getBoolean("istrainer"));
		groep.setTeamBericht(json.getString("team_bericht"));
		groep.setTeamBerichtTot(json.getString("team_bericht_tot"));
		// The "soort" key is optional: without it the soort id keeps its previous value.
		if (json.has("soort"))
			groep.setSoortId(json.getInt("soort"));
	}

}
