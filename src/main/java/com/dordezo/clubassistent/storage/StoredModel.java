package com.dordezo.clubassistent.storage;

import android.content.Context;
import android.util.Pair;

import com.dordezo.clubassistent.CustomLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A stored model is a class that has a method of persistent storage.
 * This could be through SQLite for short-term persistent storage or through WebHelper
 * if fetching can be done from the webservice.
 * 
 * @see SQLiteHelper
 * @see WebHelper
 */
public abstract class StoredModel implements Serializable
{
	private static final long serialVersionUID = -7711124743730818843L;
	
	private boolean fetched = false;
	/**
	 * Process-wide cache keyed by simple class name and ID. Every caller of create with the same
	 * key gets the same instance, so changes through one reference are seen by all.
	 */
	private static HashMap<Pair<String,Integer>,StoredModel> cachedModels = new HashMap<Pair<String,Integer>,StoredModel>();
	
	/**
	 * Fetches the model. Will use DataController and all that stuff.
	 * @param c
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void fetch(Context c, boolean forceDownload)
	{
		DataController dataController = DataController.getDataController(this,c);
		dataController.fetch(this,forceDownload);
	}

	/**
	 * Saves the file and calls `update` to the webserver.
	 * @param c
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void save(Context c)
	{
		DataController dataController = DataController.getDataController(this,c);
		dataController.save(this,true);
	}
	/**
	 * Saves the file. If `sendToServer` is true, it calls the webserver.
	 * @param c
	 * @param sendToServer
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void save(Context c, boolean sendToServer)
	{
		DataController dataController = DataController.getDataController(this,c);
		dataController.save(this,sendToServer);
	}
	/**
	 * If an IDed model is requested twice while it has not fetched during that session,
	 * we might have an inconsistent object. In order to relieve this consistency paradox,
	 * call this method to delete the object from cache.
	 * @param c
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void deleteFromCache(Context c)
	{
		DataController dataController = DataController.getDataController(this,c);
		dataController.delete(this);
		Pair<String,Integer> key = new Pair<String,Integer>(this.getClass().getSimpleName(),this.getId());
		cachedModels.remove(key);
	}
	/**
	 * Only drops the cache entry. The Context overload also deletes the model through its
	 * DataController.
	 */
	public static void deleteFromCache(StoredModel model)
	{
		Pair<String,Integer> key = new Pair<String,Integer>(model.getClass().getSimpleName(),model.getId());
		cachedModels.remove(key);
	}
	/**
	 * Gets the time needed to be cached before it's allowed to fetch the object again.
	 * @return
	 */
	public long getFreshTime()
	{
		return FreshDataHelper.ONE_WEEK;
	}
	
	/**
	 * Gets all the models of a certain instance.
	 * @param c
	 * @param cl
	 * @param forceDownload
	 * @return
	 */
	protected static <T extends StoredModel> ArrayList<T> getAll(Context c, Class<T> cl, boolean forceDownload)
	{
		return getAll(c, cl, forceDownload, null);
	}
	protected static <T extends StoredModel> ArrayList<T> getAll(Context c, Class<T> cl, boolean forceDownload, StorageFilter filter)
	{
		DataController<T> controller = DataController.getDataController(cl,c);
		return controller.getAll(cl, forceDownload, filter);
	}
	


	@Override
	public boolean equals(Object o) 
	{
		boolean result = false;
		if (o != null)
		{
			if (o == this)
				result = true;
			else
			{
				// Equality uses simple class name and ID only, so two unsaved models of one class
				// (both ID 0) compare equal.
				if (this.getClass().getSimpleName().equals(o.getClass().getSimpleName()))
				{
					StoredModel m = (StoredModel)o;
					result = (this.getId() == m.getId());
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// The ID alone, so models that equals finds equal share a hash.
		return getId();
	}
	
	public boolean isFetched()
	{
		return fetched;
	}
	
	public void setFetched(boolean fetched)
	{
		this.fetched = fetched;
	}
	
	/**
	 * Transient because the helpers hold a Context. After deserialization the getCached methods
	 * recreate them on first use.
	 */
	private transient WebHelper<? extends StoredModel> webHelper;
	private transient SQLiteHelper<? extends StoredModel> sqliteHelper;
	
	/**
	 * The helper is built once per model instance. Building an SQLiteHelper may upgrade its table
	 * the first time for its class.
	 */
	public final SQLiteHelper<? extends StoredModel> getCachedSQLiteHelper(Context c)
	{
		if (sqliteHelper == null)
		{
			sqliteHelper = getSQLiteHelper(c);
		}
		return sqliteHelper;
	}
	public final WebHelper<? extends StoredModel> getCachedWebHelper(Context c)
	{
		if (webHelper == null)
		{
			webHelper = getWebHelper(c);
		}
		return webHelper;
	}
	/**
	 * Gets the WebHelper to do the job of fetching the models.
	 * @return
	 */
	public abstract WebHelper<? extends StoredModel> getWebHelper(Context c);
	/**
	 * Gets the SQLiteHelper to do the job of fetching the models.
	 * @return
	 */
	public abstract SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c);
	
	/**
	 * Gets the model's ID. Can be used for both saving and retrieving to and from a database.
	 * ID 0 = not inserted in database yet
	 * ID below 0 = should only be used in the app.
	 * ID above 0 = valid
	 */
	public abstract int getId();
	/**
	 * Sets the model's ID.
	 * @param id
	 */
	public abstract void setId(int id);

	/**
	 * By default, all StoredModels are cachable.
	 * There might be a case when this is not the case. One of them could be a model that is globally-saved
	 * and it always needs to reflect on being updated.
	 * For cases like this, just return false.
	 * @return
	 */
	protected boolean isCachable()
	{
		return true;
	}
	
	/**
	 * Retrieves the model or a cached version thereof.
	 * If it uses a cached version, fetched will be false. Call `fetch()` to truly check for
	 * updates and fetch when needed.
	 * 
	 * @param c
	 * @param cl
	 * @param id
	 * @return
	 */
	public static <T extends StoredModel> T get(Context c, Class<T> cl, int id)
	{
		return get(c, cl, id, false);
	}
	/**
	 * A cached instance is fetched again as well, refreshing it in place for every holder.
	 */
	public static <T extends StoredModel> T get(Context c, Class<T> cl, int id, boolean forceDownload)
	{
		T model = create(cl,id);
		model.fetch(c,forceDownload);
		return model;
	}

	@SuppressWarnings("unchecked")
	public static <T extends StoredModel> T create(Class<T> cl, int id)
	{
		StoredModel model = null;
		final String className = cl.getSimpleName();
		Pair<String,Integer> key = new Pair<String,Integer>(className,id);
		if (cachedModels.containsKey(key))
		{
			CustomLog.i("Fetching "+className+" #"+id+" from cache");
			model = cachedModels.get(key);
			// A cached version counts as not fetched, so fetch() checks it for updates again.
			model.setFetched(false);
		}
		else
		{
			T instance = null;
			try {
				instance = cl.newInstance();
				instance.setId(id);
			} catch (IllegalAccessException e) {
				//If this is thrown, make sure the `cl` is accessible.
				e.printStackTrace();
			} catch (InstantiationException e) {
				//If this is thrown, make sure the `cl` has a default constructor.
				e.printStackTrace();
			}
			// Non-cachable models are never stored, so each call creates a new instance.
			if (instance.isCachable())
				cachedModels.put(key, instance);
			model = instance;
		}
		return (T)model;
	}
}
