/*
 * Runs the app from its launch activity to the main screen against a local server, clicks through
 * tabs, search and banner, then counts the events the server received, keyed by the first entry of
 * each event's attributes. After the last clicks arrive it waits longer for any copies, checks
 * each expected name arrived exactly once, then checks the banner click's report fields.
 */
package com.eltetix.x.common.report;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.StartupTestSupport;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.launch.LaunchActivity;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.main.bottomnav.BottomNavLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.AppServer;

import static com.eltetix.videobox.app.StartupTestSupport.await;
import static com.eltetix.videobox.app.StartupTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: from the app's start, each user action's event reaches the event server once, with the
 * report body that AppServerReporter builds.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
        // Set once for the class, before any activity is built, so the start's config fetch sees
        // it.
        server.putConfigSection("launch_event", null);
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    /**
     * Counts received events whose first attribute equals the name; 0 if none arrived yet.
     */
    private static int count(String attribute) {
        int n = 0;
        for (Map<String, Object> event : server.events()) {
            if (attribute.equals(((List<?>) event.get("attributes")).get(0))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void eachActionIsReportedOnce() throws Exception {
        StartupTestSupport.grantStorage();
        Application app = StartupTestSupport.app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        // An array holds the intent because the lambda cannot assign a local variable.
        final Intent[] main = new Intent[1];
        // LaunchActivity starts the main screen; nextStarted gives its intent once started.
        assertTrue(await(() -> (main[0] = nextStarted()) != null));
        // the banner shows from the config that the start fetched
        assertTrue(await(() -> GlobalConfig.getInstance().notice != null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();

        BottomNavLayout nav = activity.findViewById(R.id.bottom_nav_container);
        // Tabs are keyed by name; me then home gives one click on each tab.
        nav.navState.navItems.get("me").performClick();
        nav.navState.navItems.get("home").performClick();
        activity.findViewById(R.id.search_rel).performClick();
        assertTrue("banner shown", await(() -> activity.findViewById(R.id.banner_view).getVisibility() == android.view.View.VISIBLE));
        activity.findViewById(R.id.banner_image).performClick();

        assertTrue(await(() -> count("banner_click") > 0 && count("search_box_click") > 0));
        // a second copy would arrive within this time
        Thread.sleep(2000);
        // Idling the main looper between sleeps lets queued posts run, so a duplicate send would
        // reach the server in time to be counted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        for (String name : new String[]{"main_page_show", "startup", "bottomtab_me_click",
                "bottomtab_home_click", "search_box_click", "banner_show", "banner_click"}) {
            assertEquals(name, 1, count(name));
        }
        // Keeps the last banner_click event; the count check above makes it the only one.
        Map<String, Object> click = null;
        for (Map<String, Object> event : server.events()) {
            if ("banner_click".equals(((List<?>) event.get("attributes")).get(0))) {
                click = event;
            }
        }
        assertEquals("videobox_banner", click.get("event_name"));
        // Read as Number since the parsed JSON may give another numeric type than Integer.
        assertEquals(1, ((Number) click.get("event_class")).intValue());
        Map<?, ?> ext = (Map<?, ?>) click.get("ext_data");
        assertEquals("https://videos.example/notice", ext.get("url"));
        assertTrue(ext.containsKey("local_report_time") && ext.containsKey("channel"));
    }
}
