/*
 * Robolectric tests of CacheLimitManager trimming the player's cache directory. setUp gives the
 * device external storage and creates the directory. file() writes files of a chosen size and
 * modification time. trim() runs trimCache and waits for the callback's result while pumping the
 * main looper. One test checks that the oldest files are removed until the total fits under the
 * limit; the other checks that a cache under the limit is kept and that formatSize caps sizes at
 * the limit.
 */
package com.eltetix.videobox.settings.cachecleaner;

import android.app.Application;

import com.cyvolio.vodplayer.prefs.PlayerPrefs;
import com.eltetix.videobox.settings.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CacheLimitManagerTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        Application app = TestEnv.init();
        // Robolectric's device has no external storage (getObbDir() is null, so the cache would be in the working
        // directory): give it one, so the player's cache is under the app's own obb dir.
        ShadowEnvironment.addExternalDir("storage");
        dir = new File(PlayerPrefs.getPlayerCacheDir(app));
        dir.mkdirs();
    }

    /**
     * Writes kb kibibytes of zeros and sets the modification time by which the trim order is
     * judged.
     */
    private File file(String name, int kb, long modified) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[kb * 1024]);
        out.close();
        f.setLastModified(modified);
        return f;
    }

    private Boolean trim() throws Exception {
        // Stays null until the callback runs; the AtomicReference carries the result to the
        // polling thread.
        final AtomicReference<Boolean> result = new AtomicReference<>();
        CacheLimitManager.Singleton.getInstance().trimCache(new CacheLimitManager.CleanCallback() {
            @Override
            public void onResult(boolean cleanSuccess) {
                result.set(cleanSuccess);
            }
        });
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        }));
        return result.get();
    }

    @Test
    public void oldestFilesGoFirstUntilUnderTheLimit() throws Exception {
        // The files are created out of age order (c, a, b), so only the modification times set
        // here can decide which goes first.
        File newest = file("c.tmp", 300, 3_000_000L);
        File oldest = file("a.tmp", 300, 1_000_000L);
        File middle = file("b.tmp", 300, 2_000_000L);
        // Three 300 KB files make 900 KB against a 700 KB limit; removing the oldest leaves 600
        // KB, which fits, so the other two stay.
        CacheLimitManager.Singleton.getInstance().setLimit(700 * 1024);

        assertTrue(trim());
        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertTrue(newest.exists());
    }

    @Test
    public void cacheUnderTheLimitIsKeptAndTheStoredLimitShowsAsTheCap() throws Exception {
        File only = file("a.tmp", 10, 1_000_000L);
        CacheLimitManager.Singleton.getInstance().setLimit(CacheLimitManager.CacheLimitSize.SIZE_100M);

        // A 10 KB file under a 100 MB limit: nothing is removed and the result is false.
        assertFalse(trim());
        assertTrue(only.exists());
        // Sizes above the limit are shown as the limit.
        CacheLimitManager.Singleton.getInstance().setLimit(1024);
        // With a 1024-byte limit, 5 MB formats the same as 1024.
        assertEquals(CacheLimitManager.Singleton.getInstance().formatSize(1024),
                CacheLimitManager.Singleton.getInstance().formatSize(5 * 1024 * 1024));
    }
}
