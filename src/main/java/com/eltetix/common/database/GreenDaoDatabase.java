/*
 * Keeps one process-wide greenDAO session over the app-downloader.db file. init opens the database
 * through GreenDaoOpenHelper, builds the DaoMaster and then a session from it. getDaoSession calls
 * init with the application context whenever no session exists, so callers need not call init
 * first.
 */
package com.eltetix.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.eltetix.common.database.dao.DaoMaster;
import com.eltetix.common.database.dao.DaoSession;
import com.eltetix.app.common.AppGlobals;

public class GreenDaoDatabase {

    public static final String DB_NAME = "app-downloader.db";
    static final String TAG = "GreenDaoDatabase";

    private volatile DaoMaster mDaoMaster;
    private DaoSession mDaoSession;


    private GreenDaoDatabase() {
    }


    public static GreenDaoDatabase getInstance() {
        return LAZY_LOAD.sInstance;
    }

    public synchronized void init(Context context) {

        if (mDaoMaster == null) {
            try {
                GreenDaoOpenHelper helper = new GreenDaoOpenHelper(
                        context,
                        DB_NAME
                );
                SQLiteDatabase db = helper.getWritableDatabase();
                mDaoMaster = new DaoMaster(db);
                // Cleared so the check below builds a session from this new master instead of
                // keeping an older one.
                mDaoSession = null;
            } catch (SQLiteFullException e) {
                // A full disk is only logged, so the master and session stay null and
                // getDaoSession retries, returning null if that fails too.
                e.printStackTrace();
            }
        }
        if (mDaoSession == null && mDaoMaster != null) {
            mDaoSession = mDaoMaster.newSession();
        }


    }

    public synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            init(AppGlobals.InstanceHolder.instance.application);
        }
        return this.mDaoSession;
    }


    private static class LAZY_LOAD {
        static final GreenDaoDatabase sInstance = new GreenDaoDatabase();
    }
}
