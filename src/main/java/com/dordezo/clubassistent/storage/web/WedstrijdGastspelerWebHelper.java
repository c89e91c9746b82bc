/*
 * Keeps the guest players of a match in step with the web service. getAll needs a numeric
 * "wedstrijd" filter and maps each JSON entry inline into a model with site id, member id, match
 * id and member name. update posts a "save" action with the match and member ids and takes the
 * numeric reply as the new site id. delete posts "deleteFromCache" with the site id and succeeds
 * only on the reply "OK". fetch does nothing and returns false.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.model.WedstrijdGastspeler;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WedstrijdGastspelerWebHelper extends WebHelper<WedstrijdGastspeler> {

	public WedstrijdGastspelerWebHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public ArrayList<WedstrijdGastspeler> getAll(StorageFilter filter) {
		
		// Without a "wedstrijd" key the call fails with a RuntimeException before any request.
		if (!filter.containsKey("wedstrijd")) {
			throw new RuntimeException("De WedstrijdGastspeler getAll moet een wedstrijd filter ingesteld hebben.");
		}
		
		// The value must parse as an int: "12" gives "getWedstrijdGastspelers.php?wedstrijd=12",
		// while a non-numeric value throws NumberFormatException to the caller.
		int wedstrijdId = Integer.parseInt(filter.get("wedstrijd"));
		
		String url = getWebserviceUrl()+"getWedstrijdGastspelers.php?wedstrijd="+wedstrijdId;
		
		ArrayList<WedstrijdGastspeler> result = new ArrayList<WedstrijdGastspeler>();
		
		try {
			JSONArray jsonGastspelers = loadJSONArray(url);
			// A JSONException stops the loop and gives null, so guest players read before it are not returned.
			for (int i=0; i<jsonGastspelers.length(); i++) {
				JSONObject json = jsonGastspelers.getJSONObject(i);
				
				WedstrijdGastspeler gastspeler = new WedstrijdGastspeler();
				// The server's own record id goes into the site id, which delete later sends;
				// "lid" is the member's id.
				gastspeler.setSiteId(json.getInt("id"));
				gastspeler.setLidId(json.getInt("lid"));
				gastspeler.setWedstrijdId(json.getInt("wedstrijd"));
				gastspeler.setLidNaam(json.getString("lid_naam"));
				
				result.add(gastspeler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	@Override
	public boolean fetch(WedstrijdGastspeler model) {
		return false;
	}

	@Override
	public boolean update(WedstrijdGastspeler wedstrijdGastspeler) {
		String url = getWebserviceUrl()+"postWedstrijdGastspeler.php";
		
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The current site id is not sent, so each call posts only the match and member pair.
        nvps.add(new BasicNameValuePair("action", "save"));
        nvps.add(new BasicNameValuePair("wedstrijd", ""+wedstrijdGastspeler.getWedstrijdId()));
        nvps.add(new BasicNameValuePair("speler", ""+wedstrijdGastspeler.getLidId()));
		
		// verstuur het verzoek 
		String result = postValues(url, nvps);
		
		try {
			// The reply is read as the new site id. A null or non-numeric reply is logged and the
			// save fails: the method returns false, and the site id keeps its old value.
			int siteId = Integer.parseInt(result);
			wedstrijdGastspeler.setSiteId(siteId);
		} catch (NumberFormatException e) {
			CustomLog.e("NumberFormatException: "+e.getMessage());
			return false;
		}

		return true;
	}

	@Override
	public boolean delete(WedstrijdGastspeler wedstrijdGastspeler) {
		String url = getWebserviceUrl()+"postWedstrijdGastspeler.php";
		
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("action", "deleteFromCache"));
        // The server gets only the site id, so delete acts on whatever id getAll or update last
        // stored in the model.
        nvps.add(new BasicNameValuePair("id", ""+wedstrijdGastspeler.getSiteId()));

        boolean success = true;
		String result = postValues(url, nvps);
		
		// A null reply from postValues fails this check too, without a NullPointerException, and
		// is logged as "null".
		if (!"OK".equals(result)) {
			CustomLog.e("Fout bij deleteFromCache: "+result);
			success = false;
		}

		return success;
	}
	
}
