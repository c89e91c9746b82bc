package com.dordezo.clubassistent.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordezo.clubassistent.CustomLog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * This abstract class is responsible for saving objects to a local SQLite database.
 * Make sure to update the version table and perform an upgrade if necessary in case the data
 * needs to be re-downloaded due to incompatibilities.
 * 
 * @see StoredModel
 * @see DataController
 * @see FreshDataHelper
 */
public abstract class SQLiteHelper<T extends StoredModel>
{
	private Context context;
	private static List<String> upgradedTables = new ArrayList<String>();
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	
	public SQLiteHelper(Context context)
	{
		this.context = context;
		helper = DatabaseHelper.getInstance(context);
		db = helper.getDatabase();
		// upgradedTables is static and keyed by simple class name, so each helper class checks its
		// table version at most once per process.
		if (!upgradedTables.contains(getClass().getSimpleName()))
		{
			checkUpgrade();
			upgradedTables.add(getClass().getSimpleName());
		}
	}

	// VERSION SYSTEM -----------------------------------------------------------------------------
	/**
	 * Checks whether the stored version of this table is older than the database version. If so, upgrades this table.
	 */
	private void checkUpgrade()
	{
		CustomLog.i("Seeing if table "+getTableName()+" needs upgrading");
		Cursor c = db.query("ca_db_versions",new String[]{"version"},"class_name = ?",new String[]{this.getClass().getSimpleName()},null,null,null);
		// A missing version row means the table was never versioned, so it is rebuilt from scratch
		// as version 0.
		if (c == null || c.getCount() == 0)
		{
			CustomLog.i("No version found");
			upgrade(0, DatabaseHelper.DATABASE_VERSION);
			if (c != null) c.close();
		}
		else
		{
			c.moveToFirst();
			int version = c.getInt(0);
			c.close();
			CustomLog.i("Table version: "+version+", DB version: "+DatabaseHelper.DATABASE_VERSION);
			// DATABASE_VERSION is the current schema version. Raising it sends tables stored at a
			// lower version through onUpgrade.
			if (version < DatabaseHelper.DATABASE_VERSION)
			{
				upgrade(version,DatabaseHelper.DATABASE_VERSION);
			}
		}
	}
	/**
	 * Performs the actual upgrading for this database.
	 * @param version
	 * @param newVersion
	 */
	private void upgrade(int version, int newVersion)
	{
		// The table rebuild and the version row are committed in the same transaction.
		db.beginTransaction();
		CustomLog.i("Upgrading table "+getTableName());
		if (version == 0)
		{
			db.execSQL("DROP TABLE IF EXISTS "+getTableName());
			db.execSQL(getCreateQuery());
		}
		else
			this.onUpgrade(db, version, newVersion);
		// Delete-then-insert keeps exactly one version row per class name.
		db.delete("ca_db_versions", "class_name = ?", new String[]{this.getClass().getSimpleName()});
		ContentValues vals = new ContentValues();
		vals.put("class_name", this.getClass().getSimpleName());
		vals.put("version", DatabaseHelper.DATABASE_VERSION);
		db.insert("ca_db_versions", null, vals);
		db.setTransactionSuccessful();
		db.endTransaction();
		// The rebuilt table holds no rows, so the FreshDataHelper entries for the model class are
		// truncated after the commit. This is skipped for always-fresh helpers.
		if (!isAlwaysFresh())
		{
			// T is read from the direct generic superclass. The subclass must therefore extend
			// SQLiteHelper with a concrete type argument, e.g. SQLiteHelper<X>.
			@SuppressWarnings("unchecked")
			Class<T> cl = (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			FreshDataHelper.getInstance(context).truncate(cl);
		}
	}
	/**
	 * Performs all necessary actions to upgrade this table.
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		db.execSQL("DROP TABLE IF EXISTS "+getTableName());
		db.execSQL(getCreateQuery());
	}

	// DATABASE STUFF -----------------------------------------------------------------------------
	/**
	 * Gets the table's name.
	 * @return
	 */
	public abstract String getTableName();
	public abstract String getCreateQuery();
	public abstract String[] getColumns();
	public abstract String getPrimaryKey();
	public abstract void loadData(T model, Cursor c);
	public abstract void extractData(T model, ContentValues vals);
	public String getOrder()
	{
		return null;
	}
	
	
	protected String getSecondaryIdField()
	{
		return null;
	}
	protected int getSecondaryId(T model)
	{
		return 0;
	}
	
	
	private Cursor fetchById(int id)
	{
		CustomLog.i("Fetching: "+getTableName()+" #"+id);
		Cursor c = db.query(getTableName(), getColumns(), getPrimaryKey()+" = ?", new String[]{String.valueOf(id)}, null, null, null);
		c.moveToFirst();
		return c;
	}
	/**
	 * Negative IDs are app-only and never stored (returns -1). For ID 0, an existing row with the
	 * same secondary ID lends its primary key, so REPLACE overwrites that row instead of adding a
	 * duplicate.
	 */
	private synchronized long save(T model, ContentValues vals)
	{
		int id = model.getId();
		if (id < 0) return -1;
		if (id == 0)
		{
			final String secondaryIdField = getSecondaryIdField();
			int secondaryId = getSecondaryId(model);
			if (secondaryIdField != null)
			{
				CustomLog.i("Using secondary ID field "+secondaryId);
				Cursor c = db.query(getTableName(), new String[]{getPrimaryKey()}, secondaryIdField+" = ?", new String[]{""+secondaryId}, "", "", "");
				if (c.getCount() > 0)
				{
					c.moveToFirst();
					id = c.getInt(0);
					CustomLog.i("Primary ID found: "+id);
				}
				c.close();
			}
		}
		// Without a primary key SQLite assigns one. update copies the returned row ID onto the
		// model.
		if (id == 0)
			vals.remove(getPrimaryKey());
		else
		{
			vals.put(getPrimaryKey(), id);
			model.setId(id);
		}
		// CONFLICT_REPLACE makes the insert replace any existing row with the same key.
		long result = db.insertWithOnConflict(getTableName(),null,vals,SQLiteDatabase.CONFLICT_REPLACE);
		if (id == 0)
			CustomLog.i("Storing: "+getTableName()+" #"+result+" (auto)");
		else
			CustomLog.i("Storing: "+getTableName()+" #"+result);
		return result;
	}
	public synchronized boolean delete(T model)
	{
		boolean result = false;
		int id = model.getId();
		// Only positive IDs are deleted. IDs 0 and below return false without touching the table.
		if (id > 0)
		{
			CustomLog.i("deleting: "+getTableName()+" #"+id);
			long r = db.delete(getTableName(), getPrimaryKey()+" = ?",new String[]{String.valueOf(id)});
			if (r < 1)
				result = false;
			else
				result = true;
		}
		return result;
	}
	/**
	 * Gets the context.
	 * @return
	 */
	protected Context getContext()
	{
		return context;
	}

	/**
	 * Only primary keys are read here. Each model comes from StoredModel.create, possibly a cached
	 * instance, and is loaded through its own fetch. A null filter yields every row.
	 */
	public ArrayList<T> getAll(Class<T> cl, StorageFilter filter)
	{
		ArrayList<T> result = new ArrayList<T>();
		String sqlWhere = "";
		String[] sqlParams = new String[0];
		String filterStr = "";
		if (filter != null)
		{
			sqlWhere += filter.getSQLWhere();
			sqlParams = filter.getSQLValues();
			filterStr = filter.getUrlParams();
		}
		CustomLog.i("Gathering: "+getTableName()+" filter: "+filterStr);
		Cursor c = db.query(getTableName(), new String[]{getPrimaryKey()}, sqlWhere, sqlParams, null, null, getOrder());
		if (c.getCount() == 0)
		{
			c.close();
		}
		else
		{
			while (c.moveToNext())
			{
				T instance = StoredModel.create(cl, c.getInt(0));
				instance.fetch(context,false);
				result.add(instance);
			}
			c.close();
		}
		return result;
	}
	/**
	 * Rows matching the filter (all rows when null) are replaced by result in one transaction, so
	 * rows missing from result disappear.
	 */
	public void updateAll(List<T> result, StorageFilter filter)
	{
		db.beginTransaction();
		if (filter != null)
			db.delete(getTableName(), filter.getSQLWhere(), filter.getSQLValues());
		else
			db.delete(getTableName(), "", new String[0]);
		for (T instance : result)
		{
			update(instance);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Truncates all entries in the table
	 */
	public void truncate()
	{
		db.delete(getTableName(), "", new String[0]);
	}

	/**
	 * Returns false when no row has the model's ID, leaving the model untouched.
	 */
	public boolean fetch(T model)
	{
		boolean result;
		Cursor c = fetchById(model.getId());
		if (c.getCount() == 0)
		{
			c.close();
			result = false;
		}
		else
		{
			loadData(model,c);
			c.close();
			result = true;
		}
		return result;
	}
	public void update(T model)
	{
		ContentValues vals = new ContentValues();
		this.extractData(model,vals);
		long result = this.save(model,vals);
		// Only a model still at ID 0 takes the auto-assigned row ID. save has already set an ID
		// found through the secondary ID field.
		if (model.getId() == 0 && result > 0)
		{
			CustomLog.i("Setting new ID: "+(int)result);
			model.setId((int)result);
		}
	}

	protected boolean isAlwaysFresh()
	{
		return false;
	}
	
	// HELPERS ------------------------------------------------------------------------------------
	public static synchronized void createVersionTable(SQLiteDatabase db)
	{
		// Checking sqlite_master first lets this run on every open without failing on an existing
		// table.
		Cursor c = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = 'ca_db_versions'", null);
		if (c == null || c.getCount() == 0)
			db.execSQL("CREATE TABLE ca_db_versions (id INTEGER PRIMARY KEY,class_name TEXT,version INTEGER);");
		if (c != null) c.close();
	}

	/**
	 * Converts a Bitmap to a BLOB. Use this to save a Bitmap to SQLite.
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmapToBlob(Bitmap bitmap)
	{
		byte[] bs;
		if (bitmap != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			bs = bos.toByteArray();
		}
		else
			bs = new byte[]{};
		return bs;
	}
	/**
	 * Converts a BLOB to a Bitmap. Use this to fetch a Bitmap from SQLite.
	 * @param blob
	 * @return
	 */
	public static Bitmap blobToBitmap(byte[] blob)
	{
		Bitmap bitmap = null;
		if (blob != null && blob.length > 0)
		{
			bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
		}
		return bitmap;
	}
	/**
	 * Query this object's database.
	 * @param query
	 * @param c
	 * @return
	 * 		False when the statement failed.
	 */
	public static boolean query(String query, Context c)
	{
		SQLiteDatabase db;
		try
		{
			db = DatabaseHelper.getInstance(c).getDatabase();
			db.execSQL(query);
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
