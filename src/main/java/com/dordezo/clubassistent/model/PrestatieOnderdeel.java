/*
 * Describes one performance event with its unit, format and validation pattern, and keeps the
 * performances for it in a list ordered newest first. addPrestatie inserts by moment,
 * updatePrestatie removes and reinserts, and the lookups scan that list by id, by field values or
 * by competition type. The class also serves as a child row in an expandable list.
 */
package com.dordezo.clubassistent.model;

import android.util.Log;

import com.dordezo.clubassistent.layout.ExpandListChild;

import java.io.Serializable;
import java.util.ArrayList;

public class PrestatieOnderdeel implements ExpandListChild, Serializable
{
	private static final long	serialVersionUID	= -2050570265765365676L;
	private int					id;
	private String				naam;
	private String				eenheid;
	private String				eenheid_type;
	private String				format;
	private String				regex;
	private boolean				biggerIsBetter		= false;
	private boolean				wedstrijd_type		= true;
	private boolean				plaats				= true;
	private ArrayList<Prestatie>	prestaties;
	
	public PrestatieOnderdeel(int id, String naam, String eenheid, String eenheid_type, String format, String regex, boolean biggerIsBetter, boolean wedstrijd_type, boolean plaats)
	{
		this.id = id;
		this.naam = naam;
		this.eenheid = eenheid;
		this.eenheid_type = eenheid_type;
		this.format = format;
		this.regex = regex;
		this.biggerIsBetter = biggerIsBetter;
		this.wedstrijd_type = wedstrijd_type;
		this.plaats = plaats;
		Log.d("PrestatieOnderdeel.constructor", "PrestatieOnderdeel " + naam + " , type = " + eenheid);
	}
	
	@Override
	public boolean equals(Object other)
	{
		// Equality is by id alone, so two instances with the same id but different names are
		// equal.
		return other instanceof PrestatieOnderdeel && ((PrestatieOnderdeel) other).getId() == this.id;
	}
	
	@Override
	public String getName()
	{ // zou eigenlijk samen moeten
		return getNaam();
	} // vallen met getNaam
	
	@Override
	public String toString()
	{
		return getNaam();
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public String getNaam()
	{
		return naam;
	}
	
	@Override
	public int getStyle()
	{
		return 0;
	} // Deze functies maken het mogelijk om ExpandListChild te
	
	@Override
	public boolean showArrow()
	{
		return true;
	} // implementeren. Zie Layout
	
	public void setNaam(String naam)
	{
		this.naam = naam;
	}
	
	public String getEenheid()
	{
		return eenheid;
	}
	
	public void setEenheid(String eenheid)
	{
		this.eenheid = eenheid;
	}
	
	public String getEenheidType()
	{
		return eenheid_type;
	}
	
	public void setEenheidType(String eenheid_type)
	{
		this.eenheid_type = eenheid_type;
	}
	
	public String getFormat()
	{
		return format;
	}
	
	public void setFormat(String format)
	{
		this.format = format;
	}
	
	public String getRegex()
	{
		return regex;
	}
	
	public void setRegex(String regex)
	{
		this.regex = regex;
	}
	
	public boolean biggerIsBetter()
	{
		return biggerIsBetter;
	}
	
	public void setBiggerIsBetter(boolean biggerIsBetter)
	{
		this.biggerIsBetter = biggerIsBetter;
	}
	
	public boolean getWedstrijdType()
	{
		return wedstrijd_type;
	}
	
	public void setWedstrijdType(boolean wedstrijd_type)
	{
		this.wedstrijd_type = wedstrijd_type;
	}
	
	public boolean getPlaats()
	{
		return plaats;
	}
	
	public void setPlaats(boolean plaats)
	{
		this.plaats = plaats;
	}
	
	public ArrayList<Prestatie> getPrestaties()
	{
		return prestaties;
	}
	
	public void setPrestaties(ArrayList<Prestatie> prestaties)
	{
		this.prestaties = prestaties;
	}
	
	public void addPrestatie(Prestatie p)
	{
		if (prestaties == null)
		{
			prestaties = new ArrayList<Prestatie>();
		}
		// Nieuwste prestatie vooraan houden
		int i = 0;
		// Skips entries newer than p; e.g. with moments 10 Mar and 5 Mar in the list, a 7 Mar
		// result stops at index 1, giving 10, 7, 5. A result with the same moment as an entry goes
		// before it.
		while (i < prestaties.size() && p.compareToDate(prestaties.get(i)) < 0)
		{
			i++;
		}
		prestaties.add(i, p);
	}
	
	public void updatePrestatie(Prestatie p)
	{
		// remove relies on Prestatie.equals, so only an object with a nonzero id and matching
		// temp_id is taken out; reinserting then moves it to the place that fits its current
		// moment. The list must already exist.
		prestaties.remove(p);
		addPrestatie(p);
	}
	
	public void removePrestatie(Prestatie p)
	{
		prestaties.remove(p);
	}
	
	public Prestatie getPrestatie(int id)
	{
		if (prestaties != null)
		{
			for (Prestatie p : prestaties)
			{
				// getId falls back to temp_id, so unsaved results can be found by their temporary
				// id.
				if (p.getId() == id)
				{
					return p;
				}
			}
		}
		return null;
	}
	
	public Prestatie getPrestatie(String datum, String plaats, String kwantiteit, String wedstrijdType)
	{
		if (prestaties != null)
		{
			for (Prestatie p : prestaties)
			{
				// Returns the first entry whose four fields all match; a null field on a checked
				// entry throws.
				if (p.getKwantiteit().equals(kwantiteit) &&
						p.getDatum().equals(datum) && p.getPlaats().equals(plaats) && p.getType().equals(wedstrijdType))
				{
					return p;
				}
			}
		}
		return null;
	}
	
	public ArrayList<Prestatie> getPrestatiesOfType(WedstrijdType w)
	{
		ArrayList<Prestatie> ps = new ArrayList<Prestatie>();
		// Throws when no list has been set; results keep the list's newest-first order and are
		// matched on the type name.
		for (Prestatie p : prestaties)
		{
			if (p.getType().equals(w.getNaam()))
			{
				ps.add(p);
			}
		}
		return ps;
	}
}
