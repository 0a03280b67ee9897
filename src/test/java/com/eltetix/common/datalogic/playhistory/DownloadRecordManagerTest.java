/*
 * Checks how DownloadRecordManager keeps play progress. An unforced update keeps the furthest
 * position and a forced one may move it back. Saves happen on the DB write executor and are
 * drained before each database check. A local proxy URL finds the row stored under its path, and
 * loadAll hands out the same objects its records map holds.
 */
package com.eltetix.common.datalogic.playhistory;

import com.eltetix.common.TestDb;
import com.eltetix.common.database.model.PlayHistoryRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadRecordManagerTest {

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
    }

    @Test
    public void progressMovesForwardOnlyUnlessForced() throws Exception {
        DownloadRecordManager manager = DownloadRecordManager.getInstance();
        PlayHistoryRecord record = new PlayHistoryRecord();
        record.setUri("/sdcard/movie one.mp4");

        manager.updateProgress(record, 5000, 60000, false);
        // This unforced update goes back to 3000 with a duration of 0. Neither value replaces the
        // 5000 position or the 60000 duration already set.
        manager.updateProgress(record, 3000, 0, false);
        assertEquals(5000, record.getPlaybackPosition());
        assertEquals(60000, record.getDuration());

        TestDb.drainWrites();
        // Saved on the write thread; the player's proxy URL finds the same row by its local path.
        PlayHistoryRecord saved = manager.findByUri("http://127.0.0.1:8080/sdcard/movie%20one.mp4");
        assertNotNull(saved);
        assertEquals(5000, saved.getPlaybackPosition());
        assertTrue(saved.getLastModifyTime() > 0);

        // With force set, 3000 replaces 5000 on the object at once and in the row after the drain.
        manager.updateProgress(record, 3000, 0, true);
        assertEquals(3000, record.getPlaybackPosition());
        TestDb.drainWrites();
        assertEquals(3000, manager.findByUri("/sdcard/movie one.mp4").getPlaybackPosition());

        final AtomicReference<List<PlayHistoryRecord>> result = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        manager.loadAll(new DownloadRecordManager.PlayHistoryListener<List<PlayHistoryRecord>>() {
            @Override
            public void onResult(List<PlayHistoryRecord> list) {
                result.set(list);
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(1, result.get().size());
        // assertSame requires the listener's list to hold the very instance kept in records under
        // the plain path, not a copy.
        assertSame(result.get().get(0), manager.records.get("/sdcard/movie one.mp4"));

        manager.removeAll(Collections.singletonList("/sdcard/movie one.mp4"));
        // No drain comes before this check, so the lookup must miss as soon as removeAll returns.
        assertNull(manager.findByUri("/sdcard/movie one.mp4"));
    }
}
