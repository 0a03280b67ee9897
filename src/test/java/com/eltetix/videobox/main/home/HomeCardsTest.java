package com.eltetix.videobox.main.home;

import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.common.model.MediaItem;
import com.eltetix.videobox.R;
import com.eltetix.videobox.crack.player.YTPlayerWebView;
import com.eltetix.videobox.main.home.card.BaseCardHolder;
import com.eltetix.videobox.main.home.card.BigImageCardHolder;
import com.eltetix.videobox.main.home.card.MuchItemsCardHolder;
import com.eltetix.videobox.main.home.card.PlaceholderCardHolder;
import com.eltetix.videobox.main.home.card.PlayableVideoCardHolder;
import com.eltetix.videobox.main.home.card.SingleItemCardHolder;
import com.eltetix.videobox.main.home.card.SiteGroupCardHolder;
import com.eltetix.videobox.main.home.sites.SitesActivity;
import com.eltetix.videobox.main.home.videoplayer.EmbeddedPlayerManager;
import com.eltetix.videobox.main.page.FeedAdapter;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeInterface;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.xlresource.topic.TopicDetailPageActivity;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: each card type of the feed reaches its holder, and its taps open what the card names. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {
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

    private HomeFeature page;
    private FeedAdapter adapter;
    private RecyclerView parent;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.init();
        page = HomeFeedTest.showHomePage();
        adapter = HomeFeedTest.adapterOf(page);
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 9));
        parent = page.getView().findViewById(R.id.recyclerView);
    }

    private BaseCardHolder bound(int position) {
        BaseCardHolder holder = (BaseCardHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private Intent nextStarted() {
        return shadowOf((Activity) parent.getContext()).getNextStartedActivity();
    }

    @Test
    public void cardTypesMapToTheirHolders() {
        // The hot-sites row (10) and the server styles 101, 103, 200, 204; anything else is a placeholder.
        assertTrue(adapter.onCreateViewHolder(parent, 10) instanceof SiteGroupCardHolder);
        assertTrue(adapter.onCreateViewHolder(parent, 101) instanceof MuchItemsCardHolder);
        assertTrue(adapter.onCreateViewHolder(parent, 103) instanceof SingleItemCardHolder);
        assertTrue(adapter.onCreateViewHolder(parent, 200) instanceof BigImageCardHolder);
        assertTrue(adapter.onCreateViewHolder(parent, 204) instanceof PlayableVideoCardHolder);
        assertTrue(adapter.onCreateViewHolder(parent, 7) instanceof PlaceholderCardHolder);
        // Every item the feed delivered binds without error.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            bound(i);
        }
    }

    @Test
    public void cardTapsOpenWhatTheCardNames() {
        // Hot-sites row: a site opens in the browser, "more" opens the Sites screen.
        BaseCardHolder sites = bound(0);
        RecyclerView row = sites.itemView.findViewById(R.id.home_item_recycle_view);
        RecyclerView.ViewHolder cell = row.getAdapter().createViewHolder(row, 0);
        row.getAdapter().bindViewHolder(cell, 0);
        cell.itemView.performClick();
        Intent browser = nextStarted();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://videos.example/", browser.getStringExtra("url"));
        assertEquals("homeurl", browser.getStringExtra("from"));
        row.getAdapter().bindViewHolder(cell, row.getAdapter().getItemCount() - 1);
        cell.itemView.performClick();
        assertEquals(SitesActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Many-items card (topic t1): the title opens the topic, a cell opens that video.
        BaseCardHolder many = bound(1);
        many.itemView.findViewById(R.id.home_item_title).performClick();
        Intent topic = nextStarted();
        assertEquals(TopicDetailPageActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", ((MediaItem) topic.getParcelableExtra("extra_topic")).getId());
        RecyclerView grid = many.itemView.findViewById(R.id.home_item_recycle_view);
        RecyclerView.ViewHolder gridCell = grid.getAdapter().createViewHolder(grid, 2);
        grid.getAdapter().bindViewHolder(gridCell, 1);
        gridCell.itemView.performClick();
        Intent video = nextStarted();
        assertEquals(VideoDetailPageActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v3", ((MediaItem) video.getParcelableExtra("video_info")).getId());

        // Single-item card (topic t2): a tap opens the topic's first video.
        bound(3).itemView.performClick();
        Intent first = nextStarted();
        assertEquals(VideoDetailPageActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("v2", ((MediaItem) first.getParcelableExtra("video_info")).getId());

        // Big image card (v1): a tap opens its detail page.
        bound(4).itemView.performClick();
        assertEquals("v1", ((MediaItem) nextStarted().getParcelableExtra("video_info")).getId());
    }

    @Test
    public void playableCardLoadsTheVideoInlineOnePlayerAtATime() throws Exception {
        PlayableVideoCardHolder card = (PlayableVideoCardHolder) bound(2);
        card.itemView.findViewById(R.id.home_item_poster).performClick();

        ViewGroup container = card.itemView.findViewById(R.id.player_view_container);
        YTPlayerWebView webView = (YTPlayerWebView) container.getChildAt(0);
        assertNotNull(webView);
        assertSame(webView, EmbeddedPlayerManager.getInstance().player.webView);
        // The player page from the assets is loading, so the load call waits in the page's queue.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("function loadVideoByUrl("));
        assertTrue(pendingScripts(webView).contains("loadVideoByUrl('http://media.example/video/v5.mp4');"));
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.home_item_play_loading).getVisibility());

        // The page reports PLAYING: the player shows and the loader finishes.
        pageState(webView, "PLAYING");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertFalse(EmbeddedPlayerManager.getInstance().player.awaitingResume);

        // The tab hides: the video is paused.
        page.setUserVisibleHint(false);
        assertTrue(pendingScripts(webView).contains("pauseVideo();"));
        page.setUserVisibleHint(true);

        // Another playable card starts: the first player is released and its card reset.
        PlayableVideoCardHolder other = (PlayableVideoCardHolder) bound(5);
        other.itemView.findViewById(R.id.home_item_poster).performClick();
        assertNotSame(webView, EmbeddedPlayerManager.getInstance().player.webView);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.home_item_play).getVisibility());

        // The page reports the end: the card goes back to its poster.
        YTPlayerWebView otherView = EmbeddedPlayerManager.getInstance().player.webView;
        pageState(otherView, "PLAYING");
        pageState(otherView, "ENDED");
        ViewGroup otherContainer = other.itemView.findViewById(R.id.player_view_container);
        assertEquals(View.GONE, otherContainer.getVisibility());
        assertEquals(View.VISIBLE, other.itemView.findViewById(R.id.home_item_play).getVisibility());
    }

    @SuppressWarnings("unchecked")
    public static List<String> pendingScripts(YTPlayerWebView webView) throws Exception {
        List<Object> pending = (List<Object>) HomeTestSupport.field(webView, "pendingScripts");
        java.util.ArrayList<String> scripts = new java.util.ArrayList<>();
        for (Object p : pending) {
            scripts.add((String) HomeTestSupport.field(p, "script"));
        }
        return scripts;
    }

    /** A message of the player page through the bridge the player registers, then the main looper runs. */
    public static void pageSends(YTPlayerWebView webView, String name, String params) {
        ((JsBridgeInterface) shadowOf(webView).getJavascriptInterface("YTPlayerBridge")).sendMessage(name, params, "");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** The page's state change: UNSTARTED, PLAYING, PAUSED or ENDED. */
    public static void pageState(YTPlayerWebView webView, String state) {
        pageSends(webView, "YTPlayer_OnStateChange", "{\"data\":\"" + state + "\"}");
    }
}
