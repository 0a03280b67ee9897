/*
 * Drives the download engine through real HTTP to a local range server and checks the My Files
 * downloads tab. Browser link taps start downloads, the browser badge counts running ones, and the
 * tab lists tasks newest first with their states. Playing, pausing, deleting, reloading saved
 * tasks and re-downloading a missing file are also covered. Each test gets a fresh database and
 * server, and tearDown empties the engine shared by the whole process. Waits run the main looper
 * while the engine's worker threads progress.
 */
package com.eltetix.videobox.myfiles.center;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.DownloadLauncher;
import com.eltetix.videobox.myfiles.MyFilesTestEnv;
import com.eltetix.videobox.myfiles.RangeFileServer;
import com.eltetix.videobox.myfiles.download.task.DownloadItem;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.videobox.myfiles.download.task.LoadTasksTask;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.cyvolio.vodplayer.FullscreenPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.eltetix.videobox.myfiles.MyFilesTestEnv.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the Downloads tab of My Files, fed by the download engine, and the browser's download badge. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {
    /**
     * A new 300,000-byte server per test. tearDown stops it and opens its gate.
     */
    private RangeFileServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MyFilesTestEnv.init();
        server = new RangeFileServer(300_000);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The engine instance outlives each test, so its tasks are deleted here for the next test.
        MyFilesTestEnv.clearDownloads();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.task_list_title));
        }
        return names;
    }

    /**
     * Finds a task by the end of its URI, or returns null once the engine no longer has it.
     */
    private static DownloadItem task(String name) {
        for (DownloadItem t : DownloadManager.DownloadManagerHolder.instance.getTasks()) {
            if (t.getTaskInfo().info.getUri().endsWith(name)) {
                return t;
            }
        }
        return null;
    }

    /** A video link tapped in the page. */
    private void tap(WebView web, String name) {
        // Passes the server URL to the page's WebViewClient. A true result means the tap was
        // intercepted as a download instead of loaded as a page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url(name)));
    }

    @Test
    public void browserLinksFillTheDownloadsTabAndItsActionsWork() throws Exception {
        UrlOpener.openInBrowser(app, "http://page.example/", "home");
        ActivityController<BrowserActivity> browser =
                Robolectric.buildActivity(BrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WebView web = browser.get().findViewById(R.id.webview);
        tap(web, "done.mp4");
        assertTrue(await(15000, () -> new File(DownloadManager.getDownloadDir(), "done.mp4").exists()));
        // At 300 ms per 4 KiB chunk, slow.mp4 needs about 74 chunks (roughly 22 s), so it is still
        // running for the checks below.
        server.chunkDelayMs = 300;
        tap(web, "slow.mp4");
        // One request is being served, slow.mp4's, which confirms its download is in progress.
        assertTrue(await(10000, () -> server.active.get() == 1));

        // back in the browser, its badge counts the running download
        browser.pause().resume();
        TextView badge = browser.get().findViewById(R.id.download_entrance_count_text);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // a link whose server never answers, then the badge opens My Files
        server.gate = new CountDownLatch(1);
        tap(web, "broken.mp4");
        browser.get().findViewById(R.id.nav_download).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyFilesCenterActivity.class.getName(), intent.getComponent().getClassName());
        MyFilesCenterActivity activity = Robolectric.buildActivity(MyFilesCenterActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.taskListRecyclerView);
        // The tab fills asynchronously, so this waits for all three cards to be laid out.
        assertTrue(await(10000, () -> list.getChildCount() == 3));
        // Cards run newest first, so the last link tapped is at the top.
        assertEquals(Arrays.asList("broken.mp4", "slow.mp4", "done.mp4"), titles(list));
        // Only the finished card, done.mp4 at index 2, shows its final size.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.task_file_size_finish).getVisibility());
        // the tab's own refreshes after opening (at once and 3 s later) pass before the failure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // broken.mp4 still waits at the gate, so its card shows the connecting state.
        assertEquals("Connecting…", text(list.getChildAt(0), R.id.task_download_state));

        // the engine fails it (read timeout); its card says so while the other download runs
        assertTrue(await(15000, () -> task("broken.mp4").getState() == 16));
        assertTrue(await(3000, () -> "Download failed".equals(text(list.getChildAt(0), R.id.task_download_state))));
        // slow.mp4 keeps its state while the other download fails.
        assertEquals(2, task("slow.mp4").getState());

        // a finished video plays in the app's player
        list.getChildAt(2).performClick();
        assertEquals(FullscreenPlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // pause, then edit: each card's checkbox shows where its button was; select all, delete
        list.getChildAt(1).findViewById(R.id.task_pause_btn).performClick();
        // The pause button changes slow.mp4's state at once, before edit mode starts.
        assertEquals(4, task("slow.mp4").getState());
        activity.findViewById(R.id.title_bar_right_select_item_menu).performClick();
        activity.findViewById(R.id.edit_bar_select).performClick();
        // Select-all counts all three tasks, whatever their state.
        assertEquals("3 selected", ((TextView) activity.findViewById(R.id.edit_bar_select_tip)).getText().toString());
        // Waits for the checkbox to be shown on the paused card, in place of its action button.
        assertTrue(await(5000, () -> list.getChildAt(1).findViewById(R.id.edit_mode_select_btn).isShown()));
        activity.findViewById(R.id.download_center_edit_bottom_delete_container).performClick();
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        // Deletion runs on the engine's worker, so this waits for both the adapter and the engine
        // to drop the tasks.
        assertTrue(await(10000, () -> list.getAdapter().getItemCount() == 0 && task("slow.mp4") == null));
        // Deleting also removes the finished file from the download folder.
        assertFalse(new File(DownloadManager.getDownloadDir(), "done.mp4").exists());

        // the next start loads the saved tasks (AppManager posts this load): the deleted ones stay gone
        DownloadManager mgr = DownloadManager.DownloadManagerHolder.instance;
        mgr.workerHandler.post(new LoadTasksTask(mgr));
        CountDownLatch loaded = new CountDownLatch(1);
        // The handler runs posts in order, so this countdown runs only after the load task has
        // finished.
        mgr.workerHandler.post(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals(0, mgr.getTasks().size());
        // Neither memory nor the database keeps a deleted task, so a reload brings none back.
        assertEquals(0, GreenDaoDatabase.getInstance().getDaoSession().getDownloadInfoDao().count());
    }

    @Test
    public void missingFileIsDownloadedAgain() throws Exception {
        File done = new File(DownloadManager.getDownloadDir(), "gone.mp4");
        String url = server.url("gone.mp4");
        // Starts the download directly through the launcher, with no browser involved.
        DownloadLauncher.launch(url, "gone.mp4", "http://page.example/", new BrowseEvent("browser", url, null), null);
        assertTrue(await(15000, done::exists));
        ActivityController<MyFilesCenterActivity> controller = Robolectric.buildActivity(MyFilesCenterActivity.class,
                new Intent(app, MyFilesCenterActivity.class).putExtra("from", "mepage_myfile")).setup();
        final RecyclerView list = controller.get().findViewById(R.id.taskListRecyclerView);
        // Waits for the finished task's card before its file is removed.
        assertTrue(await(10000, () -> list.getChildCount() == 1));

        assertTrue(done.delete());
        // Pausing and resuming makes the tab check the files again, so the card notices the
        // deleted file.
        controller.pause().resume();
        assertTrue(await(10000, () -> "File missing".equals(text(list.getChildAt(0), R.id.tv_task_open_status))));
        // Clicking a card whose file is missing asks for confirmation, and the positive button
        // downloads it again.
        list.getChildAt(0).performClick();
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        // Waits for the file to reach the server's full length, then compares every byte with the
        // served content.
        assertTrue(await(15000, () -> done.exists() && done.length() == server.content.length));
        assertArrayEquals(server.content, java.nio.file.Files.readAllBytes(done.toPath()));
        // Takes the activity through pause, stop and destroy, ending the test with it destroyed.
        controller.pause().stop().destroy();
    }
}
