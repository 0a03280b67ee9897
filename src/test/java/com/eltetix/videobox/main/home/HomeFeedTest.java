/*
 * Shows the home feed page in a plain FragmentActivity and drives its loading against a fresh
 * AppServer started for each test. The page is created through LazyPageFragment.newPage, as the
 * tab pager does. Each test changes the feed.json the server returns with putData, then triggers
 * load more, pull to refresh or the error view's retry. Those actions go through listeners read
 * from private fields with HomeTestSupport.field, and each test waits for the adapter to reach a
 * known item count. ids turns adapter items into topic ids so whole orders can be compared, and
 * serverFile reads the unchanged feed.json from the resources beside AppServer.
 */
package com.eltetix.videobox.main.home;

import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.videobox.main.page.FeedAdapter;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.videobox.xlui.recyclerview.RefreshExRecyclerView;
import com.eltetix.x.commonui.widget.ErrorBlankView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the home feed tab as the tab pager creates it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * A new server for each test, started in setUp and stopped in tearDown, so a feed.json change
     * from one test is not seen by the next.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The Application is set up before the server is started.
        HomeTestSupport.init();
        server = StartupTestSupport.startServer();
    }

    @After
    public void tearDown() {
        StartupTestSupport.stopServer(server);
    }

    static HomeFeature showHomePage() {
        // A bare FragmentActivity hosts the page, so no MainActivity code takes part.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFeature page = (HomeFeature) LazyPageFragment.newPage(HomeFeature.class, 0);
        // commitNow attaches the page synchronously, so getView is usable as soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    static FeedAdapter adapterOf(HomeFeature page) throws Exception {
        // The adapter is private to the page, so it is read by reflection. The field name must
        // match the page class.
        return (FeedAdapter) HomeTestSupport.field(page, "adapter");
    }

    static List<String> ids(FeedAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (HomeInfo info : adapter.items) {
            // Only the hot-sites row has no topic, so it is listed as "sites"; every other item
            // gives its topic id. For example, the first load yields sites, t1, v5, t2, v1, v2,
            // t3, v6, v7.
            ids.add(info.getTopic() == null ? "sites" : info.getTopic().getId());
        }
        return ids;
    }

    static String serverFile(String name) {
        InputStream in = AppServer.class.getResourceAsStream(name);
        // The \A delimiter makes next() return the whole stream as one token.
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }

    @Test
    public void firstLoadThenLoadMoreToTheEndThenRefreshPutsNewItemsInFront() throws Exception {
        HomeFeature page = showHomePage();
        final FeedAdapter adapter = adapterOf(page);
        // Nine items: the hot-sites row plus eight feed entries.
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 9));

        // The hot-sites row comes first: the configured sites (pinned first) and "more".
        HomeInfo header = adapter.items.get(0);
        // 10 is the hot-sites row's display type; 101 and 204 below are the styles of the first
        // two feed entries.
        assertEquals(10, header.displayType);
        List<?> sites = (List<?>) header.data;
        assertEquals("Videos", ((SiteEntry) sites.get(0)).title);
        assertTrue(((SiteEntry) sites.get(sites.size() - 1)).isMoreType());
        assertEquals(Arrays.asList("sites", "t1", "v5", "t2", "v1", "v2", "t3", "v6", "v7"), ids(adapter));
        assertEquals(101, adapter.items.get(1).displayType);
        assertEquals(204, adapter.items.get(2).displayType);

        // Load more appends the next page; the server says it is the end, so load more turns off.
        RefreshExRecyclerView list = page.getView().findViewById(R.id.recyclerView);
        ((RefreshExRecyclerView.OnLoadMoreListener) HomeTestSupport.field(list, "refreshListener")).onLoadMore();
        // The next page adds four items: 9 + 4 = 13.
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 13));
        assertEquals(Arrays.asList("v8", "v9", "v10", "v11"), ids(adapter).subList(9, 13));
        assertFalse((Boolean) HomeTestSupport.field(list, "loadMoreEnabled"));

        // The server publishes three more entries with a new update time; a pull to refresh puts the
        // new ones in front and drops the one already shown (v1).
        String feed = serverFile("feed.json")
                .replace("\"update_time\": 1767225600", "\"update_time\": 1767312000")
                .replace("\"ref\": \"video:v11\",", "\"ref\": \"video:v11\", \"style\": 204 }, "
                        + "{ \"ref\": \"video:v12\", \"style\": 200 }, { \"ref\": \"video:v1\", \"style\": 200 }, "
                        + "{ \"ref\": \"video:v3\",");
        // The edited feed inserts v12, v1 and v3 right after v11 and carries a new update_time. v1
        // is already shown, so only v12 and v3 are new: 13 + 2 = 15.
        server.putData("feed.json", feed);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) HomeTestSupport.field(swipe, "mListener")).onRefresh();
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 15));
        // The new items go in right after the sites row, ahead of t1.
        assertEquals(Arrays.asList("sites", "v12", "v3", "t1", "v5"), ids(adapter).subList(0, 5));
    }

    @Test
    public void refreshThatIsNotTheEndTurnsLoadMoreBackOn() throws Exception {
        HomeFeature page = showHomePage();
        final FeedAdapter adapter = adapterOf(page);
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 9));
        RefreshExRecyclerView list = page.getView().findViewById(R.id.recyclerView);
        RefreshExRecyclerView.OnLoadMoreListener loadMore =
                (RefreshExRecyclerView.OnLoadMoreListener) HomeTestSupport.field(list, "refreshListener");
        loadMore.onLoadMore();
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 13));
        assertFalse((Boolean) HomeTestSupport.field(list, "loadMoreEnabled"));

        // Nine more entries (v1..v9) behind the end: the refresh brings eight and says it is not the end.
        String more = "";
        // Each step adds one entry. The replacement below then starts v9 in place of the rest of
        // v11's original entry, giving nine entries, v1 to v9.
        for (int i = 1; i <= 8; i++) {
            more += "{ \"ref\": \"video:v" + i + "\", \"style\": 200 }, ";
        }
        server.putData("feed.json", serverFile("feed.json").replace("\"ref\": \"video:v11\",",
                "\"ref\": \"video:v11\", \"style\": 204 }, " + more + "{ \"ref\": \"video:v9\","));
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) HomeTestSupport.field(swipe, "mListener")).onRefresh();
        // 13 + 8 = 21: the refresh took eight of the nine, left v9 behind, and reported that more
        // is to come, which turns load more back on.
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 21));
        assertTrue((Boolean) HomeTestSupport.field(list, "loadMoreEnabled"));

        // So the next page loads.
        loadMore.onLoadMore();
        // The remaining v9 arrives as the 22nd item, at index 21.
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 22));
        assertEquals("v9", ids(adapter).get(21));
    }

    @Test
    public void failingServerShowsErrorViewAndRetryLoads() throws Exception {
        // A body that is not JSON makes the first load fail.
        server.putData("feed.json", "not json");
        HomeFeature page = showHomePage();
        final FeedAdapter adapter = adapterOf(page);
        final ErrorBlankView errorView = page.getView().findViewById(R.id.error_blank_layout);
        assertTrue(TestEnv.await(() -> errorView.getVisibility() == View.VISIBLE));
        assertEquals(0, adapter.getItemCount());

        server.putData("feed.json", serverFile("feed.json"));
        // Retry loads from the server again, which now returns the normal feed.
        errorView.getActionButton().performClick();
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 9));
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void failureBeforeAnySuccessShowsTheCachedReply() throws Exception {
        HomeFeature first = showHomePage();
        final FeedAdapter firstAdapter = adapterOf(first);
        // This first load succeeds and leaves a good reply behind for the next page.
        assertTrue(TestEnv.await(() -> firstAdapter.getItemCount() == 9));

        // Next start: the server fails, so the last good reply is shown instead of an error.
        server.putData("feed.json", "not json");
        HomeFeature page = showHomePage();
        final FeedAdapter adapter = adapterOf(page);
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 9));
        // The second page shows the same ids in the same order as the first.
        assertEquals(ids(firstAdapter), ids(adapter));
        assertEquals(View.GONE, page.getView().findViewById(R.id.error_blank_layout).getVisibility());
    }
}
