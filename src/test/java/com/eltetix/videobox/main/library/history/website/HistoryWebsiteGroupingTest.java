/*
 * Checks that website history loads as a flat list with a date bar ahead of each day's sites.
 * Within a day, sites run newest first, and days run newest first. Visits are written straight
 * into the database table with chosen times, and the data source's callback result is awaited.
 */
package com.eltetix.videobox.main.library.history.website;


import com.eltetix.common.TestDb;
import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.LoadCallback;
import com.eltetix.videobox.main.library.history.item.WebsiteHistoryItem;
import com.eltetix.videobox.settings.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HistoryWebsiteGroupingTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.init();
        TestDb.reset();
    }

    /**
     * Returns the current time moved back daysAgo days, at the given hour and minute 0, with
     * seconds and milliseconds kept. For example, at(1, 20) is yesterday at 20:00.
     */
    private static long at(int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    private static void visit(String host, long time) {
        // Inserts directly through the DAO. The null id lets the database assign one, and the host
        // is used for both text fields.
        GreenDaoDatabase.getInstance().getDaoSession().getHistoryWebsiteInfoDao()
                .insert(new HistoryWebsiteInfo(null, host, host, time, 1));
    }

    @Test
    public void sitesAreGroupedUnderOneBarPerDayNewestFirst() throws Exception {
        // The visits are inserted out of time order, so the expected order can only come from the
        // data source's sorting.
        visit("http://b.example", at(0, 9));
        visit("http://old.example", at(1, 20));
        visit("http://a.example", at(0, 11));

        final AtomicReference<List<HistoryItem>> loaded = new AtomicReference<>();
        new HistoryWebsiteDataSource().loadItems(300, new LoadCallback() {
            @Override
            public void onLoaded(List<HistoryItem> items) {
                // Only onLoaded sets the result. If onEmpty were called, the wait below would time
                // out and the test fail.
                loaded.set(items);
            }

            @Override
            public void onEmpty() {
            }
        });
        // Loading calls back asynchronously, so this polls until the callback has stored the
        // items.
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded.get() != null;
            }
        }));

        List<HistoryItem> items = loaded.get();
        int[] types = new int[items.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = items.get(i).viewType;
        }
        // bar, today's two sites (newest first), bar, yesterday's site
        assertArrayEquals(new int[]{202, 201, 201, 202, 201}, types);
        // Index 1 is the first site under today's bar. a.example at 11:00 is newer than b.example
        // at 9:00.
        assertEquals("http://a.example", ((WebsiteHistoryItem) items.get(1)).websiteInfo.getHost());
        // The last item is yesterday's only site, placed under the second bar.
        assertEquals("http://old.example", ((WebsiteHistoryItem) items.get(4)).websiteInfo.getHost());
    }
}
