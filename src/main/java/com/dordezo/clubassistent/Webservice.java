/*
 * Fetches club, news, performance, record and category data from a club web service over HTTP and
 * turns the JSON replies into model objects; it also sends login, push-registration and batched
 * query requests. Every method is static and self-contained: it appends a script name and query
 * string to the passed base URL, performs one blocking request, reads the whole body, parses it
 * and releases the connection in a finally block. No state is shared between calls, so they may
 * run in any order, but because they block on network I/O, Android callers must run them off the
 * main thread. Exceptions raised inside the request code are caught and printed, and the method
 * returns null, an empty or partial list, or an empty string, depending on the method and on where
 * it failed.
 */
package com.dordezo.clubassistent;

import android.util.Log;

import com.dordezo.clubassistent.model.Club;
import com.dordezo.clubassistent.model.ClubApp;
import com.dordezo.clubassistent.model.IndoorOutdoor;
import com.dordezo.clubassistent.model.LeeftijdsCategorie;
import com.dordezo.clubassistent.model.Nieuws;
import com.dordezo.clubassistent.model.Prestatie;
import com.dordezo.clubassistent.model.PrestatieCategorie;
import com.dordezo.clubassistent.model.PrestatieOnderdeel;
import com.dordezo.clubassistent.model.WedstrijdType;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Webservice {

    /**
     * Queued database actions
     */
    public static enum DBActions {
        UPDATE, DELETE
    }

    /**
     * Haal alle opgeslagen apps op
     * 
     * @param type
     *            type app
     */
    public static final ArrayList<ClubApp> getClubs( String webservice_url, String type ) {
        // Builds one ClubApp per element of the returned JSON array. The list exists before the
        // request, so a network failure yields an empty list, and an error part-way through
        // parsing leaves the clubs already added in it; an empty result therefore means either no
        // clubs or a failed request.
        ArrayList<ClubApp> clubApps = new ArrayList<ClubApp>();

        HttpURLConnection connection = null;
        try {
            // Haal clubs op
            connection = (HttpURLConnection) new URL(webservice_url 
                                                                                        + "getClubs.php?type=" + type)
                                                                                          .openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            // readLine strips line terminators and the lines are joined with nothing between them,
            // which is harmless for JSON because line breaks there are only whitespace.
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            JSONArray jsonClubApps = new JSONArray(output);

            for (int i = 0; i < jsonClubApps.length(); i++) {
                JSONObject jsonClubApp = jsonClubApps.getJSONObject(i);

                // All thirteen string fields are read with getString, which throws when a key is
                // missing; that ends the loop and returns only the clubs built so far. The final
                // true is passed for every club here, whereas getClub sets it only when the icon
                // name has changed.
                ClubApp clubApp = new ClubApp(jsonClubApp.getString("clubassistent_site"),
                                              jsonClubApp.getString("name"), 
                                              jsonClubApp.getString("domain"), 
                                              jsonClubApp.getString("icon"), 
                                              jsonClubApp.getString("header_color"),
                                              jsonClubApp.getString("header_text_color"),
                                              jsonClubApp.getString("sub_header_color"),
                                              jsonClubApp.getString("sub_header_text_color"),
                                              jsonClubApp.getString("content_color"),
                                              jsonClubApp.getString("row_color"),
                                              jsonClubApp.getString("button_color"),
                                              jsonClubApp.getString("button_text_color"),
                                              jsonClubApp.getString("analytics"), 
                                              true );
                clubApps.add(clubApp);
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            // Runs on success and on failure, so the connection is released even when reading or
            // parsing threw; it is still null only when building or opening the URL failed.
            if (connection != null) connection.disconnect();
        }

        return clubApps;
    }

    public static final ClubApp getClub( String webservice_url, String clubassistent_site, String icon, byte[] icon_byte_array ) {
        // Refreshes one club's settings and decides whether its icon must be fetched again. The
        // caller passes the icon name and bytes it already holds; the result is null on any
        // failure, including a missing JSON key.
        ClubApp clubApp = null;

        HttpURLConnection connection = null;
        try {
            // Haal club op
            URL url = new URL(webservice_url + "getClub.php?clubassistent_site=" + clubassistent_site);
            connection = (HttpURLConnection) url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            CustomLog.d(url.toString());
            
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            JSONObject jsonClubApp = new JSONObject(output);
            
            // The last argument is true only when the server's icon name differs from the passed
            // icon: for example, stored "logo1.png" against server "logo2.png" gives true. A null
            // icon never equals the server value, so it also gives true.
            clubApp = new ClubApp( jsonClubApp.getString("clubassistent_site"), 
                                         jsonClubApp.getString("name"), 
                                         jsonClubApp.getString("domain"), 
                                         jsonClubApp.getString("icon"), 
                                         jsonClubApp.getString("header_color"),
                                         jsonClubApp.getString("header_text_color"),
                                         jsonClubApp.getString("sub_header_color"),
                                         jsonClubApp.getString("sub_header_text_color"),
                                         jsonClubApp.getString("content_color"),
                                         jsonClubApp.getString("row_color"),
                                         jsonClubApp.getString("button_color"),
                                         jsonClubApp.getString("button_text_color"),
                                         jsonClubApp.getString("analytics"),
                                         !jsonClubApp.getString("icon").equals(icon) );
            
            // Icoon ongewijzigd: hergebruik de bestaande afbeelding
            if( jsonClubApp.getString("icon").equals(icon) ) {
                // When the names match, the bytes already held by the caller are attached, so the
                // same image need not be downloaded again; when they differ, no bytes are set
                // here.
                clubApp.setIconByteArray(icon_byte_array);
            }            
        }
        catch( Exception e ) {
            e.printStackTrace();
            // Resetting to null discards a ClubApp that may already have been built if the
            // exception came later, for example from setIconByteArray, so callers get either a
            // complete result or null.
            clubApp = null;
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return clubApp;
    }

    /**
     * Login on device
     * 
     * @param email
     * @param password
     * @param webservice_url
     * @return
     */
    public static final String logIn(String email, String password, String webservice_url) {
        // Returns the raw response body unparsed. An empty string means the request failed before
        // any line was read, while a failure during reading returns the lines read so far.
        String output = "";

        HttpURLConnection connection = null;
        try {
            URL url = new URL(webservice_url + "logIn.php");
            // The email is encrypted, and the password is first hashed with Encryption.md5 and
            // then encrypted. Each value is then URL-encoded so that the encrypted text fits into
            // a form-encoded body.
            String urlParameters = 
                "emailadres=" + URLEncoder.encode(Encryption.encryptString(email), "UTF-8") 
                + "&wachtwoord=" + URLEncoder.encode(Encryption.encryptString(Encryption.md5(password)), "UTF-8");

            Log.d("Webservice", url.toString());

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // URLEncoder output is pure ASCII, so the byte count from getBytes equals the number
            // of characters. writeBytes, which writes one byte per character, therefore sends
            // exactly the announced length.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // setDoOutput must be true before getOutputStream is called; otherwise
            // HttpURLConnection gives no request body stream.
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            // Getting the input stream completes the request and waits for the reply. It throws
            // for error statuses, which lands in the catch and returns the empty or partial
            // output.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }
            
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return output;
    }

    /**
     * Register device on server
     * 
     * @param regid
     * @param lidId
     * @param webservice_url
     */
    public static void registerDevice( String regid, int lidId, String webservice_url ) {
        // Registers the push registration id for a member with a GET request. The server's reply
        // is only logged, and failures are caught here, so the caller gets no confirmation.
        HttpURLConnection connection = null;
        try {
            // Both ids are encrypted before they go into the query string; lidId is first turned
            // into its decimal text, for example 42 becomes "42".
            URL url = new URL( webservice_url
                               + "pushNotifications.php?" 
                               + "action=gcmRegisterDevice" 
                               + "&deviceId=" + Encryption.encryptString(regid) 
                               + "&lidId=" + Encryption.encryptString(String.valueOf(lidId)));

            CustomLog.d(url.toString());

            connection = (HttpURLConnection) url.openConnection();

            // The body is read only to pass it to CustomLog.i; opening the input stream is also
            // what sends the request.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";

            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            CustomLog.i(output);
        }
        catch( Exception e ) {
        	e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Unregister device on server
     * 
     * @param regid
     * @param lidId
     * @param webservice_url
     */
    public static void unregisterDevice( String regid, int lidId, String webservice_url ) {
        // Mirrors registerDevice with action=gcmUnregisterDevice; the encryption of both ids and
        // the logging of the reply are the same.
        HttpURLConnection connection = null;
        try {
            URL url = new URL( webservice_url
                               + "pushNotifications.php?" 
                               + "action=gcmUnregisterDevice" 
                               + "&deviceId=" + Encryption.encryptString(regid) 
                               + "&lidId=" + Encryption.encryptString(String.valueOf(lidId)));

            CustomLog.d(url.toString());

            connection = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";

            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            CustomLog.i(output);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Haal lijst met verschillende typen wedstrijden op
     */
    public static final ArrayList<WedstrijdType> getWedstrijdTypes( String webservice_url ) {
        // Returns null when the request or read fails, because the list is created only after the
        // whole body has arrived. Once it exists, a JSON error leaves it empty or partly filled,
        // so null means no reply and an empty list means an empty or unparseable reply.
        ArrayList<WedstrijdType> types = null;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(webservice_url + "getWedstrijdTypes.php");

            Log.d("Webservice", url.toString());

            connection = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            types = new ArrayList<WedstrijdType>();

            JSONArray jsonTypes = new JSONArray(output);

            for (int i = 0; i < jsonTypes.length(); i++) {
                JSONObject jsonType = jsonTypes.getJSONObject(i);

                // Each type needs an integer id and the strings omschrijving and afkorting; a
                // missing key stops the loop, and the types parsed so far are returned.
                WedstrijdType type = new WedstrijdType(jsonType.getInt("id"), jsonType.getString("omschrijving"),
                                                       jsonType.getString("afkorting"));

                types.add(type);
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return types;
    }

    /**
     * Haal nieuws op
     * 
     */
    public static final ArrayList<Nieuws> getBerichten( String webservice_url ) {
        // Unlike getWedstrijdTypes, this list exists before the request, so a failed request
        // returns an empty list rather than null.
        ArrayList<Nieuws> berichten = new ArrayList<Nieuws>();

        HttpURLConnection connection = null;
        try {
            URL url = new URL(webservice_url + "getBerichten.php");

            Log.d("Webservice", url.toString());

            connection = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            JSONArray jsonBerichten = new JSONArray(output);

            for (int i = 0; i < jsonBerichten.length(); i++) {
                JSONObject jsonBericht = jsonBerichten.getJSONObject(i);

                // Each message needs id, titel, bericht and type. A missing key stops the loop,
                // but the earlier messages are still returned.
                Nieuws bericht = new Nieuws(jsonBericht.getInt("id"), jsonBericht.getString("titel"),
                                            jsonBericht.getString("bericht"), jsonBericht.getString("type"));

                berichten.add(bericht);
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return berichten;
    }

    public static final Club getClubInfo( int club_id, String webservice_url ) {
        // The default Club built here is never returned: it is replaced on success and set to null
        // in the catch, so the result is either a fully filled Club or null.
        Club club = new Club();

        HttpURLConnection connection = null;
        try {
            // club_id is used both in the query and as the id of the returned Club; the id is not
            // read from the reply.
            URL url = new URL(webservice_url + "getClubInfo.php?club=" + club_id);

            Log.d("Webservice", url.toString());

            connection = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            JSONObject jsonClub = new JSONObject(output);

            club = new Club(club_id, jsonClub.getString("naam"), jsonClub.getString("kleuren"),
                            jsonClub.getString("accomodatie"), jsonClub.getString("accomodatie_adres"),
                            jsonClub.getString("accomodatie_telefoon"), jsonClub.getString("correspondentie_adres"),
                            jsonClub.getString("correspondentie_telefoon"));
        }
        catch( Exception e ) {
            e.printStackTrace();
            club = null;
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return club;
    }

    public static final ArrayList<PrestatieCategorie> getPrestatieCategorieen( String webservice_url ) {
        // Builds a two-level structure: each category object carries an onderdelen array, and
        // every element of it becomes a PrestatieOnderdeel in that category's own list. The outer
        // list exists before the request, so failures give an empty or partly filled result, never
        // null.
        ArrayList<PrestatieCategorie> prestatieCategorieen = new ArrayList<PrestatieCategorie>();

        HttpURLConnection connection = null;
        try {
            URL url = new URL(webservice_url + "getPrestatieCategorieen.php");

            Log.d("Webservice", url.toString());

            connection = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            JSONArray jsonCategories = new JSONArray(output);

            for (int i = 0; i < jsonCategories.length(); i++) {
                JSONObject jsonCategory = jsonCategories.getJSONObject(i);

                JSONArray jsonOnderdelen = jsonCategory.getJSONArray("onderdelen");

                ArrayList<PrestatieOnderdeel> onderdelen = new ArrayList<PrestatieOnderdeel>();
                for (int y = 0; y < jsonOnderdelen.length(); y++) {
                    JSONObject jsonOnderdeel = jsonOnderdelen.getJSONObject(y);
                    // groterisbeter, wedstrijd_type and plaats are read with getBoolean, so the
                    // reply must hold booleans there. A value that cannot be read as one throws
                    // and drops this category and all later ones.
                    PrestatieOnderdeel onderdeel = new PrestatieOnderdeel(jsonOnderdeel.getInt("id"), 
                                                                          jsonOnderdeel.getString("naam"),
                                                                          jsonOnderdeel.getString("eenheid"), 
                                                                          jsonOnderdeel.getString("eenheid_type"),
                                                                          jsonOnderdeel.getString("format"), 
                                                                          jsonOnderdeel.getString("regex"),
                                                                          jsonOnderdeel.getBoolean("groterisbeter"),
                                                                          jsonOnderdeel.getBoolean("wedstrijd_type"),
                                                                          jsonOnderdeel.getBoolean("plaats") );
                    onderdelen.add(onderdeel);
                }

                // A category is added only after all of its parts have parsed, so no category is
                // returned with a partial onderdelen list.
                PrestatieCategorie onderdeelCategorie = new PrestatieCategorie(jsonCategory.getInt("id"), jsonCategory.getString("naam"),
                                                                               onderdelen);
                prestatieCategorieen.add(onderdeelCategorie);
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return prestatieCategorieen;
    }

    public static PrestatieOnderdeel getPrestatieOnderdeel( int onderdeelId, String webservice_url ) {
        // Returns null on any failure. As in getClubInfo, the id of the result comes from the
        // argument, not from the reply.
        PrestatieOnderdeel prestatieOnderdeel = null;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(webservice_url + "getPrestatieOnderdeel.php?onderdeel=" + onderdeelId);

            Log.d("Webservice", url.toString());

            connection = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            JSONObject jsonOnderdeel = new JSONObject(output);

            prestatieOnderdeel = new PrestatieOnderdeel(onderdeelId, jsonOnderdeel.getString("naam"),
                                                            jsonOnderdeel.getString("eenheid"),
                                                            jsonOnderdeel.getString("eenheid_type"),
                                                            jsonOnderdeel.getString("format"),
                                                            jsonOnderdeel.getString("regex"),
                                                            jsonOnderdeel.getBoolean("groterisbeter"),
                                                            jsonOnderdeel.getBoolean("wedstrijd_type"),
                                                            jsonOnderdeel.getBoolean("plaats") );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return prestatieOnderdeel;
    }

    /**
     * Haal prestaties van een onderdeel op
     * 
     * @param userId
     * @param onderdeel_id
     */
    public static ArrayList<Prestatie> getPrestaties( int userId, int onderdeel_id, String webservice_url ) {
        // Follows the same null-versus-empty rule as getWedstrijdTypes: null if no body was read,
        // otherwise a list holding the performances parsed before any error.
        ArrayList<Prestatie> prestaties = null;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(webservice_url + "getPrestaties.php?user=" + userId + "&onderdeel=" + onderdeel_id);

            Log.d("Webservice", url.toString());

            connection = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            prestaties = new ArrayList<Prestatie>();

            JSONArray jsonPrestaties = new JSONArray(output);

            for (int i = 0; i < jsonPrestaties.length(); i++) {
                JSONObject jsonPrestatie = jsonPrestaties.getJSONObject(i);

                Log.d("Webservice.Prestatie", jsonPrestatie.toString());

                // A JSON null or missing wedstrijd is passed as 0; every other field is required,
                // and estafette must be a boolean.
                Prestatie prestatie = new Prestatie(jsonPrestatie.getInt("id"), (jsonPrestatie.isNull("wedstrijd") ? 0
                    : jsonPrestatie.getInt("wedstrijd")), jsonPrestatie.getInt("onderdeel"),
                    jsonPrestatie.getInt("lid"), jsonPrestatie.getString("lid_naam"), jsonPrestatie.getString("kwantiteit"),
                    jsonPrestatie.getBoolean("estafette"), jsonPrestatie.getString("datum"), jsonPrestatie.getString("tijd"),
                    jsonPrestatie.getString("type"), jsonPrestatie.getString("plaats") );

                prestaties.add(prestatie);
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return prestaties;
    }

    /**
     * Asks the server for chart content and returns it as unparsed text. It uses Apache HttpClient
     * with a POST that has no body, so all parameters travel in the query string. It returns ""
     * when the response has no entity and null on any exception, including a null contentcolor.
     */
    public static String getPrestatieStatistiekGrafiek( int onderdeelId, int userId, String contentcolor, String webservice_url ) {
        String result = null;

        HttpClient httpclient = new DefaultHttpClient();
        try {
            // The leading '#' of the colour is removed, for example "#1A2B3C" becomes "1A2B3C",
            // because a raw '#' would start the URL fragment and the value would not reach the
            // server.
            URL url = new URL(webservice_url + "getPrestatieGrafiek.php?app=1&onderdeel=" + onderdeelId + "&user=" + userId
                              + "&contentcolor=" + contentcolor.replace("#", ""));

            Log.d("Webservice", url.toString());

            HttpPost httppost = new HttpPost(url.toURI());
            httppost.setHeader("Accept", "application/json");

            // GET STREAM
            HttpResponse response = httpclient.execute(httppost);
            // result becomes "" before the entity check, so a reply without a body can be told
            // apart from a failure, which leaves null.
            result = "";
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                result = EntityUtils.toString(entity);
            }
        }
        catch( ClientProtocolException e ) {
            e.printStackTrace();
            result = null;
        }
        catch( IOException e ) {
            e.printStackTrace();
            result = null;
        }
        catch( Exception e ) {
            e.printStackTrace();
            result = null;
        }
        finally {
            // Shutting down the connection manager releases the client's connections on every
            // path; the client is created for this call only and cannot be used after this.
            httpclient.getConnectionManager().shutdown();
        }

        return result;

    }

    /**
     * Haal lijst met leeftijdscategorieen op
     */
    public static ArrayList<LeeftijdsCategorie> getLeeftijdsCategorieen( String webservice_url ) {
        // Follows the same null-versus-empty rule as getWedstrijdTypes: null when nothing was
        // read, otherwise the categories parsed before any error.
        ArrayList<LeeftijdsCategorie> leeftijdsCategorieen = null;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(webservice_url + "getLeeftijdsCategorieen.php");

            Log.d("Webservice", url.toString());

            connection = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            leeftijdsCategorieen = new ArrayList<LeeftijdsCategorie>();

            JSONArray jsonleeftijdsCategorieen = new JSONArray(output);

            for (int i = 0; i < jsonleeftijdsCategorieen.length(); i++) {
                JSONObject jsonleeftijdsCategorie = jsonleeftijdsCategorieen.getJSONObject(i);

                Log.d("Webservice.Prestatie", jsonleeftijdsCategorie.toString());

                // Any geslacht other than exactly "M" becomes VROUW, including a lowercase "m" or
                // an empty string. leeftijd and leeftijd_cat must be integers, nummer and naam
                // strings, and indoor and outdoor booleans.
                LeeftijdsCategorie leeftijdsCategorie = new LeeftijdsCategorie(jsonleeftijdsCategorie.getInt("id"), 
                                                                               (jsonleeftijdsCategorie.getString("geslacht").equals("M") ? LeeftijdsCategorie.Geslacht.MAN : LeeftijdsCategorie.Geslacht.VROUW),
                                                                               jsonleeftijdsCategorie.getInt("leeftijd"), 
                                                                               jsonleeftijdsCategorie.getString("nummer"), 
                                                                               jsonleeftijdsCategorie.getString("naam"),
                                                                               jsonleeftijdsCategorie.getInt("leeftijd_cat"),
                                                                               jsonleeftijdsCategorie.getBoolean("indoor"),
                                                                               jsonleeftijdsCategorie.getBoolean("outdoor"));
                
                leeftijdsCategorieen.add(leeftijdsCategorie);
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return leeftijdsCategorieen;
    }

    /**
     * Haal records van een leeftijdscategorie op
     * 
     * @param indoorOutdoor
     * @param leeftijdsCategorie
     */
    public static ArrayList<Prestatie> getRecords( String webservice_url, IndoorOutdoor indoorOutdoor, LeeftijdsCategorie leeftijdsCategorie ) {
        // Fetches the record performances for one age category, filtered by indoor or outdoor.
        // Each entry is parsed exactly as in getPrestaties, and the same null-versus-empty rule
        // applies.
        ArrayList<Prestatie> prestaties = null;

        HttpURLConnection connection = null;
        try {
            // The query uses indoorOutdoor.getName() for type, plus both the id and
            // getLeeftijdCat() of the category. A null argument throws inside the try, and the
            // method then returns null.
            URL url = new URL(webservice_url + "getRecords.php?type=" + indoorOutdoor.getName() + "&categorie=" + leeftijdsCategorie.getId() + 
            		                          "&leeftijd_cat=" + leeftijdsCategorie.getLeeftijdCat() );

            Log.d("Webservice", url.toString());

            connection = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String inputLine;
            String output = "";
            while ((inputLine = in.readLine()) != null) {
                output += inputLine;
            }

            prestaties = new ArrayList<Prestatie>();

            JSONArray jsonPrestaties = new JSONArray(output);

            for (int i = 0; i < jsonPrestaties.length(); i++) {
                JSONObject jsonPrestatie = jsonPrestaties.getJSONObject(i);

                Log.d("Webservice.Prestatie", jsonPrestatie.toString());

                Prestatie prestatie = new Prestatie(jsonPrestatie.getInt("id"), (jsonPrestatie.isNull("wedstrijd") ? 0
                    : jsonPrestatie.getInt("wedstrijd")), jsonPrestatie.getInt("onderdeel"),
                    jsonPrestatie.getInt("lid"), jsonPrestatie.getString("lid_naam"), jsonPrestatie.getString("kwantiteit"),
                    jsonPrestatie.getBoolean("estafette"), jsonPrestatie.getString("datum"), jsonPrestatie.getString("tijd"),
                    jsonPrestatie.getString("type"), jsonPrestatie.getString("plaats") );

                prestaties.add(prestatie);
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) connection.disconnect();
        }

        return prestaties;
    }

    /**
     * Post updates, inserts and deletes to the server
     * 
     * @param queries
     * @param webservice_url
     */
    public static ArrayList<Integer> commit( ArrayList<String> queries, String webservice_url ) {
        // Sends a batch of query strings to the server in one POST and returns the ids it reports,
        // in the order of the reply's ids array; null means the request or the parsing failed.
        ArrayList<Integer> realIds = null;

        HttpClient httpclient = new DefaultHttpClient();
        try {
            URL url = new URL(webservice_url + "postQueries.php");

            HttpPost httppost = new HttpPost(url.toURI());
            httppost.setHeader("Accept", "application/json");

            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The list's toString form, for example "[q1, q2]" for two entries, is encrypted as a
            // whole and sent as the single form field json; UrlEncodedFormEntity URL-encodes it.
            nvps.add(new BasicNameValuePair("json", Encryption.encryptString(queries.toString())));

            httppost.setEntity(new UrlEncodedFormEntity(nvps));

            Log.d("Webservice.Posting", queries.toString());

            HttpResponse response = httpclient.execute(httppost);
            String output = "";
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                output = EntityUtils.toString(entity);
            }

            // The status code is only logged, so a non-2xx reply is still parsed; if its body is
            // not a JSON array, the parse throws and null is returned.
            Log.d("postQueries.output", "Status: " + response.getStatusLine().getStatusCode());
            Log.d("postQueries.output", "Content: " + output);

            JSONArray jsonResponse = new JSONArray(output);
            // Only the first object of the reply array is read, and it must contain an ids array.
            JSONObject jsonResult = jsonResponse.getJSONObject(0);

            // Zet de JSON-array met ids om naar een kommagescheiden lijst
            String parts = jsonResult.getJSONArray("ids").toString();
            // The brackets are replaced by spaces rather than removed, and trim drops those spaces
            // later. For example, [12,null,7] becomes " 12,null,7 " and splits into " 12", "null"
            // and "7 ".
            parts = parts.replace('[', ' ');
            parts = parts.replace(']', ' ');

            final String[] strParts = parts.split(",");

            realIds = new ArrayList<Integer>();

            for (String part : strParts) {
                // A null id maps to 0, so the example above yields [12, 0, 7]. An empty array,
                // "[]", leaves one blank part that is skipped, giving an empty list. A quoted id
                // such as "12" keeps its quotes, so parseInt throws and the whole method returns
                // null.
                if (part.trim().equals("null")) {
                    realIds.add(0);
                }
                else if (!part.trim().isEmpty()) {
                    realIds.add(Integer.parseInt(part.trim()));
                }
            }

        }
        catch( ClientProtocolException e ) {
            e.printStackTrace();
            realIds = null;
        }
        catch( IOException e ) {
            e.printStackTrace();
            realIds = null;
        }
        catch( Exception e ) {
            e.printStackTrace();
            realIds = null;
        }
        finally {
            // Runs on every path, so this call's client releases its connections even after a
            // parse error.
            httpclient.getConnectionManager().shutdown();
        }

        return realIds;

    }
}
