package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.OpstellingsPositieSQLiteHelper;

/**
 * A position on the field of an OpstellingsType, in field units (x, y). Positions come inline
 * with their type from OpstellingsTypeWebHelper, so there is no web helper of their own.
 */
public class OpstellingsPositie extends StoredModel
{
	private static final long	serialVersionUID	= 2874106315562870424L;
	private int					id;
	private int					x;
	private int					y;
	private OpstellingsType		type;
	
	public OpstellingsPositie()
	{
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
	
	public int getX()
	{
		return x;
	}
	
	public void setX(int x)
	{
		this.x = x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public void setY(int y)
	{
		this.y = y;
	}
	
	public void setType(OpstellingsType type)
	{
		this.type = type;
	}
	
	/**
	 * Returns 0 when no type is set.
	 */
	public int getTypeId()
	{
		return type == null ? 0 : type.getId();
	}
	
	@Override
	public SQLiteHelper< ? extends StoredModel> getSQLiteHelper(Context c)
	{
		return new OpstellingsPositieSQLiteHelper(c);
	}
	
	@Override
	public WebHelper< ? extends StoredModel> getWebHelper(Context c)
	{
		return null;
	}
}
