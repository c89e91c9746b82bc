/*
 * Holds one place in a lineup: the lineup it belongs to, an optional position, an optional player
 * and a visibility flag. Ids of the linked objects come from null-checking getters that fall back
 * to 0, and isEmpty and isWissel are built on those. Places are loaded through StoredModel.getAll,
 * filtered on the lineup id, with a SQLite helper only, and the class turns caching off.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.OpstellingsPlaatsSQLiteHelper;

import java.util.ArrayList;

public class OpstellingsPlaats extends StoredModel
{
	private static final long	serialVersionUID	= 1092570052790383981L;
	private int					id;
	private int					siteId;
	private Opstelling			opstelling;
	private OpstellingsPositie	positie;
	private GroepLid			speler;
	private boolean				visible				= true;
	
	public OpstellingsPlaats()
	{
	}
	
	public OpstellingsPlaats(int id)
	{
		this.id = id;
	}
	
	public int getUniqueIdentifier()
	{
		// Based on object identity rather than id, so two instances with the same id, such as an
		// object and its clone, give different values.
		return System.identityHashCode(this);
	}
	
	@Override
	public int getId()
	{
		return id;
	}
	
	@Override
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getSiteId()
	{
		return siteId;
	}
	
	public void setSiteId(int siteId)
	{
		this.siteId = siteId;
	}
	
	public int getOpstellingSiteId()
	{
		// Returns 0 when no lineup is linked; getOpstellingId, getPositieId and getSpelerId follow
		// the same rule.
		return opstelling == null ? 0 : opstelling.getSiteId();
	}
	
	public int getOpstellingId()
	{
		return opstelling == null ? 0 : opstelling.getId();
	}
	
	public Opstelling getOpstelling()
	{
		return opstelling;
	}
	
	public void setOpstelling(Opstelling opstelling)
	{
		this.opstelling = opstelling;
	}
	
	public int getPositieId()
	{
		return positie == null ? 0 : positie.getId();
	}
	
	public OpstellingsPositie getPositie()
	{
		return positie;
	}
	
	public void setPositie(OpstellingsPositie positie)
	{
		this.positie = positie;
	}
	
	public int getSpelerId()
	{
		return speler == null ? 0 : speler.getId();
	}
	
	public GroepLid getSpeler()
	{
		return speler;
	}
	
	public void setSpeler(GroepLid speler)
	{
		this.speler = speler;
	}
	
	public boolean isEmpty()
	{
		// True both when no player is set and when the player's id is 0 or negative.
		return getSpelerId() <= 0;
	}
	
	public boolean isWissel()
	{
		return getPositieId() <= 0;
	}
	
	public void clearSpeler()
	{
		speler = null;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	public static ArrayList<OpstellingsPlaats> getByOpstelling(Context c, boolean forceDownload, Opstelling opstelling)
	{
		// Dereferences opstelling, so a null argument throws; the filter matches the opstelling_id
		// column against the lineup's getId().
		SimpleStorageFilter filter = new SimpleStorageFilter("opstelling_id", opstelling.getId());
		return getAll(c, OpstellingsPlaats.class, forceDownload, filter);
	}
	
	@Override
	public SQLiteHelper< ? extends StoredModel> getSQLiteHelper(Context c)
	{
		return new OpstellingsPlaatsSQLiteHelper(c);
	}
	
	@Override
	public WebHelper< ? extends StoredModel> getWebHelper(Context c)
	{
		return null;
	}
	
	@Override
	public OpstellingsPlaats clone()
	{
		// Shallow copy: the clone shares the same Opstelling, OpstellingsPositie and GroepLid
		// objects, so changing one of those through the clone also changes them for the source.
		OpstellingsPlaats clone = new OpstellingsPlaats();
		clone.setId(id);
		clone.setSiteId(siteId);
		clone.setOpstelling(opstelling);
		clone.setPositie(positie);
		clone.setSpeler(speler);
		clone.setVisible(visible);
		return clone;
	}
	
	@Override
	protected boolean isCachable()
	{
		return false;
	}
}
