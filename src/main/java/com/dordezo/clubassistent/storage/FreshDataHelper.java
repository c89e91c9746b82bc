/*
 * Records when data was last loaded from the server, in table ca_fresh_data on the shared
 * database. There are two kinds of row: per-record rows with class_id and class_name and a NULL
 * filter, and list rows with class_name and a filter string but no class_id. isFresh compares a
 * row's age with the model's getFreshTime, and deleting rows via setNotFresh makes the next
 * DataController request download again. The table is created when the singleton is first built.
 */
package com.dordezo.clubassistent.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class FreshDataHelper {

    public static final String DATABASE_TABLE = "ca_fresh_data";

    // general constants
    public static final long ONE_HOUR = 1000 * 60 * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;
    public static final long ONE_WEEK = ONE_DAY * 7;

    // database columns
    public static final String CA_ID = "fresh_data_id";
    public static final String CA_CLASS_ID = "class_id";
    public static final String CA_CLASS = "class_name";
    public static final String CA_FILTER = "filter";
    public static final String CA_TIMESTAMP = "timestamp";

    private DatabaseHelper helper;
    private SQLiteDatabase db;

    private static FreshDataHelper instance;

    private FreshDataHelper(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
        this.db = helper.getDatabase();

        createTable();
    }

    // data is no longer up to date, should be fetched from server database on the next request
    public void setNotFresh(StoredModel m) {
        // Removes only that record's row. List rows of the class stay, so getAll can still treat
        // the class as fresh.
        db.delete(DATABASE_TABLE, CA_CLASS_ID + " = ? AND " + CA_CLASS + " = ?", new String[] {
                String.valueOf(m.getId()), m.getClass().getSimpleName()
        });
    }

    public void setNotFresh(Class<? extends StoredModel> cl) {
        // Removes every row of the class, both per-record and list rows.
        db.delete(DATABASE_TABLE, CA_CLASS + " = ?", new String[] { cl.getSimpleName() });
    }

    public void setNotFresh(Class<? extends StoredModel> cl, StorageFilter filter) {
        String filterStr = "";
        if (filter != null) {
            filterStr = filter.getUrlParams();
        }

        // Removes the row for this filter and the unfiltered list row ('' filter). Per-record rows
        // have a NULL filter, which matches neither comparison, so they stay.
        db.delete(DATABASE_TABLE, CA_CLASS + " = ? AND (" + CA_FILTER + " = ? OR " + CA_FILTER + " = '')", new String[] {
                cl.getSimpleName(), filterStr
        });
    }

    /**
     * Creates an instance only to read its getFreshTime. If the class cannot be instantiated, the
     * data counts as stale.
     */
    public boolean isFresh(Class<? extends StoredModel> cl, StorageFilter filter) {
        StoredModel instance = null;

        String filterStr = "";
        if (filter != null) {
            filterStr = filter.getUrlParams();
        }

        try {
            instance = cl.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (instance == null) {
            return false;
        }

        // A row from an unfiltered download ('' filter) also counts for any filtered query. If
        // both rows exist, only the first returned row is used.
        Cursor cursor = db.query(DATABASE_TABLE, new String[]{ CA_TIMESTAMP }, CA_CLASS + " = ? AND (" + CA_FILTER + " = ? OR " + CA_FILTER + " = '')", new String[] {
                cl.getSimpleName(), filterStr
        }, null, null, null);

        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }

        cursor.moveToFirst();
        long recordTimestamp = cursor.getLong(0);
        long currentTimestamp = System.currentTimeMillis();
        long freshTime = instance.getFreshTime();

        cursor.close();

        // Example: with a freshTime of ONE_HOUR and a row written 30 minutes ago, 1,800,000 <=
        // 3,600,000, so the data is fresh. A row exactly freshTime old still counts as fresh.
        return currentTimestamp - recordTimestamp <= freshTime;
    }

    public boolean isFresh(StoredModel m) {
        Cursor cursor = db.query(DATABASE_TABLE, new String[]{ CA_TIMESTAMP }, CA_CLASS_ID + " = ? AND " + CA_CLASS + " = ?", new String[] {
                String.valueOf(m.getId()), m.getClass().getSimpleName()
        }, null, null, null);

        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }

        cursor.moveToFirst();
        long recordTimestamp = cursor.getLong(0);
        long currentTimestamp = System.currentTimeMillis();
        long freshTime = m.getFreshTime();

        cursor.close();

        return currentTimestamp - recordTimestamp <= freshTime;
    }

    /**
     * Delete then insert keeps at most one row per class and id. The filter column is left NULL,
     * so list queries ignore these rows.
     */
    public void update(StoredModel m) {
        // remove any existing fresh data records for this model
        db.delete(DATABASE_TABLE, CA_CLASS_ID + " = ? AND " + CA_CLASS + " = ?", new String[] {
                String.valueOf(m.getId()), m.getClass().getSimpleName()
        });

        ContentValues vals = new ContentValues();
        vals.put(CA_CLASS_ID, m.getId());
        vals.put(CA_CLASS, m.getClass().getSimpleName());
        vals.put(CA_TIMESTAMP, System.currentTimeMillis());

        db.insert(DATABASE_TABLE, null, vals);
    }

    public void delete(StoredModel m) {
        db.delete(DATABASE_TABLE, CA_CLASS_ID + " = ? AND " + CA_CLASS + " = ?", new String[] {
                String.valueOf(m.getId()), m.getClass().getSimpleName()
        });
    }

    /**
     * Runs in one transaction so the per-record rows and the list row are committed together.
     */
    public void updateAll(List<? extends StoredModel> result, Class<? extends StoredModel> cl, StorageFilter filter) {
        db.beginTransaction();
        for (StoredModel m : result) {
            update(m);
        }

        String filterStr = "";
        if (filter != null) {
            filterStr = filter.getUrlParams();
        }

        // Matches the exact filter only, so other filters' rows and the unfiltered row of the
        // class are kept.
        db.delete(DATABASE_TABLE, CA_CLASS + " = ? AND " + CA_FILTER + " = ?", new String[] {
                cl.getSimpleName(), filterStr
        });

        ContentValues vals = new ContentValues();
        vals.put(CA_CLASS, cl.getSimpleName());
        vals.put(CA_FILTER, filterStr);
        vals.put(CA_TIMESTAMP, System.currentTimeMillis());

        db.insert(DATABASE_TABLE, null, vals);

        // Each model's row is rewritten a second time. The net result is one row per model,
        // stamped after the list row.
        for (StoredModel m : result) {
            update(m);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private synchronized void createTable() {
        // Looks the table up in sqlite_master so it is created only when absent.
        Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = '" + DATABASE_TABLE + "'", null);
        if (cursor == null || cursor.getCount() == 0) {
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + "(" + CA_ID + " INTEGER PRIMARY KEY," + CA_CLASS_ID + " INTEGER," + CA_CLASS + " TEXT," + CA_FILTER + " TEXT," + CA_TIMESTAMP + " INTEGER);");
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void truncateAll() {
        // An empty where clause makes SQLiteDatabase.delete remove every row.
        db.delete(DATABASE_TABLE, "", new String[0]);
    }

    public void truncate(Class<? extends StoredModel> cl) {
        db.delete(DATABASE_TABLE, CA_CLASS + " = ?", new String[] { cl.getSimpleName() });
    }

    /**
     * The first caller's Context creates the shared instance, which also creates the table.
     */
    public static FreshDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FreshDataHelper(context);
        }
        return instance;
    }

}
