/*
 * Maps VideoRecord entities to rows of a seventeen-column SQLite table for greenDAO's AbstractDao,
 * which prepares statements, runs queries and calls the overrides here. createTable and dropTable
 * manage the schema, bindValues copies an entity into an insert or update statement, and readKey
 * and the two readEntity forms build or refill an entity from a cursor row. Every step walks the
 * columns in one shared order: Property ordinal n is column n in CREATE TABLE, cursor position
 * offset + n and bind parameter n + 1. The two boolean fields are stored as 1 or 0 in INTEGER
 * columns.
 */
package com.eltetix.common.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.eltetix.common.database.model.VideoRecord;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "VIDEO_RECORD".
*/
public class VideoRecordDao extends AbstractDao<VideoRecord, Long> {

    /**
     * Must equal the quoted table name written into createTable and dropTable.
     */
    public static final String TABLENAME = "VIDEO_RECORD";

    /**
     * Properties of entity VideoRecord.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key, whose Java field id maps to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Size = new Property(3, long.class, "size", false, "SIZE");
        public final static Property Height = new Property(4, int.class, "height", false, "HEIGHT");
        public final static Property Width = new Property(5, int.class, "width", false, "WIDTH");
        public final static Property CreateTime = new Property(6, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Duration = new Property(7, long.class, "duration", false, "DURATION");
        /**
         * Declared boolean but kept in an INTEGER column, so bindValues writes 1 or 0 and
         * readEntity turns any nonzero value into true; HasEncrypt works the same way.
         */
        public final static Property IsDownloadTask = new Property(8, boolean.class, "isDownloadTask", false, "IS_DOWNLOAD_TASK");
        public final static Property SourceTag = new Property(9, String.class, "sourceTag", false, "SOURCE_TAG");
        public final static Property FolderName = new Property(10, String.class, "folderName", false, "FOLDER_NAME");
        public final static Property AlbumKey = new Property(11, String.class, "albumKey", false, "ALBUM_KEY");
        public final static Property HasEncrypt = new Property(12, boolean.class, "hasEncrypt", false, "HAS_ENCRYPT");
        public final static Property BeforeEncryptPath = new Property(13, String.class, "beforeEncryptPath", false, "BEFORE_ENCRYPT_PATH");
        public final static Property EncryptTime = new Property(14, long.class, "encryptTime", false, "ENCRYPT_TIME");
        public final static Property PlayPosition = new Property(15, long.class, "playPosition", false, "PLAY_POSITION");
        public final static Property LastPlayTime = new Property(16, long.class, "lastPlayTime", false, "LAST_PLAY_TIME");
    }


    public VideoRecordDao(DaoConfig config) {
        super(config);
    }
    
    public VideoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so running
        // it on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, and the UNIQUE
        // constraint on URI makes a plain insert of a uri already stored fail. Besides _id, only
        // TITLE, SOURCE_TAG, FOLDER_NAME, ALBUM_KEY and BEFORE_ENCRYPT_PATH lack NOT NULL, which
        // is why only those fields are null-checked when binding and reading.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URI\" TEXT NOT NULL UNIQUE ," + // 1: uri
                "\"TITLE\" TEXT," + // 2: title
                "\"SIZE\" INTEGER NOT NULL ," + // 3: size
                "\"HEIGHT\" INTEGER NOT NULL ," + // 4: height
                "\"WIDTH\" INTEGER NOT NULL ," + // 5: width
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: createTime
                "\"DURATION\" INTEGER NOT NULL ," + // 7: duration
                "\"IS_DOWNLOAD_TASK\" INTEGER NOT NULL ," + // 8: isDownloadTask
                "\"SOURCE_TAG\" TEXT," + // 9: sourceTag
                "\"FOLDER_NAME\" TEXT," + // 10: folderName
                "\"ALBUM_KEY\" TEXT," + // 11: albumKey
                "\"HAS_ENCRYPT\" INTEGER NOT NULL ," + // 12: hasEncrypt
                "\"BEFORE_ENCRYPT_PATH\" TEXT," + // 13: beforeEncryptPath
                "\"ENCRYPT_TIME\" INTEGER NOT NULL ," + // 14: encryptTime
                "\"PLAY_POSITION\" INTEGER NOT NULL ," + // 15: playPosition
                "\"LAST_PLAY_TIME\" INTEGER NOT NULL );"); // 16: lastPlayTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // ifExists adds "IF EXISTS ", so dropping a table that is not there does nothing rather
        // than throwing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoRecord entity) {
        // The statement is reused across entities, so clearing first makes every parameter skipped
        // below (a null id or nullable text) bind as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id on insert and
        // updateKeyAfterInsert copies it back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // uri is bound without a null check because its column is NOT NULL; its ordinal 1 plus one
        // gives parameter 2.
        stmt.bindString(2, entity.getUri());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getSize());
        stmt.bindLong(5, entity.getHeight());
        stmt.bindLong(6, entity.getWidth());
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getDuration());
        // true binds 1L and false binds 0L, matching the != 0 test used when reading.
        stmt.bindLong(9, entity.getIsDownloadTask() ? 1L: 0L);
 
        // sourceTag has ordinal 9, so it binds to parameter 10; when null the bind is skipped and
        // the cleared parameter stays NULL.
        String sourceTag = entity.getSourceTag();
        if (sourceTag != null) {
            stmt.bindString(10, sourceTag);
        }
 
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(11, folderName);
        }
 
        String albumKey = entity.getAlbumKey();
        if (albumKey != null) {
            stmt.bindString(12, albumKey);
        }
        stmt.bindLong(13, entity.getHasEncrypt() ? 1L: 0L);
 
        String beforeEncryptPath = entity.getBeforeEncryptPath();
        if (beforeEncryptPath != null) {
            stmt.bindString(14, beforeEncryptPath);
        }
        stmt.bindLong(15, entity.getEncryptTime());
        stmt.bindLong(16, entity.getPlayPosition());
        stmt.bindLong(17, entity.getLastPlayTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoRecord entity) {
        // Binds the same parameters as the DatabaseStatement overload, one for one, for a raw
        // SQLiteStatement; a column change must be made in both.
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
        stmt.bindLong(5, entity.getHeight());
        stmt.bindLong(6, entity.getWidth());
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getDuration());
        stmt.bindLong(9, entity.getIsDownloadTask() ? 1L: 0L);
 
        String sourceTag = entity.getSourceTag();
        if (sourceTag != null) {
            stmt.bindString(10, sourceTag);
        }
 
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(11, folderName);
        }
 
        String albumKey = entity.getAlbumKey();
        if (albumKey != null) {
            stmt.bindString(12, albumKey);
        }
        stmt.bindLong(13, entity.getHasEncrypt() ? 1L: 0L);
 
        String beforeEncryptPath = entity.getBeforeEncryptPath();
        if (beforeEncryptPath != null) {
            stmt.bindString(14, beforeEncryptPath);
        }
        stmt.bindLong(15, entity.getEncryptTime());
        stmt.bindLong(16, entity.getPlayPosition());
        stmt.bindLong(17, entity.getLastPlayTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; with offset 5 the id is read
        // from column 5 and lastPlayTime from column 21.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public VideoRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order and must match the order of the VideoRecord constructor's
        // parameters; the id and the five nullable text columns are the only ones checked for
        // NULL.
        VideoRecord entity = new VideoRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // uri
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getLong(offset + 3), // size
            cursor.getInt(offset + 4), // height
            cursor.getInt(offset + 5), // width
            cursor.getLong(offset + 6), // createTime
            cursor.getLong(offset + 7), // duration
            cursor.getShort(offset + 8) != 0, // isDownloadTask
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sourceTag
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // folderName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // albumKey
            cursor.getShort(offset + 12) != 0, // hasEncrypt
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // beforeEncryptPath
            cursor.getLong(offset + 14), // encryptTime
            cursor.getLong(offset + 15), // playPosition
            cursor.getLong(offset + 16) // lastPlayTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VideoRecord entity, int offset) {
        // Refills an existing instance through its setters, reading the same positions as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.getLong(offset + 3));
        entity.setHeight(cursor.getInt(offset + 4));
        entity.setWidth(cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
        entity.setDuration(cursor.getLong(offset + 7));
        // getShort(...) != 0 turns the stored 1 into true and 0 into false.
        entity.setIsDownloadTask(cursor.getShort(offset + 8) != 0);
        entity.setSourceTag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFolderName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAlbumKey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHasEncrypt(cursor.getShort(offset + 12) != 0);
        entity.setBeforeEncryptPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEncryptTime(cursor.getLong(offset + 14));
        entity.setPlayPosition(cursor.getLong(offset + 15));
        entity.setLastPlayTime(cursor.getLong(offset + 16));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(VideoRecord entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it makes hasKey true afterwards, so
        // later calls address this row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VideoRecord entity) {
        // Returns null both for a null entity and for one whose id has not been set yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoRecord entity) {
        // Unlike getKey, a null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true means entity fields may be written, which updateKeyAfterInsert and the
        // three-argument readEntity rely on.
        return true;
    }
    
}
