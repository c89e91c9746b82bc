package com.dordezo.clubassistent.storage;

import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebHelper<T extends StoredModel>
{
	private Context ctx;
	public WebHelper(Context ctx)
	{
		this.ctx = ctx;
	}
	
	protected String getWebserviceUrl()
	{
		return Functions.getClubWebserviceUrl(ctx);
	}
	
	/**
	 * Gets a JSONArray result from the webservice.
	 * @param url
	 * @return
	 * @throws JSONException
	 */
	protected JSONArray loadJSONArray(String url) throws JSONException
	{
		return new JSONArray(getJSONString(url));
	}
	protected JSONObject loadJSONObject(String url) throws JSONException
	{
		return new JSONObject(getJSONString(url));
	}
	/**
	 * Gets a JSONString from the webservice.
	 * @param urlString
	 * @return
	 */
	private String getJSONString(String urlString)
	{
		String output = "";
		HttpURLConnection connection = null;
		try
		{
			CustomLog.i("Web call: "+urlString);
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
			String line;
			while ((line = r.readLine()) != null)
			{
				output += line;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (connection != null) connection.disconnect();
		}
		return output;
	}

	/**
	 * Saves to the webservice.
	 * @param urlString
	 * @return
	 * 		If the server responded with a success.
	 */
	protected boolean save(String urlString)
	{
		String output = "";
		HttpURLConnection connection = null;
		try {
			CustomLog.i("Web call: "+urlString);
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
			String line;
			while ((line = r.readLine()) != null)
			{
				output += line;
			}
			JSONObject json = new JSONObject(output);
			return json.getBoolean("success");
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		} finally
		{
			if (connection != null) connection.disconnect();
		}
		return false;
	}

	/**
	 * Gets the context.
	 * @return
	 */
	protected Context getContext()
	{
		return ctx;
	}
	
	/**
	 * Gets all objects for a certain model.
	 * @param filter
	 * 		The filter can be 'null' in order to fetch all object types.
	 * @return
	 */
	public abstract ArrayList<T> getAll(StorageFilter filter);
	public ArrayList<T> getAll()
	{
		return this.getAll(null);
	}
	
	/**
	 * Sends nvps as URL-encoded form data and returns the response body. Returns null without an
	 * entity or on I/O or URI errors. The HTTP status is not examined, so an error response's body
	 * is returned like any other.
	 */
	protected String postValues(String urlString, ArrayList<NameValuePair> nvps)
	{
		HttpClient httpclient = new DefaultHttpClient();
		try
		{
			URL url = new URL(urlString);
			HttpPost request = new HttpPost(url.toURI());
			request.setHeader("Accept", "application/json");
			CustomLog.i("Posting to "+urlString);
			request.setEntity(new UrlEncodedFormEntity(nvps));
			HttpResponse response = httpclient.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String output = null;
			if (responseEntity != null)
			{
				output = EntityUtils.toString(responseEntity);
			}
			CustomLog.i("Response: "+output);
			return output;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (URISyntaxException e)
		{
			e.printStackTrace();
		} finally
		{
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * Fetches the object's data in webservice.
	 * @param model
	 * @return
	 */
	public abstract boolean fetch(T model);
	/**
	 * Updates the object in webservice.
	 * @param model
	 * @return
	 */
	public abstract boolean update(T model);
	/**
	 * Deletes the object from webservice.
	 * @param model
	 * @return
	 */
	public boolean delete(T model)
	{
		return false;
	}
}
