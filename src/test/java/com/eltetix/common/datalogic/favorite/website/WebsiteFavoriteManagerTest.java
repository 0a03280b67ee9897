/*
 * Tests WebsiteFavoriteManager on an emptied database. The manager loads its list on the DB read
 * executor, AddFavoriteTask runs on the write executor, and remove changes memory at once while
 * the table changes later on the write executor. The tests drain the matching queue through TestDb
 * before each database check, so every check sees the work queued before it. The second test
 * compares the in-memory list with what FavoriteStorage.loadAll reads from the table.
 */
package com.eltetix.common.datalogic.favorite.website;

import com.eltetix.common.TestDb;
import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.model.Favorite;
import com.eltetix.x.common.executor.ThreadPools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WebsiteFavoriteManagerTest {

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
    }

    @Test
    public void addContainsRemove() throws Exception {
        WebsiteFavoriteManager manager = WebsiteFavoriteManager.getInstance();
        // Draining the read queue lets the load that getInstance queued finish, so loaded is true
        // before contains is called.
        TestDb.drainReads();
        assertTrue(manager.loaded);
        assertFalse(manager.contains("https://news.example/", null));

        // As the browser's favourite button does it.
        ThreadPools.DbExecutors.executeWrite(new AddFavoriteTask(manager, "https://news.example/",
                "https://news.example/today", "News", "browser", null));
        // The row exists only after the write queue has run the task.
        TestDb.drainWrites();

        // Matching normalises the URL (case of the host, trailing slash); the finish URL alone also matches.
        assertTrue(manager.contains("https://NEWS.example", null));
        assertTrue(manager.contains(null, "https://news.example/today"));
        assertEquals(1, GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao().count());

        // Memory is checked right after remove, before any drain, while the row count is only
        // checked after the write queue has run.
        manager.remove("https://news.example/", null, null, "myfavorite");
        assertFalse(manager.contains("https://news.example/", "https://news.example/today"));
        TestDb.drainWrites();
        assertEquals(0, GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao().count());
    }

    @Test
    public void removeDeletesFromTheDatabaseTheEntryItDropsFromMemory() throws Exception {
        WebsiteFavoriteManager manager = WebsiteFavoriteManager.getInstance();
        TestDb.drainReads();
        // A's finish URL equals P's start URL, and the remove below passes that URL as both start
        // and finish. The test expects only P to leave memory and the table.
        ThreadPools.DbExecutors.executeWrite(new AddFavoriteTask(manager, "https://a.example/",
                "https://p.example/", "A", "browser", null));
        ThreadPools.DbExecutors.executeWrite(new AddFavoriteTask(manager, "https://p.example/",
                "https://q.example/", "P", "browser", null));
        TestDb.drainWrites();

        // The browser's favourite button passes the page url as both start and finish url.
        manager.remove("https://p.example/", "https://p.example/", null, "browser");
        TestDb.drainWrites();

        // What a restart would load is what memory holds.
        assertEquals(Arrays.asList("https://a.example/"), startUrls(manager.favorites));
        assertEquals(startUrls(manager.favorites), startUrls(FavoriteStorage.loadAll()));
    }

    /**
     * Keeps the list order, so comparing the results also checks that memory and storage hold the
     * entries in the same order.
     */
    private static List<String> startUrls(List<Favorite> favorites) {
        List<String> urls = new ArrayList<>();
        for (Favorite favorite : favorites) {
            urls.add(favorite.getStartUrl());
        }
        return urls;
    }
}
