/*
 * Records one performance of a member in an event: the value reached as a string, date, time,
 * competition type and place, plus a Calendar parsed from date and time. Objects not yet stored
 * (id 0) get a temporary id from a shared counter, and getId, equals and toJSON rely on that pair
 * of ids. The class also acts as a Comparator ordering by parsed kwantiteit with newer results
 * first on ties, and toJSON builds the payload for a Webservice action.
 */
package com.dordezo.clubassistent.model;

import android.util.Log;

import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.Webservice;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class Prestatie implements Serializable, Comparator<Prestatie>
{
	private static final long		serialVersionUID	= 6210955999486341932L;
	/**
	 * Shared counter for temporary ids; each Prestatie constructed with id 0 takes the current
	 * value and advances it by one.
	 */
	private static int					static_id			= 1862270976;
	private int							id;
	private int							temp_id;
	private String						lidNaam;
	private int							wedstrijd;
	private int							onderdeel;
	private int							lid;
	private String						kwantiteit;
	private boolean					estafette;
	private String						datum;
	private String						tijd;
	private String						type;
	private String						plaats;
	private Calendar					moment;
	private PrestatieOnderdeel	prestatieOnderdeel;
	
	public Prestatie()
	{
	}
	
	public Prestatie(int id, int wedstrijd, int onderdeel, int lid, String lidNaam, String kwantiteit, boolean estafette, String datum, String tijd, String type, String plaats)
	{
		setId(id); // Dit list hetzelfde als this.id = id; maar dan wordt ook gelijk this.temp_id = id gedaan
		// setId has just set temp_id to 0, so only new objects replace it with the next counter
		// value.
		if (id == 0)
		{
			this.temp_id = static_id++;
		}
		this.lidNaam = lidNaam;
		this.wedstrijd = wedstrijd;
		this.onderdeel = onderdeel;
		this.lid = lid;
		this.kwantiteit = kwantiteit;
		this.estafette = estafette;
		this.datum = datum;
		this.tijd = tijd;
		this.type = type;
		this.plaats = plaats;
		// moment is computed once here; later calls to setDatum or setTijd do not update it, and
		// compareToDate needs it to be non-null.
		this.moment = Functions.strToCalendar(datum, tijd, "yyyy-MM-dd HH:mm:ss");
		Log.d("Prestatie", "wedstrijd " + wedstrijd + ", onderdeel" + onderdeel + ", lid " + lid + ", kwantiteit " + kwantiteit + ", datum " + datum + "(= " + Functions.dateToString(moment, "dd-MM-yyyy") + "), tijd" + tijd + ", type " + type + ", plaats " + plaats);
	}
	
	@Override
	public boolean equals(Object other)
	{
		// Needs a nonzero id on this object and equal temp_ids; since setId copies id into
		// temp_id, two stored objects are equal when their ids match, while an object with id 0
		// equals nothing.
		return other instanceof Prestatie && this.id != 0 && ((Prestatie) other).getTemp_id() == this.temp_id;
	}
	
	public int compareToDate(Prestatie p)
	{
		return moment.compareTo(p.getMoment());
	}
	
	public int compareToKwantiteit(Prestatie p)
	{
		// Throws on a null kwantiteit, or when the result does not parse as a number. Colons are
		// removed, so a time such as 1:02.5 compares as 102.5.
		String k1 = kwantiteit.replace(":", "");
		String k2 = p.kwantiteit.replace(":", "");
		return Double.compare(Double.parseDouble(k1), Double.parseDouble(k2));
	}
	
	public int getId()
	{
		// Falls back to the temporary id, so a new object still has a usable id for lookups.
		return id == 0 ? temp_id : id;
	}
	
	public void setId(int id)
	{
		this.id = id;
		this.temp_id = id;
	}
	
	public int getTemp_id()
	{
		return temp_id;
	}
	
	public void setTemp_id(int temp_id)
	{
		this.temp_id = temp_id;
	}
	
	public String getLidNaam()
	{
		return lidNaam;
	}
	
	public void setLidNaam(String lidNaam)
	{
		this.lidNaam = lidNaam;
	}
	
	public int getWedstrijd()
	{
		return wedstrijd;
	}
	
	public void setWedstrijd(int wedstrijd)
	{
		this.wedstrijd = wedstrijd;
	}
	
	public int getOnderdeel()
	{
		return onderdeel;
	}
	
	public void setOnderdeel(int onderdeel)
	{
		this.onderdeel = onderdeel;
	}
	
	public int getLid()
	{
		return lid;
	}
	
	public void setLid(int lid)
	{
		this.lid = lid;
	}
	
	public String getKwantiteit()
	{
		return kwantiteit;
	}
	
	public void setKwantiteit(String kwantiteit)
	{
		this.kwantiteit = kwantiteit;
	}
	
	public boolean getEstafette()
	{
		return estafette;
	}
	
	public void setEstafette(boolean estafette)
	{
		this.estafette = estafette;
	}
	
	public String getDatum()
	{
		return datum;
	}
	
	public void setDatum(String datum)
	{
		this.datum = datum;
	}
	
	public String getPlaats()
	{
		return plaats;
	}
	
	public void setPlaats(String plaats)
	{
		this.plaats = plaats;
	}
	
	public String getTijd()
	{
		return tijd;
	}
	
	public void setTijd(String tijd)
	{
		this.tijd = tijd;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public Calendar getMoment()
	{
		return moment;
	}
	
	public void setMoment(Calendar moment)
	{
		this.moment = moment;
	}
	
	public PrestatieOnderdeel getPrestatieOnderdeel()
	{
		return prestatieOnderdeel;
	}
	
	public void setPrestatieOnderdeel(PrestatieOnderdeel prestatieOnderdeel)
	{
		this.prestatieOnderdeel = prestatieOnderdeel;
	}
	
	public JSONObject toJSON(Webservice.DBActions a)
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put("action", a.toString());
			data.put("type", "Prestatie");
			data.put("temp_id", temp_id);
			data.put("id", id);
			if (a == Webservice.DBActions.UPDATE)
			{
				// A wedstrijd of 0 is sent as null, which org.json's put treats as removing the
				// key, so the field is then left out.
				data.put("wedstrijd", (this.wedstrijd == 0 ? null : Integer.valueOf(this.wedstrijd)));
				data.put("onderdeel", onderdeel);
				data.put("lid", lid);
				data.put("kwantiteit", kwantiteit);
				data.put("estafette", estafette ? "Y" : "N");
				data.put("datum", datum);
				data.put("tijd", tijd);
				// The type name is turned into an id by UserData before sending.
				data.put("wedstrijd_type", UserData.getWedstrijdTypeId(type));
				data.put("plaats", plaats);
			}
		}
		catch (JSONException e)
		{
			// On a JSONException the partly filled object is still returned.
			e.printStackTrace();
		}
		return data;
	}
	
	@Override
	public int compare(Prestatie p1, Prestatie p2) // Op kwantiteit, bij gelijke kwantiteit de nieuwste eerst
	{
		// Example: values 12.5 and 13.0 sort 12.5 first; for two results of 12.5, p2 is compared
		// with p1 on moment, so the later one comes first.
		return p1.compareToKwantiteit(p2) == 0 ? p2.compareToDate(p1) : p1.compareToKwantiteit(p2);
	}
}
