/*
 * Stores PlayHistoryRecord objects in a SQLite table of eighteen columns, through greenDAO's
 * AbstractDao. Each row is keyed by a unique, required URI and holds optional links, a title,
 * dimensions, duration, a playback position, a modification time, several integer type codes, a
 * source string and extra data. createTable fixes the column order, Properties gives each column
 * its ordinal, and both bindValues overloads and both readEntity methods must follow that order
 * exactly. Ordinal n maps to SQL parameter n + 1 and to cursor column offset + n. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity.
 */
package com.eltetix.common.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.eltetix.common.database.model.PlayHistoryRecord;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class PlayHistoryRecordDao extends AbstractDao<PlayHistoryRecord, Long> {

    public static final String TABLENAME = "PLAY_HISTORY_RECORDS";

    /**
     * Properties of entity PlayHistoryRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 17, so bindValues uses parameters 1 to 18 and readEntity reads
         * columns offset through offset + 17.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property PlayUri = new Property(2, String.class, "playUri", false, "PLAY_URI");
        public final static Property DownloadUrl = new Property(3, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property RefUrl = new Property(4, String.class, "refUrl", false, "REF_URL");
        public final static Property ImageUrl = new Property(5, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Size = new Property(7, long.class, "size", false, "SIZE");
        public final static Property Width = new Property(8, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(9, int.class, "height", false, "HEIGHT");
        public final static Property Duration = new Property(10, long.class, "duration", false, "DURATION");
        public final static Property PlaybackPosition = new Property(11, long.class, "playbackPosition", false, "PLAYBACK_POSITION");
        public final static Property LastModifyTime = new Property(12, long.class, "lastModifyTime", false, "LAST_MODIFY_TIME");
        public final static Property RecordType = new Property(13, int.class, "recordType", false, "RECORD_TYPE");
        public final static Property PlayType = new Property(14, int.class, "playType", false, "PLAY_TYPE");
        /**
         * VideoFrom sits between the integer columns at ordinal 15, so the bind and read code
         * alternates between string and integer handling here instead of grouping by type.
         */
        public final static Property VideoFrom = new Property(15, String.class, "videoFrom", false, "VIDEO_FROM");
        public final static Property MediaType = new Property(16, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property ExtraData = new Property(17, String.class, "extraData", false, "EXTRA_DATA");
    }


    public PlayHistoryRecordDao(DaoConfig config) {
        super(config);
    }

    public PlayHistoryRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The URI and every integer column are NOT NULL, and every other TEXT column accepts NULL;
        // the null checks in bindValues and readEntity follow this split exactly.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_HISTORY_RECORDS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URI\" TEXT NOT NULL ," + // 1: uri
                "\"PLAY_URI\" TEXT," + // 2: playUri
                "\"DOWNLOAD_URL\" TEXT," + // 3: downloadUrl
                "\"REF_URL\" TEXT," + // 4: refUrl
                "\"IMAGE_URL\" TEXT," + // 5: imageUrl
                "\"TITLE\" TEXT," + // 6: title
                "\"SIZE\" INTEGER NOT NULL ," + // 7: size
                "\"WIDTH\" INTEGER NOT NULL ," + // 8: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 9: height
                "\"DURATION\" INTEGER NOT NULL ," + // 10: duration
                "\"PLAYBACK_POSITION\" INTEGER NOT NULL ," + // 11: playbackPosition
                "\"LAST_MODIFY_TIME\" INTEGER NOT NULL ," + // 12: lastModifyTime
                "\"RECORD_TYPE\" INTEGER NOT NULL ," + // 13: recordType
                "\"PLAY_TYPE\" INTEGER NOT NULL ," + // 14: playType
                "\"VIDEO_FROM\" TEXT," + // 15: videoFrom
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 16: mediaType
                "\"EXTRA_DATA\" TEXT);"); // 17: extraData

        // This allows one history row per URI, so a plain insert of a second row with an existing
        // URI fails on this index. The shared constraint prefix makes the statement do nothing
        // when the index already exists and ifNotExists is set.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PLAY_HISTORY_RECORDS_URI ON \"PLAY_HISTORY_RECORDS\"" +
                " (\"URI\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // SQLite removes the URI index along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_HISTORY_RECORDS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayHistoryRecord entity) {
        // Clearing resets all eighteen parameters to NULL, so each nullable string that is skipped
        // below stays NULL instead of keeping the previous entity's value on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL on insert, and SQLite then assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // There is no null check because URI is NOT NULL; a record without a URI cannot be
        // written.
        stmt.bindString(2, entity.getUri());

        // Each nullable string is bound only when present, and otherwise stays NULL from
        // clearBindings.
        String playUri = entity.getPlayUri();
        if (playUri != null) {
            stmt.bindString(3, playUri);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }

        String refUrl = entity.getRefUrl();
        if (refUrl != null) {
            stmt.bindString(5, refUrl);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(6, imageUrl);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
        // Primitive fields are always bound. Width, height and the int type codes are widened to
        // long, and readEntity narrows them back with getInt.
        stmt.bindLong(8, entity.getSize());
        stmt.bindLong(9, entity.getWidth());
        stmt.bindLong(10, entity.getHeight());
        stmt.bindLong(11, entity.getDuration());
        stmt.bindLong(12, entity.getPlaybackPosition());
        stmt.bindLong(13, entity.getLastModifyTime());
        stmt.bindLong(14, entity.getRecordType());
        stmt.bindLong(15, entity.getPlayType());

        String videoFrom = entity.getVideoFrom();
        if (videoFrom != null) {
            stmt.bindString(16, videoFrom);
        }
        // MediaType is parameter 17, after videoFrom at 16; swapping these would store values in
        // the wrong columns without any error.
        stmt.bindLong(17, entity.getMediaType());

        String extraData = entity.getExtraData();
        if (extraData != null) {
            stmt.bindString(18, extraData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayHistoryRecord entity) {
        // This overload targets Android's SQLiteStatement and must bind the same eighteen
        // parameters in the same order as the DatabaseStatement version.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUri());

        String playUri = entity.getPlayUri();
        if (playUri != null) {
            stmt.bindString(3, playUri);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }

        String refUrl = entity.getRefUrl();
        if (refUrl != null) {
            stmt.bindString(5, refUrl);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(6, imageUrl);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
        stmt.bindLong(8, entity.getSize());
        stmt.bindLong(9, entity.getWidth());
        stmt.bindLong(10, entity.getHeight());
        stmt.bindLong(11, entity.getDuration());
        stmt.bindLong(12, entity.getPlaybackPosition());
        stmt.bindLong(13, entity.getLastModifyTime());
        stmt.bindLong(14, entity.getRecordType());
        stmt.bindLong(15, entity.getPlayType());

        String videoFrom = entity.getVideoFrom();
        if (videoFrom != null) {
            stmt.bindString(16, videoFrom);
        }
        stmt.bindLong(17, entity.getMediaType());

        String extraData = entity.getExtraData();
        if (extraData != null) {
            stmt.bindString(18, extraData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the _id column starting at the offset, without building the rest of the
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlayHistoryRecord readEntity(Cursor cursor, int offset) {
        // Argument n comes from column offset + n; with offset 0, title is read from column 6,
        // playbackPosition from 11 and extraData from 17. URI and the numeric columns are read
        // without isNull because they are NOT NULL, and every optional string turns a stored NULL
        // into a Java null.
        PlayHistoryRecord entity = new PlayHistoryRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // uri
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // playUri
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // downloadUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // refUrl
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageUrl
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
                cursor.getLong(offset + 7), // size
                cursor.getInt(offset + 8), // width
                cursor.getInt(offset + 9), // height
                cursor.getLong(offset + 10), // duration
                cursor.getLong(offset + 11), // playbackPosition
                cursor.getLong(offset + 12), // lastModifyTime
                cursor.getInt(offset + 13), // recordType
                cursor.getInt(offset + 14), // playType
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // videoFrom
                cursor.getInt(offset + 16), // mediaType
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // extraData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayHistoryRecord entity, int offset) {
        // Refreshes an existing entity field by field with the same offsets and null handling as
        // the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.getString(offset + 1));
        entity.setPlayUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRefUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSize(cursor.getLong(offset + 7));
        entity.setWidth(cursor.getInt(offset + 8));
        entity.setHeight(cursor.getInt(offset + 9));
        entity.setDuration(cursor.getLong(offset + 10));
        entity.setPlaybackPosition(cursor.getLong(offset + 11));
        entity.setLastModifyTime(cursor.getLong(offset + 12));
        entity.setRecordType(cursor.getInt(offset + 13));
        entity.setPlayType(cursor.getInt(offset + 14));
        entity.setVideoFrom(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMediaType(cursor.getInt(offset + 16));
        entity.setExtraData(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected final Long updateKeyAfterInsert(PlayHistoryRecord entity, long rowId) {
        // Stores the row id used for the insert in the entity, so later updates and deletes can
        // address the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlayHistoryRecord entity) {
        // Returns null for a null entity as well as for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayHistoryRecord entity) {
        // Expects a non-null entity; false means the record has no row id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to the base class that the entity can be changed in place, which
        // updateKeyAfterInsert and the in-place readEntity do through its setters.
        return true;
    }

}
