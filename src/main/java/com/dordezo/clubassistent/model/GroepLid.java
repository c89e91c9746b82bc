/*
 * Represents one member of a group, stored through StoredModel, which supplies fetch, save, create
 * and getAll and uses the SQLite and web helpers returned here. getLedenPerGroep loads the members
 * whose stored "groep" value matches a group's id and sorts them by the order field. Each photo
 * loader first calls fetch on the record and then downloads its image only when no bitmap is held
 * yet. It decodes the image with BitmapFactory and saves the record afterwards. Equality goes by
 * id, and a WedstrijdAanAfwezige also counts as equal when its getLidId matches that id.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.GroepLidSQLiteHelper;
import com.dordezo.clubassistent.storage.web.GroepLidWebHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GroepLid 
extends StoredModel
implements Comparable<GroepLid> {
	
	private static final long serialVersionUID = 5649838563639305609L;

	/**
	 * Kept separate from id; the code here only stores and returns it and never compares it.
	 */
	private int lid;
	private int id;
	private int groep;
	private int order;
	private String naam;
	private boolean speler;
	private String rol;
	private String pasfoto;
	/**
	 * Transient, so the decoded image is left out of Java serialization and is null again after
	 * deserialization until a load method runs.
	 */
	private transient Bitmap pasfoto_bitmap;
	private String pasfoto_gezicht;
	/**
	 * Transient for the same reason as the full photo bitmap.
	 */
	private transient Bitmap pasfoto_gezicht_bitmap;
	private String telefoon;
	private String email;
	
	public GroepLid() {
	}
	
	public GroepLid(final int id) {
		this.id = id;
	}
	
	public GroepLid(final int id, final String naam, final String rol, final String pasfoto, final String telefoon, final String email) {
		this.id = id;
		this.naam = naam;
		this.rol = rol;
		this.pasfoto = pasfoto;
		this.telefoon = telefoon;
		this.email = email;
	}
	
	public GroepLid(final int id, final String naam, final String rol) {
		this.id = id;
		this.naam = naam;
		this.rol = rol;
	}
	
	public GroepLid(final String naam, final String pasfoto) {
		this.naam = naam;
		this.pasfoto = pasfoto;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return this.id;
	}
	
	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public int getGroep() {
		return groep;
	}

	public void setGroep(int groep) {
		this.groep = groep;
	}

	public void setNaam(final String naam) {
		this.naam = naam;
	}
	
	public String getNaam() {
		return naam;
	}
	
	public String getVoornaam() {
		// Returns the text before the first space, so "Jan de Vries" gives "Jan". A name without a
		// space comes back whole, and a null name gives "".
		return (getNaam() == null) ? "" : getNaam().split(" ", 2)[0];
	}
	
	public void setRol(final String rol) {
		this.rol = rol;
	}
	public String getRol() {
		return rol;
	}
	
	public void setPasfoto(final String url) {
		pasfoto = url;
	}
	public String getPasfoto() {
		return pasfoto;
	}
	public void loadPasfotoBitmap(Context c) {
        // The fetched flag is cleared before fetch is called, and the URL check below uses
        // whatever state fetch leaves on this object.
        setFetched(false);
        fetch(c, false);
		// Skips the download when a bitmap is already held, when there is no URL, or when the URL
		// is the literal text "false". Repeated calls therefore download at most once per object
		// after the first success.
		if(pasfoto_bitmap == null && pasfoto != null && !pasfoto.equals("false")) {
			try {
				CustomLog.i("Loading pasfoto for GroepLid #" + id + ": " + pasfoto);
				URL bitmapUrl = new URL(pasfoto);
				HttpGet httpRequest = null;

				httpRequest = new HttpGet(bitmapUrl.toURI());

				HttpClient httpclient = new DefaultHttpClient();

				HttpResponse response = httpclient
						.execute(httpRequest);

				HttpEntity entity = response.getEntity();
				// BufferedHttpEntity reads the whole response body into memory, so the stream
				// decoded below does not depend on the open connection.
				BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
				InputStream input = b_entity.getContent();

				// decodeStream returns null for data it cannot decode. The bitmap then stays null,
				// and the next call tries the download again.
				pasfoto_bitmap = BitmapFactory.decodeStream(input);
				input.close();
				httpclient.getConnectionManager().shutdown();
                // Reached only after the download and decode finished without an exception.
                save(c, false);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Bitmap getPasfotoBitmap() {
		return pasfoto_bitmap;
	}
	public void setPasfotoBitmap(Bitmap b) {
		pasfoto_bitmap = b;
	}
	public Bitmap getPasfotoGezichtBitmap() {
		return pasfoto_gezicht_bitmap;
	}
	public void setPasfotoGezichtBitmap(Bitmap b) {
		pasfoto_gezicht_bitmap = b;
	}
	public void setPasfotoGezicht(final String url) {
		pasfoto_gezicht = url;
	}
	public String getPasfotoGezicht() {
		return pasfoto_gezicht;
	}
	public void loadPasfotoGezichtBitmap(Context c) {
        setFetched(false);
        fetch(c, false);
		// Same guard as the full photo: the download is skipped if a bitmap is held, if the URL is
		// null, or if the URL is "false".
		if(pasfoto_gezicht_bitmap == null && pasfoto_gezicht != null && !pasfoto_gezicht.equals("false")) {
			try {
				// identityHashCode tells apart separate in-memory objects that carry the same
				// member id in the log.
				CustomLog.i("Loading pasfoto gezicht for GroepLid #" + id + " hash # " + System.identityHashCode(this) + ": " + pasfoto_gezicht);
				URL bitmapUrl = new URL(pasfoto_gezicht);
				HttpGet httpRequest = null;

				httpRequest = new HttpGet(bitmapUrl.toURI());

				HttpClient httpclient = new DefaultHttpClient();

				HttpResponse response = httpclient
						.execute(httpRequest);

				HttpEntity entity = response.getEntity();
				BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
				InputStream input = b_entity.getContent();

				// As with the full photo, undecodable data leaves this null, so a later call
				// retries.
				pasfoto_gezicht_bitmap = BitmapFactory.decodeStream(input);
				input.close();
				httpclient.getConnectionManager().shutdown();
                save(c, false);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public String getTelefoon() {
		return telefoon;
	}

	public void setTelefoon(String telefoon) {
		this.telefoon = telefoon;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isSpeler() {
		return speler;
	}

	public void setSpeler(boolean speler) {
		this.speler = speler;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	/**
	 * The group's id is matched against the stored "groep" column. The resulting list is sorted in
	 * place with compareTo, so lower order values come first.
	 */
	public static ArrayList<GroepLid> getLedenPerGroep(final Context c, final boolean forceDownload, final Groep groep) {
		SimpleStorageFilter filter = new SimpleStorageFilter("groep", groep.getId());
		ArrayList<GroepLid> leden = getAll(c, GroepLid.class, forceDownload, filter);
        Collections.sort(leden);

        return leden;
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new GroepLidSQLiteHelper(c);
	}
	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new GroepLidWebHelper(c);
	}
	
	@Override
	public int compareTo(GroepLid l) {
		// A null argument returns 1, so this member sorts after null.
		if(l == null) {
			return 1;
		} else {
			// A negative result when this member's order is lower, e.g. 2 against 5 gives -3.
			// Equal order values give 0 and keep their existing relative order in
			// Collections.sort.
			return getOrder() - l.getOrder();
		}
	}
	
	@Override 
	public boolean equals(Object o)
	{ 
		// Checked first, so list lookups such as contains or indexOf can match a
		// WedstrijdAanAfwezige against a member through its lid id.
		if(o instanceof WedstrijdAanAfwezige) {
			return getId() == ((WedstrijdAanAfwezige)o).getLidId();
		} else if(o instanceof GroepLid) {
			return getId() == ((GroepLid)o).getId();
		} else {
			return false;
		}
	}

    @Override
    public String toString() {
        // Returns the name, so lists that display an object's toString show the member's name. A
        // null name gives null.
        return getNaam();
    }
    
}
