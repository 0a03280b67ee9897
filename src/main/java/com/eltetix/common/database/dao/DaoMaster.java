/*
 * Owns the schema for all ten entity tables at version 11: createAllTables and dropAllTables call
 * each DAO's static createTable or dropTable, and the OpenHelper subclasses run them when
 * Android's helper creates or upgrades the database file. The constructor registers every DAO
 * class so the base class can build a DaoConfig for each, and newSession hands that config map to
 * a new DaoSession. newDevSession chains the steps: open a writable database through
 * DevOpenHelper, build a DaoMaster on it, then open a session.
 */
package com.eltetix.common.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoMaster;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; a database stored with an older number,
     * e.g. 10 against 11, makes the helper call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 11;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists false, as onCreate passes it, a table that already exists makes its
        // CREATE TABLE statement fail.
        AudioRecordDao.createTable(db, ifNotExists);
        DownloadClickedRecordDao.createTable(db, ifNotExists);
        DownloadInfoDao.createTable(db, ifNotExists);
        FavoriteDao.createTable(db, ifNotExists);
        HistoryWebsiteInfoDao.createTable(db, ifNotExists);
        MediaInfoRecordDao.createTable(db, ifNotExists);
        MusicListRecordDao.createTable(db, ifNotExists);
        PlayHistoryRecordDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        VideoRecordDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        AudioRecordDao.dropTable(db, ifExists);
        DownloadClickedRecordDao.dropTable(db, ifExists);
        DownloadInfoDao.dropTable(db, ifExists);
        FavoriteDao.dropTable(db, ifExists);
        HistoryWebsiteInfoDao.dropTable(db, ifExists);
        MediaInfoRecordDao.dropTable(db, ifExists);
        MusicListRecordDao.dropTable(db, ifExists);
        PlayHistoryRecordDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        VideoRecordDao.dropTable(db, ifExists);
    }
    
    /**
     * Both constructors fix the version to SCHEMA_VERSION, so callers choose only the file name
     * and, optionally, a cursor factory.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            // onCreate runs for a newly created database, so the tables are created without IF NOT
            // EXISTS.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            // Every table is dropped with IF EXISTS, so a table absent from the old schema does
            // not stop the upgrade; onCreate then rebuilds all of them empty, and every stored row
            // is lost whatever oldVersion and newVersion are.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and first runs onCreate or onUpgrade when
        // needed, so the session is built on tables at SCHEMA_VERSION.
        org.greenrobot.greendao.database.Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database so both constructors end in the greenDAO Database form.
        this(new StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO used by DaoSession must be registered here. DaoSession calls clone() on the map
        // lookup for each class, so a missing registration throws NullPointerException there.
        registerDaoClass(AudioRecordDao.class);
        registerDaoClass(DownloadClickedRecordDao.class);
        registerDaoClass(DownloadInfoDao.class);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(HistoryWebsiteInfoDao.class);
        registerDaoClass(MediaInfoRecordDao.class);
        registerDaoClass(MusicListRecordDao.class);
        registerDaoClass(PlayHistoryRecordDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(VideoRecordDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The no-argument form always passes IdentityScopeType.Session as the type.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // type sets the identity scope used by every DAO in the new session.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
