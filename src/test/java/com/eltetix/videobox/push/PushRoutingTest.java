/*
 * Robolectric tests of how push messages are routed and shown. A local app server runs for the
 * whole class; messages are built from bundles in the shape push data arrives in, and a tap is
 * simulated either by calling the click handler directly or by replaying a posted notification's
 * content intent through the push broadcast receiver. Routing is checked by the class name of the
 * next activity the application starts, and shown notifications by their title and custom layouts.
 */
package com.eltetix.videobox.push;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eltetix.videobox.launch.LaunchActivity;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.myfiles.center.MyFilesCenterActivity;
import com.eltetix.videobox.R;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.xlresource.topic.TopicDetailPageActivity;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.xl.basic.push.data.PushMessage;
import com.xl.basic.push.fcm.FcmMessagingService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

import static com.eltetix.videobox.app.StartupTestSupport.app;
import static com.eltetix.videobox.app.StartupTestSupport.await;
import static com.eltetix.videobox.app.StartupTestSupport.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
        // Every test of the class runs with the launch_event config section set to null.
        server.putConfigSection("launch_event", null);
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    /**
     * Builds a message with a message id made from the type, the type, a fixed push id and at most
     * one routing field, e.g. type 5 with channel_id t7.
     */
    private static PushMessage message(String type, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString("google.message_id", "m-" + type);
        extras.putString("type", type);
        extras.putString("push_id", "p1");
        if (key != null) {
            extras.putString(key, value);
        }
        return PushMessage.fromBundle(extras);
    }

    /**
     * Passes true to handleClick and returns the activity intent it started, or null if it started
     * none.
     */
    private Intent routed(PushMessage msg) {
        PushNotifier.handleClick(app(), msg, true);
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Runs the messaging service's receive callback on the data, then waits until the notification
     * manager holds a notification with the given id.
     */
    private static Notification notified(Bundle data, int id) throws Exception {
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(data));
        final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(() -> shadowOf(nm).getNotification(id) != null));
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void tapRoutesByType() {
        // Each routed type comes with its own field: 3 with res_id opens video detail, 5 with
        // channel_id the topic page, 6 with jump_url the browser.
        Intent video = routed(message("3", "res_id", "v42"));
        assertEquals(VideoDetailPageActivity.class.getName(), video.getComponent().getClassName());

        Intent topic = routed(message("5", "channel_id", "t7"));
        assertEquals(TopicDetailPageActivity.class.getName(), topic.getComponent().getClassName());

        Intent web = routed(message("6", "jump_url", "http://site.example/page"));
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());

        // Type 8 needs no extra field and opens My Files.
        Intent files = routed(message("8", null, null));
        assertEquals(MyFilesCenterActivity.class.getName(), files.getComponent().getClassName());

        // Type 1 has no route of its own among these and falls back to PushEmptyActivity.
        Intent other = routed(message("1", null, null));
        assertEquals(PushEmptyActivity.class.getName(), other.getComponent().getClassName());
    }

    /** Job 29: a received message becomes a notification; its tap while MainActivity runs opens the target. */
    @Test
    public void notificationTappedWhileMainRunsOpensItsTarget() throws Exception {
        // Storage is granted before the launch screen starts; the test waits for the intent it
        // starts next and builds MainActivity from it, so MainActivity is running when the message
        // arrives.
        StartupTestSupport.grantStorage();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        final Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = nextStarted()) != null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();

        Bundle data = new Bundle();
        // notification_id 12 becomes the id the manager holds the notification under, which
        // notified polls for.
        data.putString("notification_id", "12");
        data.putString("type", "5");
        data.putString("content_type", "0");
        data.putString("push_id", "p9");
        data.putString("title", "Hello");
        data.putString("body", "New videos");
        data.putString("channel_id", "t7");
        Notification n = notified(data, 12);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));

        // the tap goes through the launcher to the running (singleTask) MainActivity
        new PushBroadcastReceiver().onReceive(app(), shadowOf(n.contentIntent).getSavedIntent());
        // The receiver starts the launch screen; setting it up lets it forward the tap on to
        // MainActivity.
        Robolectric.buildActivity(LaunchActivity.class, nextStarted()).setup();
        Intent forwarded = nextStarted();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        // The forwarded intent goes to the MainActivity already running, which must then open the
        // topic page.
        main.newIntent(forwarded);
        Intent topic = nextStarted();
        assertEquals(TopicDetailPageActivity.class.getName(), topic.getComponent().getClassName());
    }

    @Test
    public void bigPictureMessageLoadsItsImageIntoTheCustomLayouts() throws Exception {
        Bundle data = new Bundle();
        data.putString("notification_id", "13");
        // Type 3 with res_id routes to video detail; content_type 3 selects the picture style
        // checked below and img_url gives its image.
        data.putString("type", "3");
        data.putString("content_type", "3");
        data.putString("push_id", "p10");
        data.putString("title", "Tonight");
        data.putString("body", "A new film");
        data.putString("img_url", "http://img.example/poster/13.png");
        data.putString("res_id", "v13");
        Notification n = notified(data, 13);
        // Style 3: medium layout collapsed, big layout expanded (a failed image would fall back to the plain style).
        assertEquals(R.layout.layout_push_custom_meduim_content, n.contentView.getLayoutId());
        assertEquals(R.layout.layout_push_custom_big_content, n.bigContentView.getLayoutId());
    }
}
