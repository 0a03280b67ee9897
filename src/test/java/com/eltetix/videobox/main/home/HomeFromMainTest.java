/*
 * Starts MainActivity through the Application from the manifest and waits until its home tab's
 * feed holds the first page from the AppServer shared by the class. The home page is found by
 * walking the fragment tree, because it may sit in another fragment's child manager. Its adapter
 * is read by reflection inside the await lambda, so each poll searches again from the activity.
 */
package com.eltetix.videobox.main.home;

import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.main.page.FeedAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import server.AppServer;

import static org.junit.Assert.assertTrue;

/** Job 8 from the app's start: the Application from the manifest, then Main, whose home tab loads the feed. */
@RunWith(RobolectricTestRunner.class)
public class HomeFromMainTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    @Test
    public void homeTabShowsTheServerFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        final List<String> firstPage = Arrays.asList("t1", "v5", "t2", "v1", "v2", "t3", "v6", "v7");
        // A poll may find no home page or no adapter yet; those cases return false and await tries
        // again.
        assertTrue(TestEnv.await(() -> {
            HomeFeature home = find(main.getSupportFragmentManager());
            FeedAdapter adapter = home == null ? null : (FeedAdapter) HomeTestSupport.field(home, "adapter");
            if (adapter == null) {
                return false;
            }
            List<String> ids = HomeFeedTest.ids(adapter);
            // Only the last eight ids are compared, so a row placed before the feed entries does
            // not matter. For example, nine ids sites, t1 … v7 pass.
            return ids.size() >= 8 && ids.subList(ids.size() - 8, ids.size()).equals(firstPage);
        }));
    }

    private static HomeFeature find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof HomeFeature) {
                return (HomeFeature) f;
            }
            // A null entry in the fragment list is skipped. Otherwise the search goes depth-first
            // into each fragment's children before moving to the next sibling.
            HomeFeature inner = f == null ? null : find(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
