/*
 * Robolectric tests of the media index that the shared MediaScanner singleton builds over a
 * temporary storage root. Each test lays out files of given sizes and times, runs a full scan
 * through a listener that captures the list once scanning stops, and then checks the titles found,
 * the order the video store returns under each sort setting, or how the index follows file monitor
 * events. The monitor's observer for the root is taken out by reflection and fed events by hand.
 * The root stays the same folder for the whole class and is emptied before each test.
 */
package com.eltetix.videobox.myfiles.index;

import android.os.Environment;
import android.os.FileObserver;

import com.eltetix.common.database.model.VideoRecord;
import com.eltetix.app.common.util.FileUtils;
import com.eltetix.videobox.myfiles.MyFilesTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.eltetix.videobox.myfiles.MyFilesTestEnv.await;
import static org.junit.Assert.*;

/**
 * Job 20: the media index: what a scan takes and skips (Movies only at its top level, .nomedia,
 * cache and hidden folders, small .ts, depth 5 under the root), sort orders, file monitor changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaIndexTest {
    /**
     * Static so one folder serves every test of the class; setUp creates it on first use.
     */
    private static File root;
    private File movies;

    @Before
    public void setUp() throws Exception {
        MyFilesTestEnv.init();
        // Robolectric's own storage folder is named "external-cache", which the scan skips as a
        // cache folder, so the storage root is a plain temp folder here: one for the class, since
        // the index keeps the paths it read first; emptied for each test
        if (root == null) {
            root = Files.createTempDirectory("sdcard").toFile();
        }
        // Emptying and recreating the folder gives each test a fresh tree while keeping the path
        // the index already holds.
        FileUtils.deleteRecursively(root.getAbsolutePath());
        root.mkdirs();
        // Points external storage, and with it the public Movies folder, at the temp root.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
    }

    private File file(String path, long size, long modified) throws Exception {
        // "Movies/" is seven characters, so Movies/sub/inner.mp4 becomes sub/inner.mp4 under the
        // Movies folder; any other path resolves under the root.
        File f = path.startsWith("Movies/") ? new File(movies, path.substring(7)) : new File(root, path);
        f.getParentFile().mkdirs();
        // Setting the length of an empty file sizes it without writing data, which also makes the
        // 10 MB .ts files quick to create.
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        f.setLastModified(modified);
        return f;
    }

    private static List<String> titles(List<VideoRecord> records) {
        List<String> names = new ArrayList<>();
        for (VideoRecord r : records) {
            names.add(r.getTitle());
        }
        return names;
    }

    /** Runs a full scan and returns the list it ends with. */
    private static List<VideoRecord> scan() throws Exception {
        // Carries the list from the callback thread to the waiting test thread.
        final AtomicReference<List<VideoRecord>> done = new AtomicReference<>();
        MediaScanner scanner = MediaScanner.getInstance();
        scanner.listeners.add(new MediaScanner.ScanResultListener() {
            @Override
            public void onVideosLoaded(List<VideoRecord> files) {
            }

            @Override
            public void onScanStateChanged(boolean scanning, List<VideoRecord> files) {
                // Only the change to not scanning carries the final list; the start of a scan is
                // ignored.
                if (!scanning) {
                    done.set(files);
                }
            }
        });
        scanner.startScan(true);
        // Fails the test if no end callback arrives within 20 seconds.
        assertTrue(await(20000, () -> done.get() != null));
        return done.get();
    }

    /** The file monitor's observer of the storage root. */
    private static FileObserver rootObserver() throws Exception {
        // The scan controller, its monitor and the monitor's observer map are reached by
        // reflection; the map is keyed by folder path.
        Field c = MediaScanner.class.getDeclaredField("controller");
        c.setAccessible(true);
        FileMonitor monitor = ((FileScanController) c.get(MediaScanner.getInstance())).monitor;
        Field w = FileMonitor.class.getDeclaredField("watchers");
        w.setAccessible(true);
        return (FileObserver) ((java.util.Map<?, ?>) w.get(monitor)).get(root.getAbsolutePath());
    }

    @Test
    public void scanTakesVideosAndSkipsWhatTheRulesSkip() throws Exception {
        long t = 1_600_000_000_000L;
        file("Movies/a.mp4", 4000, t);
        // Inside Movies only top-level files count, so this nested file must be skipped.
        file("Movies/sub/inner.mp4", 4000, t);
        file("Download/b.mkv", 3000, t);
        // Five folders deep under the root is still taken; deep6.mp4 one level lower is not.
        file("a/b/c/d/e/deep5.mp4", 1000, t);
        file("a/b/c/d/e/f/deep6.mp4", 1000, t);
        file("Hidden/h.mp4", 1000, t);
        // An empty .nomedia file excludes the Hidden folder.
        file("Hidden/.nomedia", 0, t);
        file("AppCache/c.mp4", 1000, t);
        file(".secret/s.mp4", 1000, t);
        // At 2048 bytes this .ts file is below the 10 MB mark and is skipped; big.ts at exactly 10
        // MB is kept.
        file("Movies/small.ts", 2048, t);
        file("Movies/big.ts", 10L * 1024 * 1024, t);
        file("Movies/notes.txt", 1000, t);

        List<String> found = titles(scan());
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "b.mkv", "deep5.mp4", "big.ts")), new HashSet<>(found));
        // The size check next to the set check catches a file indexed twice.
        assertEquals(4, found.size());
    }

    @Test
    public void sortOrdersAreApplied() throws Exception {
        long t = 1_600_000_000_000L;
        // Times and sizes make every order differ: by date newest first gives beta, gamma, alpha;
        // by name alpha, beta, gamma; by size largest first alpha (3000), gamma (2000), beta
        // (1000).
        file("Movies/beta.mp4", 1000, t + 3000);
        file("Movies/alpha.mp4", 3000, t + 1000);
        file("Movies/gamma.mp4", 2000, t + 2000);
        scan();
        MediaScanner scanner = MediaScanner.getInstance();

        // A new sort order must change what getAllRecords returns without another scan.
        FileSortOrder.getInstance().setSortOrder(FileSortOrder.ORDER_TYPE_DATE);
        assertEquals(Arrays.asList("beta.mp4", "gamma.mp4", "alpha.mp4"), titles(scanner.videoStore.getAllRecords()));
        FileSortOrder.getInstance().setSortOrder(FileSortOrder.ORDER_TYPE_NAME);
        assertEquals(Arrays.asList("alpha.mp4", "beta.mp4", "gamma.mp4"), titles(scanner.videoStore.getAllRecords()));
        FileSortOrder.getInstance().setSortOrder(FileSortOrder.ORDER_TYPE_SIZE);
        assertEquals(Arrays.asList("alpha.mp4", "gamma.mp4", "beta.mp4"), titles(scanner.videoStore.getAllRecords()));
    }

    @Test
    public void monitoredFolderReportsNewAndDeletedFiles() throws Exception {
        file("old.mp4", 1000, 1_600_000_000_000L);
        scan();
        MediaScanner scanner = MediaScanner.getInstance();
        final AtomicReference<List<VideoRecord>> changed = new AtomicReference<>();
        scanner.listeners.add(new MediaScanner.ScanResultListener() {
            @Override
            public void onVideosLoaded(List<VideoRecord> files) {
                changed.set(files);
            }

            @Override
            public void onScanStateChanged(boolean scanning, List<VideoRecord> files) {
            }
        });
        // Events go to the observer directly instead of waiting for the system to report them.
        FileObserver observer = rootObserver();

        file("new.mp4", 2000, 1_600_000_100_000L);
        // CREATE then CLOSE_WRITE is the pair a finished write produces; the listener must then
        // report the new file.
        observer.onEvent(FileObserver.CREATE, "new.mp4");
        observer.onEvent(FileObserver.CLOSE_WRITE, "new.mp4");
        assertTrue(await(10000, () -> changed.get() != null && titles(changed.get()).contains("new.mp4")));
        assertTrue(titles(scanner.videoStore.getAllRecords()).contains("new.mp4"));

        // Cleared so the next wait sees only a callback caused by the deletion.
        changed.set(null);
        // The file goes from disk before the event, so the event matches what the monitor finds.
        new File(root, "old.mp4").delete();
        observer.onEvent(FileObserver.DELETE, "old.mp4");
        assertTrue(await(10000, () -> changed.get() != null && !titles(changed.get()).contains("old.mp4")));
    }

    @Test
    public void deletedBigTsFileLeavesTheIndex() throws Exception {
        // a .ts file is indexed only from 10 MB; once deleted it has no size on disk
        File ts = file("big.ts", 10L * 1024 * 1024, 1_600_000_000_000L);
        assertTrue(titles(scan()).contains("big.ts"));
        ts.delete();
        rootObserver().onEvent(FileObserver.DELETE, "big.ts");
        // The record must leave the index even though the deleted file no longer meets the size
        // rule for .ts files.
        assertTrue(await(10000, () -> !titles(MediaScanner.getInstance().videoStore.getAllRecords()).contains("big.ts")));
    }
}
