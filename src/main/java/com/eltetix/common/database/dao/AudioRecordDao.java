/*
 * Maps AudioRecord objects to rows of the AUDIO_RECORD table for greenDAO, with a Long _id key
 * that SQLite assigns on insert. createTable and dropTable manage the schema. The two bindValues
 * overloads write an entity's nine fields into statement parameters 1 to 9. The readEntity methods
 * and readKey read the same nine columns back from a cursor, starting at a given offset. The
 * Property ordinals 0 to 8, the column order in createTable, the bind indexes and the cursor
 * offsets all follow one order, so adding or moving a column means changing all four together.
 */
package com.eltetix.common.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.eltetix.common.database.model.AudioRecord;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class AudioRecordDao extends AbstractDao<AudioRecord, Long> {

    public static final String TABLENAME = "AUDIO_RECORD";

    
    /**
     * Column descriptors in table order: each ordinal is the column's cursor offset relative to
     * the read offset, and the last argument is the SQL column name, e.g. createTime is stored as
     * CREATE_TIME.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Size = new Property(3, long.class, "size", false, "SIZE");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property Artist = new Property(6, String.class, "artist", false, "ARTIST");
        public final static Property AlbumTitle = new Property(7, String.class, "albumTitle", false, "ALBUM_TITLE");
        public final static Property IsDownloadTask = new Property(8, boolean.class, "isDownloadTask", false, "IS_DOWNLOAD_TASK");
    }


    public AudioRecordDao(DaoConfig config) {
        super(config);
    }
    
    public AudioRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "AUDIO_RECORD"
        // (...), so running it on a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // URI is NOT NULL UNIQUE, so two records with the same uri cannot both be stored; the
        // primitive long and boolean fields map to NOT NULL columns, while the String fields other
        // than uri may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URI\" TEXT NOT NULL UNIQUE ," + // 1: uri
                "\"TITLE\" TEXT," + // 2: title
                "\"SIZE\" INTEGER NOT NULL ," + // 3: size
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"ARTIST\" TEXT," + // 6: artist
                "\"ALBUM_TITLE\" TEXT," + // 7: albumTitle
                "\"IS_DOWNLOAD_TASK\" INTEGER NOT NULL );"); // 8: isDownloadTask
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioRecord entity) {
        // Clearing first matters because the statement is reused: a nullable field skipped below
        // stays unbound and is written as SQL NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so _id is NULL and the INTEGER PRIMARY KEY
        // AUTOINCREMENT column receives a new row id from SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        // uri is bound with no null check, matching its NOT NULL column, so every stored entity
        // must carry a uri.
        stmt.bindString(2, entity.getUri());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getSize());
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getDuration());
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(7, artist);
        }
 
        String albumTitle = entity.getAlbumTitle();
        if (albumTitle != null) {
            stmt.bindString(8, albumTitle);
        }
        // true is stored as 1 and false as 0; the readEntity methods turn these back with
        // getShort(...) != 0.
        stmt.bindLong(9, entity.getIsDownloadTask() ? 1L: 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, but on a raw Android SQLiteStatement; the
     * two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUri());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getSize());
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getDuration());
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(7, artist);
        }
 
        String albumTitle = entity.getAlbumTitle();
        if (albumTitle != null) {
            stmt.bindString(8, albumTitle);
        }
        stmt.bindLong(9, entity.getIsDownloadTask() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AudioRecord readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so a NULL becomes a Java null, while NOT NULL
        // columns are read directly; for IS_DOWNLOAD_TASK a stored 1 gives true and 0 gives false.
        AudioRecord entity = new AudioRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // uri
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getLong(offset + 3), // size
            cursor.getLong(offset + 4), // createTime
            cursor.getLong(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // artist
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // albumTitle
            cursor.getShort(offset + 8) != 0 // isDownloadTask
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AudioRecord entity, int offset) {
        // Fills an existing entity from the same columns and offsets as the constructing form
        // above, so a change to one must be mirrored in the other.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.getLong(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setArtist(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAlbumTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsDownloadTask(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AudioRecord entity, long rowId) {
        // Copies the new row id into the entity, e.g. inserting an AudioRecord with id null that
        // lands at row 42 leaves getId() returning 42 and returns 42 as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AudioRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(AudioRecord entity) {
        // An entity with a null id counts as not yet stored; the entity itself must not be null
        // here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
