/*
 * Drives the "me" tab fragment inside a plain host activity. One test checks that each row starts
 * its screen, that share shows a picker, and that the upgrade row opens the store page and clears
 * its red dot. The other makes the config-driven banner show its image, open its link in the
 * browser and close. One server runs for the whole class and is shut down once after all tests.
 */
package com.eltetix.videobox.main.library;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.eltetix.videobox.R;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.model.ItemState;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.main.library.favorite.MyFavoriteActivity;
import com.eltetix.videobox.main.library.history.HistoryActivity;
import com.eltetix.videobox.myfiles.center.MyFilesCenterActivity;
import com.eltetix.videobox.settings.SettingsActivity;
import com.eltetix.videobox.settings.SettingsObservable;
import com.eltetix.videobox.settings.SettingsPrefs;
import com.eltetix.videobox.settings.TestEnv;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.xl.share.ui.ShareDialog;

import java.util.concurrent.Callable;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Static because it is started once before any test and stopped once after all of them.
     */
    private static AppServer server;

    /** Before the Application starts, so its start points image loading at the stand-in. */
    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    @Test
    public void rowsOpenTheirScreensAndCheckUpdateOpensTheStorePage() throws Exception {
        Application app = TestEnv.init();
        // Both the application and the host activity get the app theme before the fragment
        // inflates its themed views.
        app.setTheme(R.style.AppTheme);
        // The upgrade flag is set both in the stored prefs and in the observable settings state,
        // so the red dot has it from either source.
        SettingsPrefs.InstanceHolder.getInstance().prefs.putBoolean("upgrade", true);
        SettingsObservable.getInstance().state.switches.put("upgrade", true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        MeTabFragment tab = MeTabFragment.newInstance();
        // commitNow attaches the fragment at once, so its views exist for the lookups that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.onShow();
        // The red dot follows the stored "upgrade" toggle.
        assertTrue(host.findViewById(R.id.siv_upgrade).findViewById(R.id.iv_red_dot).isShown());

        host.findViewById(R.id.siv_files).performClick();
        // getNextStartedActivity takes the next queued intent, so each assertion sees only the
        // screen that the click before it started.
        assertEquals(MyFilesCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.siv_history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.siv_favorite).performClick();
        assertEquals(MyFavoriteActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.siv_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Share app shows the picker (only "more" here, since no messenger app is installed).
        host.findViewById(R.id.siv_share).performClick();
        ShareDialog picker = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The share grid has a single entry, which is why the count is 1.
        assertEquals(1, ((android.widget.GridView) picker.findViewById(R.id.gv)).getAdapter().getCount());
        picker.dismiss();

        host.findViewById(R.id.siv_upgrade).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The upgrade row opens a view intent for the app's store listing, built from its package
        // name.
        assertEquals("https://play.google.com/store/apps/details?id=com.eltetix.videobox", store.getDataString());
        // The click also clears the stored upgrade flag (read with a default of true), and the red
        // dot hides with it.
        assertFalse(SettingsPrefs.InstanceHolder.getInstance().prefs.getBoolean("upgrade", true));
        assertFalse(host.findViewById(R.id.siv_upgrade).findViewById(R.id.iv_red_dot).isShown());
    }

    @Test
    public void operationBannerFromConfigShowsItsImageOpensItsLinkAndCloses() throws Exception {
        // osTab belongs to a shared config singleton, so the finally block turns the banner off
        // again for the tests that follow.
        try {
            Application app = TestEnv.init();
            app.setTheme(R.style.AppTheme);
            // As GlobalConfig maps "os_tab": selected = shown, url = image, title = link, position = landing, type 2 = closable.
            ItemState banner = GlobalConfig.getInstance().osTab;
            banner.selected = true;
            banner.url = "http://img.example/banner/me.png";
            banner.title = "http://promo.example/offer";
            banner.position = 1;
            banner.type = 2;
            final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.setTheme(R.style.AppTheme);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MeTabFragment.newInstance()).commitNow();

            // The banner image loads asynchronously, so this polls until its view is shown.
            assertTrue(TestEnv.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return host.findViewById(R.id.iv_operation_site).isShown();
                }
            }));
            // The divider line is gone while the banner shows.
            assertEquals(android.view.View.GONE, host.findViewById(R.id.view_divide_line).getVisibility());

            host.findViewById(R.id.iv_operation_site).performClick();
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
            // The banner's click opens the browser with the configured title value as its "url"
            // extra.
            assertEquals("http://promo.example/offer", open.getStringExtra("url"));

            host.findViewById(R.id.close_btn).performClick();
            // Banner type 2 makes it closable, and the close button hides the image.
            assertFalse(host.findViewById(R.id.iv_operation_site).isShown());
        } finally {
            GlobalConfig.getInstance().osTab.selected = false;
        }
    }
}
