/*
 * Maps Favorite objects to the FAVORITE table for greenDAO: bindValues writes eight fields to
 * parameters 1 to 8, and readEntity reads them back from cursor columns offset+0 to offset+7.
 * createTable fixes that column order, and the Properties ordinals must follow it so query
 * conditions reach the right columns. After an insert, updateKeyAfterInsert writes the row id
 * SQLite chose into the entity.
 */
package com.eltetix.common.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.eltetix.common.database.model.Favorite;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * A null id marks a favorite not yet stored.
 */
public class FavoriteDao extends AbstractDao<Favorite, Long> {
    public static final String TABLENAME = "FAVORITE";

    @Override
    protected final void bindValues(DatabaseStatement stmt, Favorite entity) {
        // Statements are reused, so fields skipped as null become SQL NULL only because the
        // bindings are cleared first.
        stmt.clearBindings();
        Long localId = entity.getId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
        // startUrl is bound with no null check and its column is NOT NULL, so it must be set
        // before saving; the column has no UNIQUE constraint, so the same URL may be stored more
        // than once.
        stmt.bindString(2, entity.getStartUrl());

        String finishUrl = entity.getFinishUrl();
        if (finishUrl != null) {
            stmt.bindString(3, finishUrl);
        }
        // userId, time and seq are bound on every call, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getUserId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getSeq());
    }

    /**
     * Mirrors the DatabaseStatement overload for the Android SQLiteStatement; both must bind the
     * same fields at the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Favorite entity) {
        stmt.clearBindings();

        Long localId = entity.getId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
        stmt.bindString(2, entity.getStartUrl());

        String finishUrl = entity.getFinishUrl();
        if (finishUrl != null) {
            stmt.bindString(3, finishUrl);
        }
        stmt.bindLong(4, entity.getUserId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getSeq());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column; a NULL id stays null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Favorite readEntity(Cursor cursor, int offset) {
        // Column offset+i holds ordinal i; time and seq are read with getInt although written with
        // bindLong, so only values within int range round-trip.
        Favorite entity = new Favorite( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // startUrl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // finishUrl
                cursor.getLong(offset + 3), // userId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
                cursor.getInt(offset + 6), // time
                cursor.getInt(offset + 7) // seq
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Favorite entity, int offset) {
        // Refills an existing object from the same columns as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartUrl(cursor.getString(offset + 1));
        entity.setFinishUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.getLong(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getInt(offset + 6));
        entity.setSeq(cursor.getInt(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Favorite entity, long rowId) {
        // This table's id has no AUTOINCREMENT, so SQLite may reuse a freed id: after deleting the
        // row with the highest id 7, the next insert can be given 7 again.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Favorite entity) {
        // Returns null for a null entity as well as for an unsaved one.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Favorite entity) {
        // Expects a non-null entity; a null id means the favorite has not been inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, so the base class may change these entities in place through their
        // setters.
        return true;
    }

    /** Properties of entity Favorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 match the readEntity offsets and the createTable order; only Id is
         * flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StartUrl = new Property(1, String.class, "startUrl", false, "START_URL");
        public final static Property FinishUrl = new Property(2, String.class, "finishUrl", false, "FINISH_URL");
        public final static Property UserId = new Property(3, long.class, "userId", false, "USER_ID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property Time = new Property(6, int.class, "time", false, "TIME");
        public final static Property Seq = new Property(7, int.class, "seq", false, "SEQ");
    }

    /**
     * DaoConfig supplies the table's metadata and database to the base class.
     */
    public FavoriteDao(DaoConfig config) {
        super(config);
    }

    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
		// With ifNotExists set, creating an existing table does nothing instead of failing.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here defines the bind indexes (ordinal plus one) and cursor offsets used
        // above.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"START_URL\" TEXT NOT NULL ," + // 1: startUrl
                "\"FINISH_URL\" TEXT," + // 2: finishUrl
                "\"USER_ID\" INTEGER NOT NULL ," + // 3: userId
                "\"TITLE\" TEXT," + // 4: title
                "\"ICON\" TEXT," + // 5: icon
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"SEQ\" INTEGER NOT NULL );"); // 7: seq
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // IF EXISTS makes dropping a missing table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE\"";
        db.execSQL(sql);
    }
}
