/*
 * Checks the greenDAO entities against SQLite under Robolectric. It covers play history with its
 * extra data, the unique URI index and favourites ordered by sequence. TestDb.reset() runs before
 * each test, so every test starts on empty tables. Clearing the session before a read empties
 * greenDAO's identity cache, so the following query loads rows from the table instead of handing
 * back the objects just inserted.
 */
package com.eltetix.common.database;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;

import com.eltetix.common.TestDb;
import com.eltetix.common.database.dao.DaoSession;
import com.eltetix.common.database.dao.FavoriteDao;
import com.eltetix.common.database.dao.PlayHistoryRecordDao;
import com.eltetix.common.database.model.Favorite;
import com.eltetix.common.database.model.PlayHistoryRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoDatabaseTest {

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
    }

    /**
     * Builds an unsaved record whose title is taken from the URI; "/sdcard/a.mp4" gives
     * "t-/sdcard/a.mp4". A loaded title therefore shows which row came back.
     */
    private static PlayHistoryRecord record(String uri, long position) {
        PlayHistoryRecord r = new PlayHistoryRecord();
        r.setUri(uri);
        r.setTitle("t-" + uri);
        r.setPlaybackPosition(position);
        return r;
    }

    @Test
    public void playHistoryRoundTripAndUniqueUri() {
        DaoSession session = GreenDaoDatabase.getInstance().getDaoSession();
        assertNotNull(RuntimeEnvironment.getApplication().getDatabasePath(GreenDaoDatabase.DB_NAME));
        PlayHistoryRecordDao dao = session.getPlayHistoryRecordDao();

        PlayHistoryRecord a = record("/sdcard/a.mp4", 10);
        // The extra fields are committed through the editor before the insert so that they are
        // stored with the row. Singers must come back as the same ordered list, and a field never
        // set, such as the video id, must stay null.
        a.getExtraEditor().putResType("song").putResId("42").putSingers(Arrays.asList("x", "y")).commitChanges();
        long id = dao.insert(a);
        // insert writes the generated key back into the entity, so a.getId() equals the returned
        // row id.
        assertEquals(Long.valueOf(id), a.getId());

        session.clear();
        PlayHistoryRecord loaded = dao.queryBuilder().where(PlayHistoryRecordDao.Properties.Uri.eq("/sdcard/a.mp4")).unique();
        assertEquals("t-/sdcard/a.mp4", loaded.getTitle());
        assertEquals("song", loaded.getExtra().getResType());
        assertEquals("42", loaded.getExtra().getResId());
        assertEquals(Arrays.asList("x", "y"), loaded.getExtra().getSingers());
        assertNull(loaded.getExtra().getVideoId());

        loaded.setPlaybackPosition(99);
        dao.update(loaded);
        session.clear();
        // Because the session was cleared, load reads the row again, and 99 shows that update
        // reached the table.
        assertEquals(99, dao.load(id).getPlaybackPosition());

        // URI carries a unique index: a plain insert of the same URI fails ...
        try {
            dao.insert(record("/sdcard/a.mp4", 1));
            fail("duplicate URI inserted");
        } catch (SQLiteConstraintException expected) {
        }
        // ... and insertOrReplace replaces the row instead of adding one.
        dao.insertOrReplace(record("/sdcard/a.mp4", 5));
        List<PlayHistoryRecord> all = dao.loadAll();
        assertEquals(1, all.size());
        assertEquals(5, all.get(0).getPlaybackPosition());

        dao.delete(all.get(0));
        assertEquals(0, dao.count());
    }

    @Test
    public void favoriteRoundTrip() {
        FavoriteDao dao = GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao();
        Favorite f = new Favorite(null, "https://a.example/", null, 0L, "A", null, 0, 3);
        dao.insert(f);
        Favorite g = new Favorite(null, "https://b.example/", "https://b.example/x", 0L, "B", null, 0, 4);
        dao.insert(g);

        GreenDaoDatabase.getInstance().getDaoSession().clear();
        // Descending Seq must give g before f, so g was given the larger sequence value. The
        // finish URL checks tie the third constructor argument to getFinishUrl.
        List<Favorite> all = dao.queryBuilder().orderDesc(FavoriteDao.Properties.Seq).list();
        assertEquals(Arrays.asList(g, f), all);
        assertEquals("https://b.example/x", all.get(0).getFinishUrl());
        assertNull(all.get(1).getFinishUrl());

        // insert filled in f's id, so deleting by that key leaves only g.
        dao.deleteByKey(f.getId());
        assertEquals(1, dao.count());
    }
}
