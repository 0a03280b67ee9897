/*
 * Maps HistoryWebsiteInfo objects to the HISTORY_WEBSITE_INFO table for greenDAO: bindValues
 * writes five fields to parameters 1 to 5, and readEntity reads them from cursor columns offset+0
 * to offset+4. Two columns are named differently from their fields, websiteName being stored in
 * name and operateTime in accessTime, so queries must use the Properties column names, which match
 * createTable.
 */
package com.eltetix.common.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.eltetix.common.database.model.HistoryWebsiteInfo;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class HistoryWebsiteInfoDao extends AbstractDao<HistoryWebsiteInfo, Long> {
    public static final String TABLENAME = "HISTORY_WEBSITE_INFO";

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryWebsiteInfo entity) {
        // Statements are reused; clearing makes fields skipped as null become SQL NULL instead of
        // the previous entity's values.
        stmt.clearBindings();
        Long localId = entity.getId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }

        // host may be null; its column is UNIQUE, but SQLite treats NULLs as distinct, so several
        // rows without a host are allowed while a repeated non-null host fails a plain insert.
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(2, host);
        }

        String websiteName = entity.getWebsiteName();
        if (websiteName != null) {
            stmt.bindString(3, websiteName);
        }
        // Both times are bound on every call, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getOperateTime());
        stmt.bindLong(5, entity.getVisitTime());
    }

    /**
     * Mirrors the DatabaseStatement overload for the Android SQLiteStatement; both must bind the
     * same fields at the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryWebsiteInfo entity) {
        stmt.clearBindings();

        Long localId = entity.getId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(2, host);
        }

        String websiteName = entity.getWebsiteName();
        if (websiteName != null) {
            stmt.bindString(3, websiteName);
        }
        stmt.bindLong(4, entity.getOperateTime());
        stmt.bindLong(5, entity.getVisitTime());
    }

    public HistoryWebsiteInfoDao(DaoConfig config) {
        super(config);
    }

    public HistoryWebsiteInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order fixes the indexes used above; AUTOINCREMENT stops SQLite from reusing ids
        // of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_WEBSITE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HOST\" TEXT UNIQUE ," + // 1: host
                "\"name\" TEXT," + // 2: websiteName
                "\"accessTime\" INTEGER NOT NULL ," + // 3: operateTime
                "\"visitTime\" INTEGER NOT NULL );"); // 4: visitTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // IF EXISTS makes dropping a missing table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_WEBSITE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, so the base class may change these entities in place through their
        // setters.
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column; a NULL id stays null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HistoryWebsiteInfo readEntity(Cursor cursor, int offset) {
        // visitTime is written with bindLong but read with getInt, so only values within int range
        // round-trip.
        HistoryWebsiteInfo entity = new HistoryWebsiteInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // host
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // websiteName
                cursor.getLong(offset + 3), // operateTime
                cursor.getInt(offset + 4) // visitTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HistoryWebsiteInfo entity, int offset) {
        // Refills an existing object from the same columns as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHost(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWebsiteName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOperateTime(cursor.getLong(offset + 3));
        entity.setVisitTime(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(HistoryWebsiteInfo entity, long rowId) {
        // Stores the row id SQLite assigned so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HistoryWebsiteInfo entity) {
        // Returns null both for a null entity and for one never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HistoryWebsiteInfo entity) {
        // Expects a non-null entity; a null id means it has not been inserted.
        return entity.getId() != null;
    }

    /**
     * Properties of entity HistoryWebsiteInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Host = new Property(1, String.class, "host", false, "HOST");
        /**
         * The column name is name, not WEBSITE_NAME, matching createTable; OperateTime likewise
         * maps to accessTime.
         */
        public final static Property WebsiteName = new Property(2, String.class, "websiteName", false, "name");
        public final static Property OperateTime = new Property(3, long.class, "operateTime", false, "accessTime");
        public final static Property VisitTime = new Property(4, int.class, "visitTime", false, "visitTime");
    }

}
