/*
 * Stores MediaInfoRecord objects in a SQLite table with one row per URI, holding duration, size,
 * width, height, a modification time and flags, through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, the bindValues overloads write an entity into a prepared statement,
 * and the readEntity methods rebuild it from a cursor. All of these share one column order:
 * ordinal n in Properties is SQL parameter n + 1 and cursor column offset + n, so changing a
 * column means changing every one of them together. After an insert, updateKeyAfterInsert puts the
 * new row id into the entity.
 */
package com.eltetix.common.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.eltetix.common.database.model.MediaInfoRecord;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class MediaInfoRecordDao extends AbstractDao<MediaInfoRecord, Long> {

    public static final String TABLENAME = "MEDIA_INFO_RECORD_CACHE";

    /**
     * Properties of entity MediaInfoRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in SQLite's _id column. For example, Flags at
         * ordinal 7 is bound as parameter 8 and read from cursor column offset + 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property Duration = new Property(2, long.class, "duration", false, "DURATION");
        public final static Property Size = new Property(3, long.class, "size", false, "SIZE");
        public final static Property Width = new Property(4, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(5, int.class, "height", false, "HEIGHT");
        public final static Property LastModifyTime = new Property(6, long.class, "lastModifyTime", false, "LAST_MODIFY_TIME");
        public final static Property Flags = new Property(7, long.class, "flags", false, "FLAGS");
    }


    public MediaInfoRecordDao(DaoConfig config) {
        super(config);
    }

    public MediaInfoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same prefix goes on the index statement below, so with ifNotExists both statements
        // do nothing on an existing schema. Without it, running this again on an existing table
        // makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_INFO_RECORD_CACHE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URI\" TEXT NOT NULL ," + // 1: uri
                "\"DURATION\" INTEGER NOT NULL ," + // 2: duration
                "\"SIZE\" INTEGER NOT NULL ," + // 3: size
                "\"WIDTH\" INTEGER NOT NULL ," + // 4: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 5: height
                "\"LAST_MODIFY_TIME\" INTEGER NOT NULL ," + // 6: lastModifyTime
                "\"FLAGS\" INTEGER NOT NULL );"); // 7: flags

        // The unique index allows at most one row per URI, so a plain insert of a second row with
        // an existing URI fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MEDIA_INFO_RECORD_CACHE_URI ON \"MEDIA_INFO_RECORD_CACHE\"" +
                " (\"URI\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // SQLite drops the URI index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_INFO_RECORD_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaInfoRecord entity) {
        // Clearing resets every parameter to NULL, so a reused statement does not keep the
        // previous entity's id when this one has none.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and because _id is an INTEGER PRIMARY KEY, SQLite
        // then assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // There is no null check because the URI column is NOT NULL, so a URI must be set before
        // the entity is written.
        stmt.bindString(2, entity.getUri());
        stmt.bindLong(3, entity.getDuration());
        stmt.bindLong(4, entity.getSize());
        stmt.bindLong(5, entity.getWidth());
        stmt.bindLong(6, entity.getHeight());
        stmt.bindLong(7, entity.getLastModifyTime());
        stmt.bindLong(8, entity.getFlags());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaInfoRecord entity) {
        // Must bind exactly as the DatabaseStatement overload does.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUri());
        stmt.bindLong(3, entity.getDuration());
        stmt.bindLong(4, entity.getSize());
        stmt.bindLong(5, entity.getWidth());
        stmt.bindLong(6, entity.getHeight());
        stmt.bindLong(7, entity.getLastModifyTime());
        stmt.bindLong(8, entity.getFlags());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is nonzero when this entity's columns follow another entity's columns in a
        // joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MediaInfoRecord readEntity(Cursor cursor, int offset) {
        // Constructor argument n comes from column offset + n; with offset 3, uri is read from
        // column 4 and flags from column 10. Only id is null-checked, because every other column
        // is NOT NULL.
        MediaInfoRecord entity = new MediaInfoRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // uri
                cursor.getLong(offset + 2), // duration
                cursor.getLong(offset + 3), // size
                cursor.getInt(offset + 4), // width
                cursor.getInt(offset + 5), // height
                cursor.getLong(offset + 6), // lastModifyTime
                cursor.getLong(offset + 7) // flags
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MediaInfoRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.getString(offset + 1));
        entity.setDuration(cursor.getLong(offset + 2));
        entity.setSize(cursor.getLong(offset + 3));
        entity.setWidth(cursor.getInt(offset + 4));
        entity.setHeight(cursor.getInt(offset + 5));
        entity.setLastModifyTime(cursor.getLong(offset + 6));
        entity.setFlags(cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MediaInfoRecord entity, long rowId) {
        // Stores the row id SQLite used, whether assigned or explicitly bound, so later updates
        // and deletes can find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MediaInfoRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaInfoRecord entity) {
        // Expects a non-null entity, unlike getKey; false means no row id has been set yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to the base class that entities can be changed in place, which
        // updateKeyAfterInsert and the in-place readEntity do through setters.
        return true;
    }

}
