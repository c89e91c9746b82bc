/*
 * Keeps the list of members marked absent for a match in step with the web service. getAll needs a
 * numeric "wedstrijd" filter and maps each JSON entry inline. update posts a "save" action and
 * takes the numeric reply as the record's site id. delete posts a "deleteFromCache" action by site
 * id and succeeds only on "OK". fetch does nothing. delete sends whatever site id getAll or update
 * last set.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.model.WedstrijdAfwezige;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WedstrijdAfwezigeWebHelper extends WebHelper<WedstrijdAfwezige> {

	public WedstrijdAfwezigeWebHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public ArrayList<WedstrijdAfwezige> getAll(StorageFilter filter) {
		
		if (!filter.containsKey("wedstrijd")) {
			throw new RuntimeException("De WedstrijdAfwezige getAll moet een wedstrijd filter ingesteld hebben.");
		}
		
		// The filter value must be a decimal integer: "abc" throws NumberFormatException out of
		// getAll, and "007" becomes 7 in the URL.
		int wedstrijdId = Integer.parseInt(filter.get("wedstrijd"));
		
		String url = getWebserviceUrl()+"getWedstrijdAfwezigen.php?wedstrijd="+wedstrijdId;
		
		ArrayList<WedstrijdAfwezige> result = new ArrayList<WedstrijdAfwezige>();
		
		try {
			JSONArray jsonAanAfwezigen = loadJSONArray(url);
			// A JSONException stops the loop and gives null, so absentees read before it are not returned.
			for (int i=0; i<jsonAanAfwezigen.length(); i++) {
				JSONObject json = jsonAanAfwezigen.getJSONObject(i);
				
				WedstrijdAfwezige aanAfwezige = new WedstrijdAfwezige();
				// The JSON "id" is the server's record id and is stored as the site id, kept apart
				// from the member id in "lid".
				aanAfwezige.setSiteId(json.getInt("id"));
				aanAfwezige.setLidId(json.getInt("lid"));
				aanAfwezige.setWedstrijdId(json.getInt("wedstrijd"));
				aanAfwezige.setLidNaam(json.getString("lid_naam"));
				
				result.add(aanAfwezige);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	@Override
	public boolean fetch(WedstrijdAfwezige model) {
		return false;
	}

	@Override
	public boolean update(WedstrijdAfwezige wedstrijdAfwezige) {
		String url = getWebserviceUrl()+"postWedstrijdAfwezige.php";
		
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Only the match and member ids are posted; the record's current site id is not sent, and
        // the reply sets it.
        nvps.add(new BasicNameValuePair("action", "save"));
        nvps.add(new BasicNameValuePair("wedstrijd", ""+wedstrijdAfwezige.getWedstrijdId()));
        nvps.add(new BasicNameValuePair("speler", ""+wedstrijdAfwezige.getLidId()));
		
		// verstuur het verzoek 
		String result = postValues(url, nvps);
		
		try {
			// The reply is read as the new site id. A null or non-numeric reply throws
			// NumberFormatException, which is logged, and the save fails: the method returns false,
			// and the site id keeps its old value.
			int siteId = Integer.parseInt(result);
			wedstrijdAfwezige.setSiteId(siteId);
		} catch (NumberFormatException e) {
			CustomLog.e("NumberFormatException: "+e.getMessage());
			return false;
		}

		return true;
	}

	@Override
	public boolean delete(WedstrijdAfwezige wedstrijdAfwezige) {
		String url = getWebserviceUrl()+"postWedstrijdAfwezige.php";
		
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("action", "deleteFromCache"));
        // The record is named to the server by its site id alone, that is, whatever getSiteId
        // returns at this point.
        nvps.add(new BasicNameValuePair("id", ""+wedstrijdAfwezige.getSiteId()));

        boolean success = true;
		String result = postValues(url, nvps);
		
		// A null reply also fails here without a NullPointerException, and the logged message then
		// ends in "null".
		if (!"OK".equals(result)) {
			CustomLog.e("Fout bij deleteFromCache: "+result);
			success = false;
		}

		return success;
	}
	
}
