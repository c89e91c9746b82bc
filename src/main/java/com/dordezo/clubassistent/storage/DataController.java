/*
 * Coordinates one model class between local SQLite storage, an optional web source and
 * FreshDataHelper timestamps. fetch and getAll decide whether to download from a force flag, the
 * freshness record and whether a WebHelper exists; fetch also checks connectivity. Downloaded data
 * is written to SQLite and its freshness timestamp is renewed, and getAll always returns what
 * SQLite holds afterwards. A static map caches one controller per concrete model class, built from
 * the model's cached helpers.
 */
package com.dordezo.clubassistent.storage;

import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;

import java.util.ArrayList;
import java.util.HashMap;

public class DataController<T extends StoredModel> {

    private SQLiteHelper<T> sqliteHelper;
    private WebHelper<T> webHelper;
    private Context context;
    private FreshDataHelper freshDataHelper;

    /**
     * Keyed by the model's runtime class and filled lazily by getDataController. Each entry keeps
     * the Context it was first created with.
     */
    private static HashMap<Class<? extends StoredModel>, DataController<? extends StoredModel>> controllers =
            new HashMap<>();

    public DataController(SQLiteHelper<T> sqliteHelper, WebHelper<T> webHelper, FreshDataHelper freshDataHelper, Context context) {
        this.sqliteHelper = sqliteHelper;
        this.webHelper = webHelper;
        this.freshDataHelper = freshDataHelper;
        this.context = context;
    }

    /**
     * Returns true when the model is already marked fetched and no download is due, or when local
     * or web loading succeeds. Returns false only when every attempted source fails.
     */
    public boolean fetch(T model, boolean forceDownload) {
        boolean result = true;

        // check whether we will download the database copy, or use local storage
        boolean download = forceDownload;
        if (!download) {
            if (!freshDataHelper.isFresh(model)) {
                download = true;
            } else {
                download = false;
            }
        }

        // With no connection even a forced download becomes a local read.
        if (!Functions.Connection(context, false))
            download = false;

        if (webHelper == null)
            download = false;

        // A model already flagged as fetched is reloaded only when a download is due.
        if (download || !model.isFetched()) {
            // Local storage is tried only when not downloading. If it fails, control falls through
            // to the web helper, even when the connectivity check above disabled the download.
            if (!download) {
                // try local storage
                boolean success = sqliteHelper.fetch(model);
                if (success) {
                    model.setFetched(true);
                    return result;
                }
            }

            if (webHelper != null) {
                // try database copy
                boolean success = webHelper.fetch(model);
                if (success) {
                    model.setFetched(true);

                    // update local storage
                    sqliteHelper.update(model);
                    freshDataHelper.update(model);
                    return result;
                }
            }

            // fetching failed
            result = false;
        } else {
            // fetch skipped because fetched attribute is set to true
            CustomLog.i(model.getClass().getSimpleName() + " #" + model.getId() + " already fetched, skipping");
        }

        return result;
    }

    /**
     * Always stores locally and renews the freshness timestamp. The server is updated only when
     * requested and a WebHelper exists.
     */
    public void save(T model, boolean sendToServer) {
        if (sendToServer && webHelper != null) {
            webHelper.update(model);
        }

        sqliteHelper.update(model);
        freshDataHelper.update(model);
    }

    /**
     * Removes the model from the server when possible, then from SQLite and from the freshness
     * table.
     */
    public void delete(T model) {
        if (webHelper != null) {
            webHelper.delete(model);
        }
        sqliteHelper.delete(model);
        freshDataHelper.delete(model);
    }

    public ArrayList<T> getAll(Class<T> cl, boolean forceDownload) {
        return getAll(cl, forceDownload, null);
    }

    /**
     * Unlike fetch, this does not check connectivity. A null filter is treated by FreshDataHelper
     * as the empty filter string.
     */
    public ArrayList<T> getAll(Class<T> cl, boolean forceDownload, StorageFilter filter) {
        ArrayList<T> result = new ArrayList<>();
        boolean download = forceDownload;

        // check whether data is still fresh instead of forcing a download
        if (!download) {
            if (!freshDataHelper.isFresh(cl, filter)) {
                download = true;
            } else {
                download = false;
            }
        }

        if (webHelper == null)
            download = false;

        // if no download is forced, fetch local data only
        if (!download) {
            result = sqliteHelper.getAll(cl, filter);

        // fetch database copy
        } else if (webHelper != null) {
            // A null result is treated as a failed download: local data and freshness are left
            // unchanged, and the cached local rows are returned below.
            result = webHelper.getAll(filter);

            // replace local storage data
            if (result != null) {
                sqliteHelper.updateAll(result, filter);
                freshDataHelper.updateAll(result, cl, filter);
            }

            // fetch local data
            result = sqliteHelper.getAll(cl, filter);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T extends StoredModel> DataController<T> getDataController(StoredModel model, Context context) {
        Class<? extends StoredModel> cl = model.getClass();
        if (!controllers.containsKey(cl)) {

            SQLiteHelper sqliteHelper = model.getCachedSQLiteHelper(context);
            WebHelper webHelper = model.getCachedWebHelper(context);
            FreshDataHelper freshDataHelper = FreshDataHelper.getInstance(context);

            DataController dataController = new DataController(sqliteHelper, webHelper, freshDataHelper, context);
            controllers.put(cl, dataController);
        }

        // The double cast drops the generic type so the wildcard map value can be returned as
        // DataController<T>. The caller must ask with the type that matches the model's class.
        return (DataController<T>) (DataController) controllers.get(cl);
    }

    public static <T extends StoredModel> DataController<T> getDataController(Class<T> cl, Context context) {
        try {
            // The class needs an accessible no-argument constructor. Otherwise the stack trace is
            // printed and null is returned.
            T instance = cl.newInstance();
            return getDataController(instance, context);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

}
