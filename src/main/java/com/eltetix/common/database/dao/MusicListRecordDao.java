/*
 * Stores MusicListRecord objects in a SQLite table of four columns: an auto-assigned id, an
 * optional URI, a selected flag and an optional data string, through greenDAO's AbstractDao. The
 * bindValues overloads write an entity into a statement and the readEntity methods rebuild it, and
 * both follow the column order fixed by Properties and createTable. Unlike the URI in the media
 * and history tables, this URI is nullable and carries no unique index, so several rows may share
 * a URI or have none.
 */
package com.eltetix.common.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.eltetix.common.database.model.MusicListRecord;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class MusicListRecordDao extends AbstractDao<MusicListRecord, Long> {

    public static final String TABLENAME = "MUSIC_LIST_RECORD";

    /**
     * Properties of entity MusicListRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        /**
         * The boolean is stored as INTEGER 1 or 0, at parameter 3 and cursor column offset + 2.
         */
        public final static Property Selected = new Property(2, boolean.class, "selected", false, "SELECTED");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
    }


    public MusicListRecordDao(DaoConfig config) {
        super(config);
    }

    public MusicListRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only SELECTED is NOT NULL here; URI and DATA accept NULL, which matches the null checks
        // in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_LIST_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URI\" TEXT," + // 1: uri
                "\"SELECTED\" INTEGER NOT NULL ," + // 2: selected
                "\"DATA\" TEXT);"); // 3: data
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_LIST_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicListRecord entity) {
        // Clearing first matters more here because any null string is simply left unbound, so it
        // must start as NULL rather than as a value from an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
        // true is written as 1 and false as 0.
        stmt.bindLong(3, entity.getSelected() ? 1L : 0L);

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicListRecord entity) {
        // Must stay identical to the DatabaseStatement overload above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
        stmt.bindLong(3, entity.getSelected() ? 1L : 0L);

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor, which is nonzero in
        // joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MusicListRecord readEntity(Cursor cursor, int offset) {
        // A stored 1 reads back as true and 0 as false, because any nonzero short counts as
        // selected. Nullable strings are checked with isNull so that NULL becomes a Java null.
        MusicListRecord entity = new MusicListRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
                cursor.getShort(offset + 2) != 0, // selected
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicListRecord entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSelected(cursor.getShort(offset + 2) != 0);
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(MusicListRecord entity, long rowId) {
        // Writes the row id that SQLite assigned to an entity inserted with a null id back into
        // that entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MusicListRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MusicListRecord entity) {
        // Expects a non-null entity; a null id means the record has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
