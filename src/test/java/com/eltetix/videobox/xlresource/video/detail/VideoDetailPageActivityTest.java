/*
 * Tests the video detail page opened by id from a bare host activity through openDetailWithId. The
 * first test follows the fetched recommendations into the web player: it checks the load script
 * queued before the player page is ready and the functions and bridge events of that page. It then
 * feeds the page's messages and states through HomeCardsTest's pageSends and pageState to check
 * the cover, playing the next item, taps and share icons. The other tests cut the network to get
 * the player error, and finish a page that is alone in its task to check that the main activity
 * starts.
 */
package com.eltetix.videobox.xlresource.video.detail;

import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.crack.player.YTPlayerWebView;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.main.home.HomeTestSupport;
import com.eltetix.videobox.xlresource.video.detail.adapter.VideoAdapter;
import com.eltetix.videobox.xlresource.video.detail.model.VideoItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AppServer;

import static com.eltetix.videobox.main.home.HomeCardsTest.pageSends;
import static com.eltetix.videobox.main.home.HomeCardsTest.pageState;
import static com.eltetix.videobox.main.home.HomeCardsTest.pendingScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the video detail page opened by id, its web player, recommendations, share icons and errors. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailPageActivityTest {
    private static AppServer server;

    /** Before the Application starts, so its start points the app (image loading too) at the stand-in. */
    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The returned Application gives the system services the tests change.
        app = HomeTestSupport.init();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private VideoDetailPageActivity open(Intent intent) {
        return Robolectric.buildActivity(VideoDetailPageActivity.class, intent).setup().get();
    }

    /**
     * Returns the intent openDetailWithId started, with "push" as its origin, unbuilt, so a test
     * can add extras before opening it.
     */
    private Intent byId(String id) {
        VideoDetailPageActivity.openDetailWithId(host, id, "push");
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * The fragment is held in a private field and read by reflection.
     */
    private static VideoDetailFragment fragment(VideoDetailPageActivity page) throws Exception {
        return (VideoDetailFragment) HomeTestSupport.field(page, "detailFragment");
    }

    @Test
    public void loadsRecommendationsPlaysAndAdvances() throws Exception {
        // One installed target that takes text/plain, which the share icons are checked against at
        // the end.
        StartupTestSupport.installShareTarget("com.whatsapp", "text/plain");

        final VideoDetailPageActivity page = open(byId("v1"));
        final VideoAdapter adapter = (VideoAdapter) HomeTestSupport.field(fragment(page), "adapter");
        // 9 adapter items against 8 recommendations means one extra row ahead of them, so row
        // position p shows recommendItems.get(p - 1).
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 9));
        assertEquals(8, adapter.recommendItems.size());
        assertEquals("Sunset timelapse", ((TextView) page.findViewById(R.id.tv_video_title)).getText().toString());

        // The resource from the server is loaded into the web player behind the cover.
        YTPlayerWebView player = page.findViewById(R.id.player_view);
        // Before the player page reports ready, the load is only queued, not evaluated.
        assertTrue(pendingScripts(player).contains("loadVideoByUrl('http://media.example/video/v1.mp4');"));
        // The player's page defines what the app evaluates in it and reports through the bridge the player registers.
        String html = shadowOf(player).getLastLoadDataWithBaseURL().data;
        // Every name must appear in the HTML loaded into the player, or the app's scripts and the
        // bridge messages would have nothing to meet.
        for (String part : new String[]{"function loadVideoByUrl(", "function playVideo(", "function pauseVideo(",
                "YTPlayerBridge.sendMessage(", "'YTPlayer_OnYtIframeAPIReady'", "'YTPlayer_OnReady'",
                "'YTPlayer_OnError'", "'YTPlayer_OnStateChange'", "'UNSTARTED'", "'PLAYING'", "'PAUSED'", "'ENDED'"}) {
            assertTrue(part, html.contains(part));
        }
        // Once the page reports ready, the queued load runs in it.
        pageSends(player, "YTPlayer_OnYtIframeAPIReady", "");
        // Both ready messages are needed; after the second, the queued load is the last script
        // evaluated.
        pageSends(player, "YTPlayer_OnReady", "");
        assertEquals("loadVideoByUrl('http://media.example/video/v1.mp4');", shadowOf(player).getLastEvaluatedJavascript());
        View cover = page.findViewById(R.id.crack_cover);
        // The cover stays until the page reports PLAYING.
        assertEquals(View.VISIBLE, cover.getVisibility());

        // PLAYING from the page hides the cover.
        pageState(player, "PLAYING");
        assertEquals(View.GONE, cover.getVisibility());

        // ENDED plays the next recommendation and reloads the list for it.
        String next = adapter.recommendItems.get(0).video.id;
        String nextTitle = adapter.recommendItems.get(0).video.title;
        pageState(player, "ENDED");
        assertEquals(next, page.videoInfo.id);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(nextTitle, ((TextView) page.findViewById(R.id.tv_video_title)).getText().toString());
        // The reload is done once the list is full again and no longer holds the video now
        // playing.
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 9
                && !containsVideo(adapter.recommendItems, next)));

        // A tap on a recommendation plays it and reloads the list.
        ViewGroup list = page.findViewById(R.id.rv_content);
        final VideoItem tapped = adapter.recommendItems.get(2);
        // View type 2 is a recommendation row; position 3 binds recommendItems.get(2), one past
        // its list index.
        android.support.v7.widget.RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 2);
        adapter.onBindViewHolder(row, 3);
        row.itemView.performClick();
        assertEquals(tapped.video.id, page.videoInfo.id);
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 9
                && !containsVideo(adapter.recommendItems, tapped.video.id)));

        // The share icons offer the installed app and share straight to it.
        ViewGroup share = page.findViewById(R.id.share_btn_layout);
        // The installed target is the icon at index 1, and a click on it must start a send
        // straight to its package.
        assertEquals(2, share.getChildCount());
        share.getChildAt(1).performClick();
        assertTrue(TestEnv.await(() -> {
            // The share starts for a result, so it is read from the for-result queue.
            ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
            return started != null && Intent.ACTION_SEND.equals(started.intent.getAction())
                    && "com.whatsapp".equals(started.intent.getPackage());
        }));
    }

    @Test
    public void offlineShowsPlayerErrorWithRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final VideoDetailPageActivity page = open(byId("v1"));
        final VideoAdapter adapter = (VideoAdapter) HomeTestSupport.field(fragment(page), "adapter");
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 9));

        // Offline from here on; the first load has already finished, so only the tap meets the
        // missing network.
        shadowOf(cm).setActiveNetworkInfo(null);
        final VideoItem tapped = adapter.recommendItems.get(0);
        android.support.v7.widget.RecyclerView.ViewHolder row = adapter.onCreateViewHolder(
                (ViewGroup) page.findViewById(R.id.rv_content), 2);
        // Position 1 shows recommendItems.get(0), the tapped item.
        adapter.onBindViewHolder(row, 1);
        row.itemView.performClick();

        TextView message = page.findViewById(R.id.tv_error_message);
        assertEquals(page.getString(R.string.vod_player_error_cannot_play), message.getText().toString());
        View retry = page.findViewById(R.id.btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // After one second of main looper time the cover is gone and the error shows, yet the page
        // has still switched to the tapped video.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, page.findViewById(R.id.crack_cover).getVisibility());
        assertEquals(tapped.video.id, page.videoInfo.id);
    }

    @Test
    public void backToHomePageStartsMainWhenAlone() throws Exception {
        // The intent is taken before building so back_to_home_page can be added.
        Intent intent = byId("v2");
        intent.putExtra("back_to_home_page", true);
        VideoDetailPageActivity page = open(intent);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A single task whose base and top are both the detail page means the page is alone in it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, VideoDetailPageActivity.class);
        task.topActivity = new ComponentName(app, VideoDetailPageActivity.class);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(Collections.singletonList(task));
        shadowOf(am).setTasks(tasks);

        // Leaving the page (back on the app's target devices finishes it).
        page.finish();
        // Finishing a lone page with the flag set starts MainActivity.
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /**
     * Linear search by video id.
     */
    private static boolean containsVideo(List<VideoItem> items, String id) {
        for (VideoItem item : items) {
            if (id.equals(item.video.id)) {
                return true;
            }
        }
        return false;
    }
}
