/*
 * Maps DownloadInfo objects to rows of the DOWNLOADS table for the greenDAO AbstractDao base
 * class, which calls these hooks for inserts, updates and queries. Writing goes through
 * bindValues, which fills statement parameters 1 to 16 from the entity's getters. Reading goes
 * through readEntity, which takes the same fields back from cursor columns offset+0 to offset+15.
 * createTable, the Properties ordinals and both directions must agree on that one column order, so
 * adding or moving a field means editing all of them together. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity.
 */
package com.eltetix.common.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.eltetix.common.database.model.DownloadInfo;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * The key type is Long so that a null id can stand for a row not yet inserted, as hasKey and the
 * id check in bindValues expect.
 */
public class DownloadInfoDao extends AbstractDao<DownloadInfo, Long> {
    /**
     * Must match the quoted table name hard-coded in createTable and dropTable.
     */
    public static final String TABLENAME = "DOWNLOADS";

    /**
     * Parameter n holds column n-1 of createTable, so extraData, column 15, is bound as parameter
     * 16; the SQLiteStatement overload below must keep exactly the same order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        // Statements are reused, and a null field is simply not bound, so without this clear it
        // would keep the previous entity's value instead of becoming SQL NULL.
        stmt.clearBindings();
        Long localId = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT row id on
        // insert.
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
        // uri is bound with no null check, so it must be set before saving; its column is NOT NULL
        // UNIQUE, so a plain insert of a uri already stored fails with a constraint error.
        stmt.bindString(2, entity.getUri());

        String refUrl = entity.getRefUrl();
        if (refUrl != null) {
            stmt.bindString(3, refUrl);
        }

        String localFileName = entity.getLocalFileName();
        if (localFileName != null) {
            stmt.bindString(4, localFileName);
        }

        String httpHeaders = entity.getHttpHeaders();
        if (httpHeaders != null) {
            stmt.bindString(5, httpHeaders);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(7, displayName);
        }
        // The numeric fields are bound unconditionally, matching their NOT NULL columns in
        // createTable.
        stmt.bindLong(8, entity.getFileSize());
        stmt.bindLong(9, entity.getCreateTime());
        stmt.bindLong(10, entity.getLastModifiedTime());
        stmt.bindLong(11, entity.getDownloadDuration());
        stmt.bindLong(12, entity.getDownloadedSize());
        // statusCode is written with bindLong but read back with getInt, so only values within int
        // range round-trip.
        stmt.bindLong(13, entity.getStatusCode());

        String msg = entity.getErrorMsg();
        if (msg != null) {
            stmt.bindString(14, msg);
        }

        String downloadOrigin = entity.getDownloadOrigin();
        if (downloadOrigin != null) {
            stmt.bindString(15, downloadOrigin);
        }

        String extraData = entity.getExtraData();
        if (extraData != null) {
            stmt.bindString(16, extraData);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, written against the Android SQLiteStatement;
     * any change to one must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        stmt.clearBindings();

        Long localId = entity.getId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
        stmt.bindString(2, entity.getUri());

        String refUrl = entity.getRefUrl();
        if (refUrl != null) {
            stmt.bindString(3, refUrl);
        }

        String localFileName = entity.getLocalFileName();
        if (localFileName != null) {
            stmt.bindString(4, localFileName);
        }

        String httpHeaders = entity.getHttpHeaders();
        if (httpHeaders != null) {
            stmt.bindString(5, httpHeaders);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(7, displayName);
        }
        stmt.bindLong(8, entity.getFileSize());
        stmt.bindLong(9, entity.getCreateTime());
        stmt.bindLong(10, entity.getLastModifiedTime());
        stmt.bindLong(11, entity.getDownloadDuration());
        stmt.bindLong(12, entity.getDownloadedSize());
        stmt.bindLong(13, entity.getStatusCode());

        String msg = entity.getErrorMsg();
        if (msg != null) {
            stmt.bindString(14, msg);
        }

        String downloadOrigin = entity.getDownloadOrigin();
        if (downloadOrigin != null) {
            stmt.bindString(15, downloadOrigin);
        }

        String extraData = entity.getExtraData();
        if (extraData != null) {
            stmt.bindString(16, extraData);
        }
    }

    /**
     * DaoConfig supplies the table's metadata and database to the base class.
     */
    public DownloadInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also passes the owning DaoSession to the base class.
     */
    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
		// With ifNotExists set the statement does nothing when the table already exists, so it can
		// be called repeatedly; without it a second call fails.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here defines the ordinals used by bindValues, readEntity and
        // Properties; AUTOINCREMENT stops SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOADS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URI\" TEXT NOT NULL UNIQUE ," + // 1: uri
                "\"REF_URL\" TEXT," + // 2: refUrl
                "\"LOCAL_FILE_NAME\" TEXT," + // 3: localFileName
                "\"HTTP_HEADERS\" TEXT," + // 4: httpHeaders
                "\"TITLE\" TEXT," + // 5: title
                "\"DISPLAY_NAME\" TEXT," + // 6: displayName
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 7: fileSize
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 8: createTime
                "\"LAST_MODIFIED_TIME\" INTEGER NOT NULL ," + // 9: lastModifiedTime
                "\"DOWNLOAD_DURATION\" INTEGER NOT NULL ," + // 10: downloadDuration
                "\"DOWNLOADED_SIZE\" INTEGER NOT NULL ," + // 11: downloadedSize
                "\"STATUS_CODE\" INTEGER NOT NULL ," + // 12: statusCode
                "\"ERROR_MSG\" TEXT," + // 13: errorMsg
                "\"DOWNLOAD_ORIGIN\" TEXT," + // 14: downloadOrigin
                "\"EXTRA_DATA\" TEXT);"); // 15: extraData
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // IF EXISTS makes dropping a missing table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOADS\"";
        db.execSQL(sql);
    }

    /**
     * Returns true, telling the base class these entities can be changed in place, as
     * updateKeyAfterInsert and the refilling readEntity do through setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Reads only the key column; offset is the cursor index of this table's first column, 0 for a
     * plain query on this table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL id as null instead of whatever getLong yields for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from one row, reading ordinal i from column offset+i; with offset 0 the
     * uri comes from column 1 and the status code from column 12. Nullable text columns are
     * checked with isNull first, while uri and the NOT NULL numbers are read directly.
     */
    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        DownloadInfo entity = new DownloadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // uri
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // refUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localFileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // httpHeaders
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // displayName
            cursor.getLong(offset + 7), // fileSize
            cursor.getLong(offset + 8), // createTime
            cursor.getLong(offset + 9), // lastModifiedTime
            cursor.getLong(offset + 10), // downloadDuration
            cursor.getLong(offset + 11), // downloadedSize
            cursor.getInt(offset + 12), // statusCode
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // errorMsg
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // downloadOrigin
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // extraData
        );
        return entity;
    }

    /**
     * Refills an existing object instead of allocating one, reading the same columns in the same
     * order as the constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.getString(offset + 1));
        entity.setRefUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHttpHeaders(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDisplayName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFileSize(cursor.getLong(offset + 7));
        entity.setCreateTime(cursor.getLong(offset + 8));
        entity.setLastModifiedTime(cursor.getLong(offset + 9));
        entity.setDownloadDuration(cursor.getLong(offset + 10));
        entity.setDownloadedSize(cursor.getLong(offset + 11));
        entity.setStatusCode(cursor.getInt(offset + 12));
        entity.setErrorMsg(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDownloadOrigin(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExtraData(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    /**
     * Called after an insert with the row id SQLite assigned; writing it into the entity lets
     * later updates and deletes find the row, and the returned value becomes its key.
     */
    @Override
    protected final Long updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one never inserted.
     */
    @Override
    public Long getKey(DownloadInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Tells stored entities from new ones; unlike getKey it expects a non-null entity.
     */
    @Override
    public boolean hasKey(DownloadInfo entity) {
        return entity.getId() != null;
    }

    /** Properties of entity DownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal must equal the cursor offset used in readEntity, and only Id has the
         * primary-key flag set.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property RefUrl = new Property(2, String.class, "refUrl", false, "REF_URL");
        public final static Property LocalFileName = new Property(3, String.class, "localFileName", false, "LOCAL_FILE_NAME");
        public final static Property HttpHeaders = new Property(4, String.class, "httpHeaders", false, "HTTP_HEADERS");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property DisplayName = new Property(6, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property FileSize = new Property(7, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property CreateTime = new Property(8, long.class, "createTime", false, "CREATE_TIME");
        public final static Property LastModifiedTime = new Property(9, long.class, "lastModifiedTime", false, "LAST_MODIFIED_TIME");
        public final static Property DownloadDuration = new Property(10, long.class, "downloadDuration", false, "DOWNLOAD_DURATION");
        public final static Property DownloadedSize = new Property(11, long.class, "downloadedSize", false, "DOWNLOADED_SIZE");
        public final static Property StatusCode = new Property(12, int.class, "statusCode", false, "STATUS_CODE");
        public final static Property ErrorMsg = new Property(13, String.class, "errorMsg", false, "ERROR_MSG");
        public final static Property DownloadOrigin = new Property(14, String.class, "downloadOrigin", false, "DOWNLOAD_ORIGIN");
        public final static Property ExtraData = new Property(15, String.class, "extraData", false, "EXTRA_DATA");
    }

}
