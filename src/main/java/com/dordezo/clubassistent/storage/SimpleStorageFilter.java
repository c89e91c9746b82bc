package com.dordezo.clubassistent.storage;

/**
 * This class should be used to filter values in local storage.
 * It uses SQLite to compare data.
 * 
 * @see StorageFilter
 */
public class SimpleStorageFilter extends StorageFilter
{
	private static final long serialVersionUID = 457251949501506206L;
	
	public SimpleStorageFilter() {}
	
	/**
	 * Every condition is "field = ?" with the value bound as a parameter. Several conditions are
	 * joined with AND by StorageFilter.
	 */
	public SimpleStorageFilter(String field, String value)
	{
		super(field,field+" = ?",value);
	}
	public SimpleStorageFilter(String field, int value)
	{
		super(field,field+" = ?",value);
	}
	public SimpleStorageFilter(String field, boolean value)
	{
		super(field,field+" = ?",value);
	}
	
	public void add(String field, String value)
	{
		super.add(field,field+" = ?",value);
	}
	public void add(String field, int value)
	{
		super.add(field,field+" = ?",value);
	}
	public void add(String field, boolean value)
	{
		super.add(field,field+" = ?",value);
	}
}
