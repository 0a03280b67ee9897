package com.eltetix.videobox.myfiles.center;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.DownloadLauncher;
import com.eltetix.videobox.myfiles.MyFilesLauncher;
import com.eltetix.videobox.myfiles.MyFilesTestEnv;
import com.eltetix.videobox.myfiles.RangeFileServer;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.videobox.myfiles.download.tasklist.TaskListManager;
import com.eltetix.videobox.myfiles.index.MediaScanner;
import com.eltetix.videobox.myfiles.index.SourceFolderManager;
import com.eltetix.videobox.myfiles.view.DownloadEntranceView;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.cyvolio.vodplayer.FullscreenPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import static com.eltetix.videobox.myfiles.MyFilesTestEnv.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the Downloads tab of My Files, fed by the download engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadsTabTest {
    private RangeFileServer server;
    private DownloadManager mgr;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MyFilesTestEnv.init();
        mgr = MyFilesTestEnv.newDownloadManager();
        for (Class<?> k : new Class<?>[]{TaskListManager.class, MediaScanner.class, SourceFolderManager.class}) {
            Field f = k.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = new RangeFileServer(300_000);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MyFilesTestEnv.endDownloadManager(mgr);
    }

    private static void launch(String url, String name) {
        DownloadLauncher.launch(url, name, "http://page.example/", new BrowseEvent("browser", url, "http://page.example/"), null);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsTabShowsTasksAndItsActionsWork() throws Exception {
        File dir = DownloadManager.getDownloadDir();
        launch(server.url("done.mp4"), "done.mp4");
        assertTrue(await(15000, () -> new File(dir, "done.mp4").exists()));
        server.chunkDelayMs = 200;
        launch(server.url("slow.mp4"), "slow.mp4");

        MyFilesLauncher.launch(app, "mepage_myfile");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyFilesCenterActivity.class.getName(), intent.getComponent().getClassName());
        MyFilesCenterActivity activity = Robolectric.buildActivity(MyFilesCenterActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.taskListRecyclerView);
        assertTrue(await(10000, () -> list.getChildCount() == 2
                && "done.mp4".equals(text(list.getChildAt(1), R.id.task_list_title))));

        // the running card first, then the finished one
        View running = list.getChildAt(0);
        assertEquals("slow.mp4", text(running, R.id.task_list_title));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.task_file_size_finish).getVisibility());

        running.findViewById(R.id.task_pause_btn).performClick();
        assertTrue(await(10000, () -> "Paused".equals(text(list.getChildAt(0), R.id.task_download_state))));
        list.getChildAt(0).performClick();
        assertTrue(await(10000, () -> !"Paused".equals(text(list.getChildAt(0), R.id.task_download_state))));

        // the browser's download badge counts the running download
        DownloadEntranceView badge = new DownloadEntranceView(activity);
        badge.refresh();
        TextView count = badge.findViewById(R.id.download_entrance_count_text);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());

        // a finished video plays in the app's player
        list.getChildAt(1).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenPlayerActivity.class.getName(), play.getComponent().getClassName());

        // edit mode: select all, delete, confirm
        activity.findViewById(R.id.title_bar_right_select_item_menu).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_bar_top).getVisibility());
        activity.findViewById(R.id.edit_bar_select).performClick();
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.edit_bar_select_tip)).getText().toString());
        activity.findViewById(R.id.download_center_edit_bottom_delete_container).performClick();
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(await(10000, () -> list.getAdapter().getItemCount() == 0
                && GreenDaoDatabase.getInstance().getDaoSession().getDownloadInfoDao().count() == 0));
        assertFalse(new File(dir, "done.mp4").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_center_title_bar).getVisibility());
    }

    @Test
    public void missingFileIsDownloadedAgain() throws Exception {
        File done = new File(DownloadManager.getDownloadDir(), "gone.mp4");
        launch(server.url("gone.mp4"), "gone.mp4");
        assertTrue(await(15000, done::exists));
        ActivityController<MyFilesCenterActivity> controller = Robolectric.buildActivity(MyFilesCenterActivity.class,
                new Intent(app, MyFilesCenterActivity.class).putExtra("from", "mepage_myfile")).setup();
        final RecyclerView list = controller.get().findViewById(R.id.taskListRecyclerView);
        assertTrue(await(10000, () -> list.getChildCount() == 1));

        assertTrue(done.delete());
        controller.pause().resume();
        assertTrue(await(10000, () -> "File missing".equals(text(list.getChildAt(0), R.id.tv_task_open_status))));
        list.getChildAt(0).performClick();
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(await(15000, () -> done.exists() && done.length() == server.content.length));
        assertArrayEquals(server.content, java.nio.file.Files.readAllBytes(done.toPath()));
    }
}
