/*
 * Drives the launch screen with the server's launch_event loaded: the poster appears with a skip
 * countdown, and either a click on skip or letting the interval run out opens MainActivity. The
 * skip test also waits for the startup event that the app posts to the server and checks its class
 * and extra data against the config values.
 */
package com.eltetix.videobox.launch;

import android.content.Intent;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.StartupTestSupport;
import com.eltetix.videobox.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.AppServer;

import static com.eltetix.videobox.app.StartupTestSupport.await;
import static com.eltetix.videobox.app.StartupTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 2: the splash event from launch_event shows its poster with a skip countdown, then Main. */
@RunWith(RobolectricTestRunner.class)
public class SplashEventTest {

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
    public void posterWithCountdownThenSkipGoesToMain() throws Exception {
        StartupTestSupport.grantStorage();
        // The config is fetched before LaunchActivity is built, so launchEvent from the server is
        // in place when the launch screen reads it.
        StartupTestSupport.fetchConfig();
        Intent launch = StartupTestSupport.app().getPackageManager()
                .getLaunchIntentForPackage(StartupTestSupport.app().getPackageName());
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();

        assertTrue("poster shown", await(() -> activity.findViewById(R.id.launch_poster) != null));
        TextView skip = activity.findViewById(R.id.skip_btn);
        // The server sets intervalMillis to 3000, which shows up as a countdown starting at 3
        // seconds.
        assertEquals("Skip 3", skip.getText().toString());

        skip.performClick();
        // Polled with no wait: the start has already happened by the time performClick returns.
        Intent main = nextStarted();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue("skip reported", await(() -> hasEvent("startpage_skip")));
    }

    @Test
    public void withoutSkipTheAdEndsAfterItsTime() throws Exception {
        StartupTestSupport.grantStorage();
        StartupTestSupport.fetchConfig();
        Intent launch = StartupTestSupport.app().getPackageManager()
                .getLaunchIntentForPackage(StartupTestSupport.app().getPackageName());
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        assertTrue(await(() -> activity.findViewById(R.id.launch_poster) != null));
        // Advancing the main looper by 3 s, the full 3000 ms interval, ends the ad and starts Main
        // without any click.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent main = nextStarted();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** The skip event as AppServerReporter posts it: class 1, category as name, action as attribute. */
    @SuppressWarnings("unchecked")
    private static boolean hasEvent(String name) {
        // The first event whose attributes contain the name decides the answer; later events are
        // not examined. event_class is compared with a Long 1, so an Integer value would not
        // match.
        for (Map<String, Object> event : server.events()) {
            if (String.valueOf(event.get("attributes")).contains(name)) {
                Map<String, Object> ext = (Map<String, Object>) event.get("ext_data");
                return "videobox_startup".equals(event.get("event_name"))
                        && Long.valueOf(1).equals(event.get("event_class"))
                        && "https://videos.example/launch".equals(ext.get("url"))
                        && "http://img.example/launch/poster.png".equals(ext.get("imgurl"));
            }
        }
        return false;
    }
}
