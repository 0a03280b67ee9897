/*
 * Robolectric tests of the download engine against a local HTTP file server that serves 300,000
 * bytes per file, records Range headers and can slow, hold or count its connections. Downloads
 * start through the app's launcher or by running the add-task step directly; the tests then poll
 * the manager's shared task list and the DOWNLOADS table for state codes, and compare each
 * finished file byte for byte with the server's content. Covered are a full download, pause and
 * resume, reloading saved tasks after a simulated restart, the limit on parallel downloads,
 * refused or duplicate links and renaming on a name clash. The server is stopped and stored
 * downloads are cleared after each test.
 */
package com.eltetix.videobox.myfiles.download.task;

import android.database.Cursor;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.videobox.myfiles.DownloadLauncher;
import com.eltetix.videobox.myfiles.MyFilesTestEnv;
import com.eltetix.videobox.myfiles.RangeFileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.eltetix.videobox.myfiles.MyFilesTestEnv.await;
import static org.junit.Assert.*;

/** Job 18: the download engine against a local file server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    private RangeFileServer server;
    private DownloadManager mgr;

    @Before
    public void setUp() throws Exception {
        MyFilesTestEnv.init();
        // The manager is a process-wide instance from its holder class, shared by every test;
        // tearDown clears stored downloads between tests.
        mgr = DownloadManager.DownloadManagerHolder.instance;
        server = new RangeFileServer(300_000);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MyFilesTestEnv.clearDownloads();
    }

    /**
     * Finds a task by linear search over the manager's list, matching the URI exactly; returns
     * null when none matches, for example before the add step has run.
     */
    private DownloadTask task(String url) {
        for (DownloadTask t : mgr.tasks) {
            if (url.equals(t.info.getUri())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Tolerates a missing task so the await loops can poll before it appears: no task counts as
     * not in the state.
     */
    private boolean inState(String url, int state) {
        DownloadTask t = task(url);
        return t != null && t.getState() == state;
    }

    /**
     * Reads the status straight from the DOWNLOADS table by URI, so a check sees what was saved
     * rather than the in-memory task; -1 means no row yet.
     */
    private static int storedStatus(String url) {
        Cursor c = GreenDaoDatabase.getInstance().getDaoSession().getDatabase()
                .rawQuery("SELECT STATUS_CODE FROM DOWNLOADS WHERE URI = ?", new String[]{url});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Every launch uses the same page as referrer and a browser BrowseEvent, so tests differ only
     * in URL and file name.
     */
    private static void launch(String url, String name) {
        DownloadLauncher.launch(url, name, "http://page.example/watch",
                new BrowseEvent("browser", url, "http://page.example/watch"), null);
    }

    @Test
    public void launcherDownloadsTheWholeFileAndKeepsIt() throws Exception {
        String url = server.url("clip.mp4");
        launch(url, "clip.mp4");

        // Once the task reaches state 8 the test expects the full file in the download folder
        // under its given name and no temp file left for the URL.
        assertTrue(await(15000, () -> inState(url, 8)));
        File done = new File(DownloadManager.getDownloadDir(), "clip.mp4");
        assertArrayEquals(server.content, Files.readAllBytes(done.toPath()));
        assertFalse(DownloadFiles.getTempFile(DownloadManager.getDownloadDir(), url).exists());
        assertEquals(done.getAbsolutePath(), task(url).info.getLocalFileName());
        // The stored status is awaited on its own because the database write may come after the
        // in-memory state change.
        assertTrue(await(10000, () -> storedStatus(url) == 8));
    }

    @Test
    public void pausedDownloadResumesWithRange() throws Exception {
        // 30 ms per chunk keeps the transfer running long enough to pause it after 20,000 bytes
        // reach the temp file.
        server.chunkDelayMs = 30;
        String url = server.url("movie.mp4");
        File temp = DownloadFiles.getTempFile(DownloadManager.getDownloadDir(), url);
        launch(url, "movie.mp4");
        assertTrue(await(10000, () -> temp.length() > 20000));

        task(url).pause();
        // Waiting for zero active server connections proves the pause closed the connection and
        // did not only change the task's state.
        assertTrue(await(5000, () -> inState(url, 4) && server.active.get() == 0));
        assertTrue(temp.length() < server.content.length);

        server.chunkDelayMs = 0;
        task(url).resume();
        assertTrue(await(15000, () -> inState(url, 8)));
        String range = server.ranges.get(server.ranges.size() - 1);
        // The last Range header has the form bytes=N-; dropping the prefix and the trailing dash
        // leaves N, e.g. bytes=40960- gives 40960.
        long offset = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
        // The offset must be above zero and a multiple of 4096, e.g. 40960 % 4096 == 0, so the
        // resume starts at a 4096-byte boundary.
        assertTrue(range, offset > 0 && offset % 4096 == 0);
        assertArrayEquals(server.content,
                Files.readAllBytes(new File(DownloadManager.getDownloadDir(), "movie.mp4").toPath()));
    }

    @Test
    public void unfinishedDownloadContinuesAfterRestart() throws Exception {
        // slow enough (7 s) for a 5 s engine pass to save the running state
        server.chunkDelayMs = 100;
        String url = server.url("long.mp4");
        File temp = DownloadFiles.getTempFile(DownloadManager.getDownloadDir(), url);
        launch(url, "long.mp4");
        // Status 2 in the table shows the running state has been saved, which the reload below
        // reads.
        assertTrue(await(15000, () -> temp.length() > 20000 && storedStatus(url) == 2));

        // the process dies: the engine's list goes and the connection drops; the next start loads
        // the saved tasks (AppManager posts this load)
        server.chunkDelayMs = 0;
        // Both steps go through the engine's worker handler, so they run in order on its thread:
        // the task leaves the list and its connection is cancelled before LoadTasksTask reads the
        // saved tasks back.
        mgr.workerHandler.post(() -> {
            DownloadTask gone = task(url);
            mgr.tasks.remove(gone);
            gone.downloader.cancel();
        });
        mgr.workerHandler.post(new LoadTasksTask(mgr));

        // The reloaded task comes back in state 4 and does not start by itself, so the test
        // resumes it.
        assertTrue(await(5000, () -> inState(url, 4)));
        task(url).resume();
        assertTrue(await(15000, () -> inState(url, 8)));
        // A Range header on the resumed request shows it continued from the temp file instead of
        // starting over.
        assertTrue(server.ranges.get(server.ranges.size() - 1).startsWith("bytes="));
        assertArrayEquals(server.content,
                Files.readAllBytes(new File(DownloadManager.getDownloadDir(), "long.mp4").toPath()));
    }

    @Test
    public void atMostThreeRunAtOnce() throws Exception {
        // The latch makes the server hold every response until it is counted down, so started
        // downloads stay open and can be counted.
        server.gate = new CountDownLatch(1);
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            urls.add(server.url("part" + i + ".mp4"));
            launch(urls.get(i - 1), "part" + i + ".mp4");
        }
        // Five downloads are queued; three open connections is the limit under test.
        assertTrue(await(5000, () -> server.active.get() == 3));
        // The pause gives a fourth download time to connect if the limit were not kept.
        Thread.sleep(500);
        int running = 0;
        int pending = 0;
        for (String url : urls) {
            running += inState(url, 2) ? 1 : 0;
            pending += inState(url, 1) ? 1 : 0;
        }
        // Three tasks in state 2 and two in state 1 match three open connections and two queued
        // downloads.
        assertEquals(3, running);
        assertEquals(2, pending);

        server.gate.countDown();
        assertTrue(await(20000, () -> {
            for (String url : urls) {
                if (!inState(url, 8)) {
                    return false;
                }
            }
            return true;
        }));
        // maxActive is the peak of parallel connections over the whole run, so it also covers the
        // moment queued tasks started after the gate opened.
        assertEquals(3, server.maxActive.get());
    }

    @Test
    public void refusesLinksItCannotFetchAndDuplicates() throws Exception {
        final List<String> results = new ArrayList<>();
        // Records each outcome as its kind plus URL, so callback order can be checked against
        // input order.
        TaskCreateListener listener = new TaskCreateListener() {
            @Override
            public void onCreateSucceeded(TaskCreateRequest request, int taskId) {
                results.add("ok " + request.url);
            }

            @Override
            public void onCreateFailed(TaskCreateRequest request, int code) {
                results.add("fail " + request.url);
            }

            @Override
            public void onAlreadyExists(TaskCreateRequest request, int taskId) {
                results.add("dup " + request.url);
            }
        };
        String url = server.url("once.mp4");
        // Four links the engine must refuse (empty, ed2k, magnet, thunder), then the same server
        // URL twice.
        String[] urls = {"", "ed2k://|file|a.mp4|1|x|/", "magnet:?xt=urn:btih:abc", "thunder://QUFodHRw", url, url};
        for (String u : urls) {
            TaskCreateRequest req = new TaskCreateRequest();
            req.url = u;
            req.browseEvent = new BrowseEvent("browser", u, null);
            req.listener = listener;
            // run() executes on the test thread, so each request reports before the next one
            // starts.
            new AddDownloadRunnable(mgr, req).run();
        }
        assertEquals(6, results.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("fail " + urls[i], results.get(i));
        }
        assertEquals("ok " + url, results.get(4));
        assertEquals("dup " + url, results.get(5));
        // Only the first copy of the URL may store a row; the failures and the duplicate add none.
        assertEquals(1, GreenDaoDatabase.getInstance().getDaoSession().getDownloadInfoDao().count());
    }

    @Test
    public void finishedFileIsRenamedWhenTheNameIsTaken() throws Exception {
        File dir = DownloadManager.getDownloadDir();
        dir.mkdirs();
        File taken = new File(dir, "song.mp4");
        // A three-byte file already holds the target name before the download starts.
        Files.write(taken.toPath(), new byte[]{1, 2, 3});
        String url = server.url("song.mp4");
        launch(url, "song.mp4");

        assertTrue(await(15000, () -> inState(url, 8)));
        // The finished download takes the name with -1 before the extension, while the existing
        // file keeps its three bytes.
        File renamed = new File(dir, "song-1.mp4");
        assertArrayEquals(server.content, Files.readAllBytes(renamed.toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(taken.toPath()));
        assertEquals(renamed.getAbsolutePath(), task(url).info.getLocalFileName());
    }
}
