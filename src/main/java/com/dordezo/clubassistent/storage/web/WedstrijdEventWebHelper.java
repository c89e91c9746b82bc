/*
 * Loads, saves and deletes the events recorded during a match through the web service. getAll
 * needs a numeric "wedstrijd" filter and builds each event with storeJSON, which also creates the
 * event's type from its id and passes it to fetch. update posts all event fields under a "save"
 * action and takes a numeric reply as the site id. delete posts "deleteFromCache" with the site id
 * and succeeds only on "OK". fetch does nothing and returns false.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.model.WedstrijdEvent;
import com.dordezo.clubassistent.model.WedstrijdEventType;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WedstrijdEventWebHelper extends WebHelper<WedstrijdEvent> {

	public WedstrijdEventWebHelper(Context context) {
		super(context);
	}

	@Override
	public boolean fetch(WedstrijdEvent model) {
		return false;
	}

	@Override
	public ArrayList<WedstrijdEvent> getAll(StorageFilter filter) {
		ArrayList<WedstrijdEvent> result = new ArrayList<WedstrijdEvent>();
		
		if (!filter.containsKey("wedstrijd")) {
			throw new RuntimeException("De WedstrijdEvent getAll moet een wedstrijd filter ingesteld hebben.");
		}
		// A non-numeric filter value throws NumberFormatException out of getAll, since only
		// JSONException is caught below.
		int wedstrijdId = Integer.parseInt(filter.get("wedstrijd"));
		
		try {
			JSONArray json = loadJSONArray(getWebserviceUrl()+"getWedstrijdEvents.php?wedstrijd="+wedstrijdId);
			// A JSONException in any event stops the loop, and the method returns null instead of
			// the events read so far.
			for (int i=0; i<json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				
				WedstrijdEvent event = new WedstrijdEvent();
				storeJSON(event, obj);
				
				result.add(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	@Override
	public boolean update(WedstrijdEvent model) {
		String url = getWebserviceUrl()+"postWedstrijdEvent.php";
		
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("action", "save"));
        // Unlike the absentee and guest-player saves, the current site id is sent along with the
        // event fields.
        nvps.add(new BasicNameValuePair("id", ""+model.getSiteId()));
        // getType() must be non-null here, or a NullPointerException is thrown before any request
        // is sent.
        nvps.add(new BasicNameValuePair("type", ""+model.getType().getId()));
        nvps.add(new BasicNameValuePair("wedstrijd", ""+model.getWedstrijd()));
        nvps.add(new BasicNameValuePair("kant", ""+model.getKantId()));
        nvps.add(new BasicNameValuePair("periode", ""+model.getPeriode()));
        nvps.add(new BasicNameValuePair("minuut", ""+model.getMinuut()));
        nvps.add(new BasicNameValuePair("seconde", ""+model.getSeconde()));
        nvps.add(new BasicNameValuePair("tijd", ""+model.getTijdString()));
        // The player ids go through Functions.join with "," as separator into one field.
        nvps.add(new BasicNameValuePair("spelers", ""+Functions.join(model.getSpelers(), ",")));

		// verstuur het verzoek
		String result = postValues(url, nvps);

		// Only a null reply counts as failure. A reply that is not a number is logged below, and
		// update still returns true with the site id unchanged.
		if (result == null) {
			return false;
		}
		
		try {
			int siteId = Integer.parseInt(result);
			model.setSiteId(siteId);
		} catch (NumberFormatException e) {
			CustomLog.e("NumberFormatException: "+e.getMessage());
		}

		return true;		
	}
	
	@Override
	public boolean delete(WedstrijdEvent model) {
		String url = getWebserviceUrl()+"postWedstrijdEvent.php";
		
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
        CustomLog.i("Deleting event #"+model.getSiteId());
        
        nvps.add(new BasicNameValuePair("action", "deleteFromCache"));
        nvps.add(new BasicNameValuePair("id", ""+model.getSiteId()));

        boolean success = true;
		String result = postValues(url, nvps);
		
		// A null reply also gives false here, without a NullPointerException.
		if (!"OK".equals(result)) {
			CustomLog.e("Fout bij deleteFromCache: "+result);
			success = false;
		}

		return success;
	}
	
	/**
	 * Unlike the other helpers' storeJSON this one is not static, because it needs getContext() to
	 * fetch the event type.
	 */
	private void storeJSON(WedstrijdEvent model, JSONObject json) throws JSONException {
		model.setSiteId(json.getInt("id"));
		model.setWedstrijd(json.getInt("wedstrijd"));
		model.setKantId(json.getInt("kant"));
		model.setPeriode(json.getInt("periode"));
		model.setMinuut(json.getInt("minuut"));
		model.setSeconde(json.getInt("seconde"));
		model.setTijd(json.getString("tijd"));
		
		// Player ids are appended in JSON order with addSpeler; a missing "spelers" array throws
		// JSONException.
		JSONArray jsonArray = json.getJSONArray("spelers");
		for (int i=0;i<jsonArray.length();i++) {
			model.addSpeler(jsonArray.getInt(i));
		}
		
		// The JSON carries only the type id. A new WedstrijdEventType with that id is passed to
		// fetch with the context and false, and then attached to the event.
		WedstrijdEventType type = new WedstrijdEventType();
		type.setId(json.getInt("type"));
		type.fetch(getContext(), false);
		
		model.setType(type);
	}

}
