/*
 * Lists the days on which a training takes place, and cancels a day, through the web service.
 * getAll needs a "training" filter and adds the group filter when the training id is "0" or empty.
 * update posts a cancellation with the day id and the rain-lesson flag, and succeeds only on the
 * exact reply "OK". fetch does nothing.
 */
package com.dordezo.clubassistent.storage.web;

import android.content.Context;

import com.dordezo.clubassistent.model.TrainingsDag;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.WebHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingsDagWebHelper extends WebHelper<TrainingsDag> {

	public TrainingsDagWebHelper(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean fetch(TrainingsDag trainingsDag) {
		return false;
	}

	@Override
	public boolean update(TrainingsDag trainingsDag) {
		// update here cancels the day: only its id and the regenlesInzetten flag are posted, not
		// its date or other fields.
		String url = getWebserviceUrl()+"trainingsDagAfzeggen.php";
		
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("trainings_dag", ""+trainingsDag.getId()));
        nvps.add(new BasicNameValuePair("regenles_inzetten", trainingsDag.getRegenlesInzetten() ? "true" : "false"));
		
		// verstuur het verzoek 
		String result = postValues(url, nvps);

		// Comparing from the literal keeps a null reply from throwing; null, "ok" and "OK\n" all
		// give false.
		return "OK".equals(result);
		
	}

	@Override
	public ArrayList<TrainingsDag> getAll(StorageFilter filter) {
		ArrayList<TrainingsDag> all = new ArrayList<TrainingsDag>();
		
		if (!filter.containsKey("training")) {
			throw new RuntimeException("De trainingsdagen getAll moet een training filter ingesteld hebben.");
		}
		
		String trainingId = filter.get("training");
		// The group is read here, but it is only used when trainingId is "0" or empty.
		String groepId = filter.get("groep");
		
		try {
			String url = "getTrainingsDagen.php?training="+trainingId;
			// Examples: training "12" gives "getTrainingsDagen.php?training=12"; training "0" with
			// groep "5" gives "getTrainingsDagen.php?training=0&groep=5".
			if (trainingId.equals("0") || trainingId.equals("")) {
				url += "&groep="+groepId;
			}
			
			JSONArray jsonTrainingsDagen = loadJSONArray(getWebserviceUrl()+url);
			
			// A JSONException ends the loop and gives null, so days parsed before it are not returned.
			for (int i=0; i<jsonTrainingsDagen.length(); i++) {
				JSONObject jsonTrainingsDag = jsonTrainingsDagen.getJSONObject(i);
				TrainingsDag trainingsDag = new TrainingsDag();

				storeJSON(trainingsDag, jsonTrainingsDag);
				
				all.add(trainingsDag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			all = null;
		} 

		return all;
	}
	
	/**
	 * "afgezegd" is read as a boolean. Any missing key throws JSONException, and getAll then
	 * returns null.
	 */
	private static void storeJSON(TrainingsDag trainingsDag, JSONObject json) throws JSONException {
		trainingsDag.setId(json.getInt("id"));
		trainingsDag.setTraining(json.getInt("training"));
		trainingsDag.setGroep(json.getInt("groep"));
		trainingsDag.setDatum(json.getString("datum"));
		trainingsDag.setAfgezegd(json.getBoolean("afgezegd"));
	}

}
