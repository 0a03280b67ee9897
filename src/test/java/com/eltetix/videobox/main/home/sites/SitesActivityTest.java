/*
 * Checks the usual-sites loader and the sites screen against the test database. The loader merges
 * browsing history into stored usual sites at most once a day. The screen shows the usual sites,
 * the featured sites and the favourites, and edit mode deletes a usual site. Every test starts
 * from a reset database and an empty in-memory usual-sites list. runLoader waits for the stored
 * timestamp to change, so every later read sees the merged and saved list.
 */
package com.eltetix.videobox.main.home.sites;

import com.eltetix.videobox.settings.TestEnv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.common.TestDb;
import com.eltetix.common.datalogic.favorite.website.AddFavoriteTask;
import com.eltetix.common.datalogic.favorite.website.WebsiteFavoriteManager;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.home.HomeTestSupport;
import com.eltetix.videobox.main.home.sites.adapter.FavoriteItem;
import com.eltetix.videobox.main.home.sites.adapter.FavoriteSectionAdapter;
import com.eltetix.videobox.main.home.sites.adapter.SiteSectionAdapter;
import com.eltetix.videobox.main.home.sites.adapter.UsuallyUsedAdapter;
import com.eltetix.videobox.main.home.sites.adapter.holder.UsuallyUsedHolder;
import com.eltetix.videobox.main.home.sites.b.SiteHistoryEntry;
import com.eltetix.videobox.web.browser.history.HistoryManager;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: usually used sites from the browsing history, featured sites, favourites; edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class SitesActivityTest {
    /**
     * One day in milliseconds (86,400,000). It is used to backdate the stored merge time past the
     * once-a-day limit.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // init returns the application context. The reset that follows and the clear of the static
        // list stop one test's sites from showing up in the next.
        context = HomeTestSupport.init();
        TestDb.reset();
        UsualSites.usualSites.clear();
    }

    private static PreferenceHelper prefs() {
        // Wraps the "usually_use_sites" preference file, which holds the merge timestamp and the
        // saved sites as a JSON array.
        return new PreferenceHelper(ThunderApplication.getAppContext(), "usually_use_sites");
    }

    /** One run of the usual-sites loader, as AppManager starts it at each app start. */
    private static void runLoader() throws Exception {
        // Reads the timestamp before the run, so the wait below can tell when the loader has
        // written a new one.
        final long before = prefs().getLong("usually_content_get_time", 0L);
        new LoadUsualSitesTask(UsualSites.getInstance()).run();
        // Runs the queued database reads so the loader's history query finishes before the wait
        // starts.
        TestDb.drainReads();
        // Polls until the merge time differs from the one read before the run. A changed value
        // means the merge and its save have happened.
        TestEnv.await(() -> prefs().getLong("usually_content_get_time", 0L) != before);
    }

    private static List<String> usualHosts() {
        List<String> hosts = new ArrayList<>();
        // Collects the host of each entry in list order, so index 0 is the first site the loader
        // placed.
        for (SiteHistoryEntry e : UsualSites.usualSites) {
            hosts.add(e.getHost());
        }
        return hosts;
    }

    @Test
    public void historyIsMergedOncePerDaySortedByVisits() throws Exception {
        HistoryManager history = HistoryManager.getInstance();
        history.addVisit("https://www.shop.example/cart", "Shop");
        history.addVisit("https://m.news.example/a", "News");
        history.addVisit("https://m.news.example/b", "News");
        // Runs the queued writes so all three visits are in the database before the loader reads
        // the history.
        TestDb.drainWrites();

        // First start: the history is merged and saved; the next start reads it back.
        runLoader();
        new LoadUsualSitesTask(UsualSites.getInstance()).run();
        List<String> hosts = usualHosts();
        assertEquals(2, hosts.size());
        assertTrue(hosts.get(0).contains("news.example"));
        // The news host had two visits (pages a and b), so it sorts ahead of the shop host and
        // carries a visit count of 2.
        assertEquals(2, UsualSites.usualSites.get(0).getVisitTime());
        assertTrue(hosts.get(1).contains("shop.example"));

        // Within a day the history is not read again.
        history.addVisit("https://www.video.example/", "Video");
        TestDb.drainWrites();
        // This run falls within a day of the last merge, so the new visit should not reach the
        // stored list.
        new LoadUsualSitesTask(UsualSites.getInstance()).run();
        TestDb.drainReads();
        // The saved JSON still holds two sites, which shows the history was not read again.
        assertEquals(2, new JSONArray(prefs().getString("usually_content_sites", "[]")).length());

        // A day later it is.
        prefs().putLong("usually_content_get_time", System.currentTimeMillis() - DAY - 1000);
        // The line above backdated the merge time by one day plus one second. This run therefore
        // merges again and picks up the video site.
        runLoader();
        new LoadUsualSitesTask(UsualSites.getInstance()).run();
        // After the saved list is read back, it holds the news, shop and video sites: three in
        // all.
        assertEquals(3, UsualSites.usualSites.size());
    }

    @Test
    public void sitesScreenShowsThreeSectionsAndDeletesAUsualSite() throws Exception {
        // Other pages than the other test's: visits to the same URL within 5 s count once.
        HistoryManager.getInstance().addVisit("https://m.news.example/c", "News");
        HistoryManager.getInstance().addVisit("https://www.shop.example/home", "Shop");
        TestDb.drainWrites();
        runLoader();
        new LoadUsualSitesTask(UsualSites.getInstance()).run();
        // Adds a favourite on the database write executor. The drain below makes it stored before
        // the screen opens.
        ThreadPools.DbExecutors.executeWrite(new AddFavoriteTask(WebsiteFavoriteManager.getInstance(),
                "https://fav.example/", "https://fav.example/", "Fav", "test", null));
        TestDb.drainWrites();

        // "More" on the home row starts the screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SitesActivity.start(home, "home_moresite");
        // start launches the sites screen from the plain host activity. The intent it queued is
        // then used to build that screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        final SitesActivity sites = Robolectric.buildActivity(SitesActivity.class, intent).setup().get();

        // Reads the screen's private adapters by field name. Each cast fails the test if its field
        // holds another adapter type.
        final UsuallyUsedAdapter usual = (UsuallyUsedAdapter) HomeTestSupport.field(sites, "favoritesSection");
        final FavoriteSectionAdapter favorites = (FavoriteSectionAdapter) HomeTestSupport.field(sites, "historySection");
        assertEquals(2, usual.items.size());
        DelegateAdapter sections = (DelegateAdapter) HomeTestSupport.field(sites, "layoutAdapter");
        // The layout adapter holds six section adapters. The one at index 3 is the featured
        // section, with three entries, the first titled "Videos".
        assertEquals(6, sections.getAdaptersCount());
        SiteSectionAdapter featured = (SiteSectionAdapter) sections.findAdapterByIndex(3);
        assertEquals(3, featured.items.size());
        assertEquals("Videos", featured.items.get(0).title);
        RecyclerView list = sites.findViewById(R.id.recyclerView);
        assertNotNull(list.getAdapter());
        // Favourites load asynchronously, so this polls until the favourite added above shows in
        // the section's items.
        assertTrue(TestEnv.await(() -> {
            for (FavoriteItem item : favorites.items.items) {
                if ("https://fav.example/".equals(item.favorite.getStartUrl())) {
                    return true;
                }
            }
            return false;
        }));

        // Edit: the usual section goes into delete mode; delete the first site and confirm.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        // A measured and laid-out list is needed before the edit button's view exists for
        // findViewById to find.
        list.layout(0, 0, 1080, 3000);
        list.findViewById(R.id.edit_button).performClick();
        // Clicking edit puts the usual-sites section into delete mode.
        assertTrue(usual.expanded);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        // A second layout rebinds the rows in delete mode, so the delete icon is present on the
        // usual-site row.
        list.layout(0, 0, 1080, 3000);
        // Keeps the first host before deleting, to check later that it left both the adapter and
        // the saved list.
        String removed = usual.items.get(0).getHost();
        UsuallyUsedHolder first = findUsualHolder(list);
        first.itemView.findViewById(R.id.iv_delete).performClick();
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button confirms the deletion that the delete icon asked about.
        dialog.onClick(dialog, android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, usual.items.size());
        assertFalse(removed.equals(usual.items.get(0).getHost()));
        // The saved JSON is rewritten asynchronously, so this polls until the removed host no
        // longer appears in it.
        assertTrue(TestEnv.await(() -> !prefs().getString("usually_content_sites", "").contains(removed)));

        // Back leaves delete mode first, then closes the screen.
        sites.onBackPressed();
        // The first back press only leaves delete mode, and the screen stays open.
        assertFalse(usual.expanded);
        assertFalse(sites.isFinishing());
        sites.onBackPressed();
        assertTrue(sites.isFinishing());
    }

    private static UsuallyUsedHolder findUsualHolder(RecyclerView list) {
        // Scans only the children the list has laid out, returning the first whose holder is a
        // usual-site row.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof UsuallyUsedHolder) {
                return (UsuallyUsedHolder) holder;
            }
        }
        // Reached when no laid-out child is a usual-site row, for example if the list was never
        // measured.
        throw new AssertionError("no usually used row");
    }
}
