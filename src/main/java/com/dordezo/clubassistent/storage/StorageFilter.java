package com.dordezo.clubassistent.storage;

import android.net.Uri;

import java.util.ArrayList;

/**
 * This class represents a filter that is used whenever multiple records need to be retrieved
 * or a single record that was not stored in the app yet.
 * 
 * @see SimpleStorageFilter
 */
public class StorageFilter extends ArrayList<StorageFilter.StorageFilterItem>
{
	private static final long serialVersionUID = 457251949501506206L;
	
	/**
	 * Use this whenever you have multiple filter conditions.
	 * @see #add(String, String, String)
	 */
	public StorageFilter()
	{
		//ArrayList already is initialized.
	}
	
	/**
	 * For a filter pass the name, filter string and value. Keep in mind you might have to enter
	 * extra '?'s into the filter string depending on whether you're using raw values (discouraged)
	 * or the filter is more complicated.
	 *   (WRONG) StorageFilter f = new StorageFilter("note","note = 1"); -- Always use ? and proper values
	 *   (CORRECT) StorageFilter f = new StorageFilter("note","note = ?","1");
	 * @param name
	 * @param filter
	 * @param value
	 */
	public StorageFilter(String name, String filter, String value)
	{
		this.add(new StorageFilterItem(name, filter, value));
	}
	public StorageFilter(String name, String filter, int value)
	{
		this.add(new StorageFilterItem(name, filter, String.valueOf(value)));
	}
	public StorageFilter(String name, String filter, boolean value)
	{
		// Booleans become "1"/"0", matching how SQLite stores them as integers.
		this.add(new StorageFilterItem(name, filter, (value ? "1" : "0")));
	}
	
	public void add(String name, String filter, String value)
	{
		this.add(new StorageFilterItem(name, filter, value));
	}
	public void add(String name, String filter, int value)
	{
		this.add(name, filter, String.valueOf(value));
	}
	public void add(String name, String filter, boolean value)
	{
		this.add(name, filter, (value ? "1" : "0"));
	}
	
	/**
	 * Gets the url parameter string. This could be used to save a filter locally for an SQLite
	 * query and remotely for a JSON call.
	 * @return
	 */
	public String getUrlParams()
	{
		String urlParams = "";
		for (StorageFilterItem item : this)
		{
			// Values are URL-encoded. For example, items team/4 and naam/"gele kaart" give
			// "team=4&naam=gele%20kaart".
			urlParams += "&"+item.name+"="+Uri.encode(item.value);
		}
		return (urlParams.equals("") ? "" : urlParams.substring(1));
	}
	
	/**
	 * Gets the SQLite where clause.
	 * @return
	 */
	public String getSQLWhere()
	{
		String sqlWhere = "";
		for (StorageFilterItem item : this)
		{
			// For example, two items give " AND a = ? AND b = ?", and substring(5) strips the
			// leading " AND ".
			sqlWhere += " AND "+item.filter;
		}
		return (sqlWhere.equals("") ? "" : sqlWhere.substring(5));
	}
	
	/**
	 * Gets the SQL parameters.
	 * @return
	 */
	public String[] getSQLValues()
	{
		// Values come out in insertion order to match the ? order in getSQLWhere. Each filter
		// string must therefore hold exactly one ?.
		ArrayList<String> values = new ArrayList<String>();
		for (StorageFilterItem item : this)
		{
			values.add(item.value);
		}
		return values.toArray(new String[values.size()]);
	}
	
	protected class StorageFilterItem
	{
		public String name;
		public String filter;
		public String value;
		public StorageFilterItem(String name, String filter, String value)
		{
			this.name = name;
			this.filter = filter;
			this.value = value;
		}
	}
	
	public boolean containsKey(String name)
	{
		boolean result = false;
		for (StorageFilterItem item : this)
		{
			// Duplicate names are allowed. The first match wins, here and in get.
			if (item.name == null ? name == null : item.name.equals(name))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	public String get(String name)
	{
		String result = null;
		for (StorageFilterItem item : this)
		{
			if (item.name == null ? name == null : item.name.equals(name))
			{
				result = item.value;
				break;
			}
		}
		return result;
	}
}
