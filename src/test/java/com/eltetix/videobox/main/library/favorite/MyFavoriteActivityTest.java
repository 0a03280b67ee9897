/*
 * Checks the favourites screen against a favourite stored the way the browser stores one. The row
 * opens the browser, and its menu's unfavourite removes it from both the database and the list.
 * The empty-state guide button then leads to the sites screen. Each wait polls because loading and
 * deleting run off the main thread.
 */
package com.eltetix.videobox.main.library.favorite;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.eltetix.common.TestDb;
import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.datalogic.favorite.website.AddFavoriteTask;
import com.eltetix.common.datalogic.favorite.website.WebsiteFavoriteManager;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.home.sites.SitesActivity;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.x.common.executor.ThreadPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

    @Test
    public void favouriteSiteIsListedOpensAndUnfavouritingLeavesTheWayToSites() throws Exception {
        final Application app = TestEnv.init();
        TestDb.reset();
        app.setTheme(R.style.AppTheme);
        // As the browser's favourite button stores it.
        ThreadPools.DbExecutors.executeWrite(new AddFavoriteTask(WebsiteFavoriteManager.getInstance(),
                "https://news.example/", "https://news.example/today", "News", "browser", null));
        // Runs the queued write so the favourite is stored before the activity loads its list.
        TestDb.drainWrites();

        final MyFavoriteActivity activity = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        // A one-element array lets the anonymous Callable store the list it finds, because a local
        // captured by it must be effectively final.
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list[0] = (RecyclerView) activity.findViewById(R.id.recycler_view);
                // Requires a laid-out child as well as an adapter count of 1, so getChildAt(0)
                // below returns the row.
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1
                        && list[0].getChildCount() == 1;
            }
        }));

        View row = list[0].getChildAt(0);
        row.performClick();
        // The row's intent is read from the application's shadow, which records activities started
        // from it.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());

        row.findViewById(R.id.iv_menu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_unfavorite).performClick();
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Runs the queued delete on every poll, then requires both an empty favourites
                // table and an empty adapter.
                TestDb.drainWrites();
                return GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao().count() == 0
                        && list[0].getAdapter().getItemCount() == 0;
            }
        }));

        View guide = activity.findViewById(com.eltetix.app.common.R.id.btn_empty_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        Intent sites = shadowOf(activity).getNextStartedActivity();
        // The guide's intent may be recorded on the activity or on the application, so both are
        // checked.
        if (sites == null) {
            sites = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(SitesActivity.class.getName(), sites.getComponent().getClassName());
    }
}
