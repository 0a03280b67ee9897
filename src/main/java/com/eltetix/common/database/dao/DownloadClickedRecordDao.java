/*
 * Maps DownloadClickedRecord objects to the BT_SEARCH_CLICKED_RECORD table, whose single column
 * INFO_HASH is also its String primary key. Unlike a row-id keyed DAO, the key comes from the
 * entity itself: bindValues writes it as parameter 1, readEntity and readKey read it from the
 * cursor at the given offset, and updateKeyAfterInsert ignores the SQLite row id.
 */
package com.eltetix.common.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.eltetix.common.database.model.DownloadClickedRecord;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class DownloadClickedRecordDao extends AbstractDao<DownloadClickedRecord, String> {

    public static final String TABLENAME = "BT_SEARCH_CLICKED_RECORD";

    
    public static class Properties {
        /**
         * The Java property key maps to the column INFO_HASH; the true argument marks it as the
         * primary key.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "INFO_HASH");
    }


    public DownloadClickedRecordDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadClickedRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEXT PRIMARY KEY NOT NULL means each key can appear at most once and a row without a key
        // is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"BT_SEARCH_CLICKED_RECORD\" (" + //
                "\"INFO_HASH\" TEXT PRIMARY KEY NOT NULL );"); // 0: key
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BT_SEARCH_CLICKED_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadClickedRecord entity) {
        // With a null key the parameter stays unbound after clearing, so a NULL reaches the NOT
        // NULL key column and the database refuses the insert.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadClickedRecord entity) {
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadClickedRecord readEntity(Cursor cursor, int offset) {
        // A NULL in the key column becomes a null key on the entity.
        DownloadClickedRecord entity = new DownloadClickedRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // key
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadClickedRecord entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(DownloadClickedRecord entity, long rowId) {
        // rowId is not used: the key is whatever string the entity already holds, e.g. an entity
        // with key "abc" returns "abc" after insert.
        return entity.getKey();
    }
    
    @Override
    public String getKey(DownloadClickedRecord entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(DownloadClickedRecord entity) {
        // An entity with a null key counts as not stored; the entity itself must be non-null here,
        // unlike in getKey, which returns null for a null entity.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
