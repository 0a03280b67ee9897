/*
 * Robolectric tests of the search screen. Each test resets the test database and opens
 * SearchActivity from the intent its static start method builds. It then types or taps, and checks
 * what the web view loaded, which activities started, the suggestion list and the stored search
 * history. Each check of stored history follows TestDb.drainWrites. stored() reads the history
 * back through the repository's listener, waiting on a latch.
 */
package com.eltetix.videobox.search.results;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetix.common.TestDb;
import com.eltetix.common.database.model.SearchHistory;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.videobox.search.history.SearchHistoryLayoutNew;
import com.eltetix.videobox.search.history.SearchHistoryRepository;
import com.eltetix.videobox.search.results.associative.AssociativeWordAdapter;
import com.eltetix.videobox.search.widget.SearchAssociativeWordView;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.web.browser.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Application from TestEnv.init; its shadow shows whether the search started any activity
     * through the application context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestEnv.init();
        // Clears the test database before each test, so history left by an earlier test can't
        // shift stored().get(0) or the ten-entry count.
        TestDb.reset();
    }

    /** Opens the screen the way the home search box does (from the main screen) and returns it. */
    private SearchActivity open() {
        // An empty Activity is the caller, so the intent under test is exactly the one
        // SearchActivity.start builds from empty text and 0.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(home, "", 0);
        // start only records the intent on the caller's shadow; it is picked up here and given to
        // a new controller, which runs create through resume.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Fills the search bar and clicks the search button, the same path a user's tap takes;
     * performClick runs the button's listener at once.
     */
    private static void submit(SearchActivity activity, String text) {
        activity.searchBarViewHolder.editText.setText(text);
        activity.findViewById(R.id.nav_search_button).performClick();
    }

    private static List<String> stored() throws Exception {
        final List<String> words = new ArrayList<>();
        // The repository answers through a listener, so a latch of one makes the method wait until
        // the list arrives.
        final CountDownLatch latch = new CountDownLatch(1);
        SearchHistoryRepository.getInstance().query(new SearchHistoryRepository.OnHistoryLoadedListener() {
            @Override
            public void onHistoryLoaded(List<SearchHistory> historyList) {
                for (SearchHistory h : historyList) {
                    words.add(h.getKeyword());
                }
                latch.countDown();
            }
        });
        // If 10 s pass first, the list is returned as filled so far, often empty, and the callers'
        // asserts then report it.
        latch.await(10, TimeUnit.SECONDS);
        return words;
    }

    @Test
    public void textLoadsGoogleResultsAndIsStoredInHistory() throws Exception {
        final SearchActivity activity = open();
        submit(activity, "funny cats");
        // Flushes the history write the submit queued, so stored() sees it.
        TestDb.drainWrites();

        // The pager caches its pages by key; the Google page is taken from that cache to read what
        // its web view loaded.
        SearchResultWebFragment web = (SearchResultWebFragment) activity.pagerAdapter.fragmentCache.get("google");
        // A space becomes '+' in the query, 'funny cats' -> q=funny+cats, with UTF-8 input and
        // output encodings asked for.
        assertEquals("https://www.google.com/search?q=funny+cats&ie=utf-8&oe=utf-8",
                shadowOf(web.webView.getWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.loadingView.getVisibility());
        // Plain text stays inside this screen, so no activity is started through the application.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The newest keyword heads the list the repository returns.
        assertEquals("funny cats", stored().get(0));
    }

    @Test
    public void historyHiddenByResultsStaysUnshownOnResume() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(home, "", 0);
        ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The history page is fetched before the search, while it is still shown.
        LazyPageFragment history = (LazyPageFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.layout_hot_search_fragment);
        submit(controller.get(), "funny cats");
        // Runs the posted work that hides the history page once results replace it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.isHidden());

        // Pausing and resuming replays the lifecycle; a page that is hidden must not be told it
        // became visible.
        controller.pause().resume();
        // visibleNotified is private to LazyPageFragment, so it is read by reflection; false means
        // resume did not notify the hidden page.
        java.lang.reflect.Field shown = LazyPageFragment.class.getDeclaredField("visibleNotified");
        shown.setAccessible(true);
        assertFalse(shown.getBoolean(history));
    }

    @Test
    public void urlOpensBrowser() throws Exception {
        SearchActivity activity = open();
        submit(activity, "www.example.com/video");

        // URLs go to the browser through startActivityForResult, so the for-result queue is read,
        // not the plain one.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.example.com/video", started.getStringExtra("url"));
        assertEquals("search", started.getStringExtra("from"));
        TestDb.drainWrites();
        // History keeps the text as typed, without the added scheme.
        assertEquals("www.example.com/video", stored().get(0));
    }

    @Test
    public void typingShowsServerSuggestionsAndTapSearches() throws Exception {
        // A local server answers the suggestion requests; it is stopped in finally even when an
        // assert fails.
        AppServer server = StartupTestSupport.startServer();
        try {
            final SearchActivity activity = open();
            activity.searchBarViewHolder.editText.setText("fun");
            final SearchAssociativeWordView suggestions =
                    (SearchAssociativeWordView) activity.findViewById(R.id.view_associative_word);
            final RecyclerView list = (RecyclerView) suggestions.findViewById(R.id.rv_associative_word);
            final AssociativeWordAdapter adapter = (AssociativeWordAdapter) list.getAdapter();
            // Suggestions arrive asynchronously; TestEnv.await pumps the main looper for up to 20
            // s until the adapter holds all three.
            assertTrue(TestEnv.await(() -> adapter.words.size() == 3));
            assertEquals(Arrays.asList("funny cats", "funny dogs", "funny fails"), adapter.words);
            assertEquals(View.VISIBLE, suggestions.getVisibility());

            // Tapping a suggestion searches it (click type 4) and hides the overlay.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            // The explicit measure and layout at 480 x 800 make the list bind its item views, so
            // getChildAt(1) is the second row, 'funny dogs'.
            list.layout(0, 0, 480, 800);
            list.getChildAt(1).performClick();
            assertEquals(View.GONE, suggestions.getVisibility());
            // After the tap, both the activity and the Google page carry the tapped word.
            assertEquals("funny dogs", activity.keyword);
            SearchResultWebFragment web = (SearchResultWebFragment) activity.pagerAdapter.fragmentCache.get("google");
            assertEquals("funny dogs", web.keyword);
        } finally {
            StartupTestSupport.stopServer(server);
        }
    }

    @Test
    public void historyKeepsTenNewestFirst() throws Exception {
        // Twelve keywords, word1 to word12, are added one by one; with ten kept, word1 and word2
        // drop out, word12 is first and word3 is last at index 9.
        for (int i = 1; i <= 12; i++) {
            SearchHistoryRepository.getInstance().addKeyword("word" + i);
            // Each add is flushed before the next, so the writes land in order.
            TestDb.drainWrites();
            // The 3 ms pause spaces the adds, so each keyword is written later than the one
            // before.
            Thread.sleep(3);
        }
        List<String> words = stored();
        assertEquals(10, words.size());
        assertEquals("word12", words.get(0));
        assertEquals("word3", words.get(9));
        assertFalse(words.contains("word1"));
    }

    @Test
    public void historyRowShowsWordsAndClearEmptiesIt() throws Exception {
        // Seeds two keywords before the screen opens, so the history row is filled on creation;
        // 'new' is added last and so comes first.
        SearchHistoryRepository.getInstance().addKeyword("old");
        TestDb.drainWrites();
        Thread.sleep(3);
        SearchHistoryRepository.getInstance().addKeyword("new");
        TestDb.drainWrites();

        final SearchActivity activity = open();
        final SearchHistoryLayoutNew history = (SearchHistoryLayoutNew) activity.findViewById(R.id.layout_search_history);
        // The row is filled after an asynchronous load; await pumps the looper until both word
        // views exist.
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LinearLayout) history.findViewById(R.id.layout_history_word_list)).getChildCount() == 2;
            }
        }));
        LinearLayout row = (LinearLayout) history.findViewById(R.id.layout_history_word_list);
        assertEquals("new", ((TextView) row.getChildAt(0)).getText().toString());

        // Clearing deletes the stored rows and hides the whole history layout.
        history.findViewById(R.id.tv_clear_history).performClick();
        TestDb.drainWrites();
        assertEquals(View.GONE, history.getVisibility());
        assertTrue(stored().isEmpty());
    }
}
