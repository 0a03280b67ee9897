/*
 * Robolectric tests that drive the Videos tab of the My Files screen end to end over real files in
 * the public Movies folder. The first test creates files with set sizes and times, opens the
 * screen through its own start helper, then taps, refreshes, sorts and deletes rows, reading back
 * the titles the RecyclerView shows after each step. The second counts listeners on the shared
 * media scanner across two open and close cycles of the screen. Each wait goes through the shared
 * await helper, because indexing and list updates finish on other threads.
 */
package com.eltetix.videobox.myfiles.center;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.MyFilesTestEnv;
import com.eltetix.videobox.myfiles.index.FileSortOrder;
import com.eltetix.videobox.myfiles.index.MediaScanner;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.cyvolio.vodplayer.FullscreenPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.eltetix.videobox.myfiles.MyFilesTestEnv.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the Videos tab of My Files over the media index. */
@RunWith(RobolectricTestRunner.class)
public class VideosTabTest {
    private Application app;
    private File movies;

    @Before
    public void setUp() throws Exception {
        app = MyFilesTestEnv.init();
        // The file helper below writes straight into this folder and creates no parents, so the
        // folder must exist first.
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
    }

    /**
     * Makes a file of exactly size bytes by setting the length of an empty random access file, so
     * no data is written, then stamps its modification time; the first order assertion below
     * depends on this time, not on name or size.
     */
    private File video(String name, long size, long modified) throws Exception {
        File f = new File(movies, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        f.setLastModified(modified);
        return f;
    }

    /**
     * Reads only the rows attached to the RecyclerView as children, so the count is of laid-out
     * rows; the three-file checks rely on every row fitting on screen.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return names;
    }

    @Test
    public void videosTabListsPlaysRefreshesAndDeletes() throws Exception {
        // The two files differ by 5000 ms, so newer.mp4 sorts first by time although older.mp4 is
        // larger (3000 against 2000 bytes).
        long t = 1_600_000_000_000L;
        video("older.mp4", 3000, t);
        File newer = video("newer.mp4", 2000, t + 5000);

        Bundle extras = new Bundle();
        extras.putString("switch_tab", "video");
        // start only asks the application to open the screen; the test takes the resulting intent
        // from the shadow and builds the activity from it, so the switch_tab extra arrives as in a
        // real start.
        MyFilesCenterActivity.start(app, "mepage_myfile", extras);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MyFilesCenterActivity activity = Robolectric.buildActivity(MyFilesCenterActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(await(20000, () -> titles(list).size() == 2));
        assertEquals("newer.mp4", titles(list).get(0));

        // tap plays the file in the app's player
        list.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenPlayerActivity.class.getName(), play.getComponent().getClassName());

        // pull to refresh finds a new file
        video("latest.mp4", 1000, t + 9000);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its refresh listener in a private field; calling it directly
        // runs the same refresh a pull gesture would, without simulating touches.
        Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(swipe)).onRefresh();
        // latest.mp4 at t + 9000 is the newest of the three, so after the rescan it must lead the
        // list.
        assertTrue(await(20000, () -> titles(list).size() == 3 && "latest.mp4".equals(titles(list).get(0))));

        // the sort menu orders by name, and the choice is kept
        activity.findViewById(R.id.title_bar_right_second_iv).performClick();
        // The title bar icon opens the sort menu as a popup window, which is the latest popup of
        // the application.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_sort_by_name).performClick();
        // By name the order is latest.mp4, newer.mp4, older.mp4, so the first and third rows are
        // enough to prove the change.
        assertTrue(await(5000, () -> "latest.mp4".equals(titles(list).get(0)) && "older.mp4".equals(titles(list).get(2))));
        // The choice is read back from the folder_file_order preferences under file_order; the
        // default of -1 makes a missing value fail.
        assertEquals(FileSortOrder.ORDER_TYPE_NAME, app.getSharedPreferences("folder_file_order", 0).getInt("file_order", -1));

        // menu, delete, confirm: the file and its row go
        int row = titles(list).indexOf("newer.mp4");
        // The row is found by title because the name sort moved newer.mp4 to the middle.
        list.getChildAt(row).findViewById(R.id.iv_menu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_delete).performClick();
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's own click handler with the positive button, as pressing confirm
        // would.
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        // Both the file on disk and its row must go, taking the list from three rows to two.
        assertTrue(await(10000, () -> !newer.exists() && titles(list).size() == 2));
        assertFalse(titles(list).contains("newer.mp4"));
    }

    @Test
    public void reopeningMyFilesKeepsOneScanListener() throws Exception {
        // the scanner is a process-wide singleton: count from what it holds already
        MediaScanner scanner = MediaScanner.getInstance();
        // Earlier tests in the same process may already have registered listeners, so the count
        // starts from here, not from zero.
        int before = scanner.listeners.size();
        Bundle extras = new Bundle();
        extras.putString("switch_tab", "video");
        for (int open = 0; open < 2; open++) {
            MyFilesCenterActivity.start(app, "mepage_myfile", extras);
            Intent intent = shadowOf(app).getNextStartedActivity();
            ActivityController<MyFilesCenterActivity> screen =
                    Robolectric.buildActivity(MyFilesCenterActivity.class, intent).setup();
            // Each open must add exactly one listener; a leftover from the previous cycle would
            // show as before + 2.
            assertEquals(before + 1, scanner.listeners.size());
            screen.pause().stop().destroy();
        }
        // After two full cycles the scanner holds the same number of listeners as at the start.
        assertEquals(before, scanner.listeners.size());
    }
}
