/*
 * Singleton SQLiteOpenHelper for "ca.db" that opens the writable database inside its constructor,
 * which is when Android runs onCreate or onUpgrade. Neither callback changes any schema; onUpgrade
 * only sets a flag that callers can read through needsUpgrade. The static logout and truncate
 * methods empty the freshness table and the model tables through their SQLiteHelper classes.
 */
package com.dordezo.clubassistent.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.storage.sql.ActiviteitSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.GroepCategorieSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.GroepFavorietSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.GroepLidSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.GroepSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.GroepSoortSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.StandSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.TrainingSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.TrainingsAanwezigheidSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.TrainingsAfwezigheidRedenSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.TrainingsDagSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.WedstrijdSQLiteHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ca.db";
    /**
     * Raising this value makes onUpgrade run on the next open, so needsUpgrade returns true for
     * that process.
     */
    public static final int DATABASE_VERSION = 54;

    private SQLiteDatabase db;
    private static DatabaseHelper instance;
    private boolean needsUpgrade = false;


    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here triggers onCreate or onUpgrade, so the needsUpgrade flag is already set
        // when getInstance returns.
        db = getWritableDatabase();
        // Runs after the open, so the version table exists before any model helper uses the
        // database.
        SQLiteHelper.createVersionTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CustomLog.i("Database needs upgrading");
        needsUpgrade = true;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Synchronized so concurrent callers share one instance. The first caller's Context is the one
     * kept.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public boolean needsUpgrade() {
        return needsUpgrade;
    }

    /**
     * Clears freshness records first, then each model table. Group favourites are kept, so they
     * survive a logout.
     */
    public static void logout(Context context) {
        FreshDataHelper.getInstance(context).truncateAll();
        new ActiviteitSQLiteHelper(context).truncate();
        new GroepCategorieSQLiteHelper(context).truncate();
        new GroepLidSQLiteHelper(context).truncate();
        new GroepSoortSQLiteHelper(context).truncate();
        new GroepSQLiteHelper(context).truncate();
        new StandSQLiteHelper(context).truncate();
        new TrainingsAanwezigheidSQLiteHelper(context).truncate();
        new TrainingsAfwezigheidRedenSQLiteHelper(context).truncate();
        new TrainingsDagSQLiteHelper(context).truncate();
        new TrainingSQLiteHelper(context).truncate();
        new WedstrijdSQLiteHelper(context).truncate();
    }

    /**
     * A full reset: everything logout clears, plus the favourites table.
     */
    public static void truncate(Context context) {
        logout(context);
        new GroepFavorietSQLiteHelper(context).truncate();
    }

}
