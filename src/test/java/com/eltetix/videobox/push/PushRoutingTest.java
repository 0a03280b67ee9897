package com.eltetix.videobox.push;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eltetix.videobox.launch.LaunchActivity;
import com.eltetix.videobox.myfiles.center.MyFilesCenterActivity;
import com.eltetix.videobox.R;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.util.ServerOverride;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.xlresource.topic.TopicDetailPageActivity;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.xl.basic.push.data.PushMessage;
import com.xl.basic.push.fcm.FcmMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushRoutingTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestEnv.init();
    }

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

    private Intent routed(PushMessage msg) {
        PushNotifier.handleClick(app, msg, true);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tapRoutesByType() {
        Intent video = routed(message("3", "res_id", "v42"));
        assertEquals(VideoDetailPageActivity.class.getName(), video.getComponent().getClassName());

        Intent topic = routed(message("5", "channel_id", "t7"));
        assertEquals(TopicDetailPageActivity.class.getName(), topic.getComponent().getClassName());

        Intent web = routed(message("6", "jump_url", "http://site.example/page"));
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());

        Intent files = routed(message("8", null, null));
        assertEquals(MyFilesCenterActivity.class.getName(), files.getComponent().getClassName());

        Intent other = routed(message("1", null, null));
        assertEquals(PushEmptyActivity.class.getName(), other.getComponent().getClassName());
    }

    @Test
    public void tapBroadcastWithoutRunningAppStartsTheLauncherWithTheMessage() {
        Intent tap = new Intent("com.eltetix.videobox.ACTION_PUSH_NOTIFICATION_CLICK");
        tap.putExtra("push_type", message("5", "channel_id", "t7"));
        new PushBroadcastReceiver().onReceive(app, tap);

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        PushMessage forwarded = launch.getParcelableExtra("extra_push_original_msg");
        assertEquals(5, forwarded.pushType);
        assertTrue(launch.getBooleanExtra("extra_push_is_from_server", false));
    }

    @Test
    public void receivedMessageBecomesANotificationWhoseTapIsTheClickBroadcast() throws Exception {
        PushNotifier.InstanceHolder.getInstance();
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("notification_id", "12");
        data.putString("type", "6");
        data.putString("content_type", "0");
        data.putString("push_id", "p9");
        data.putString("title", "Hello");
        data.putString("body", "New videos");
        data.putString("jump_url", "http://site.example/page");
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(nm).getNotification(12) != null;
            }
        }));
        Notification n = shadowOf(nm).getNotification(12);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.eltetix.videobox.ACTION_PUSH_NOTIFICATION_CLICK", tap.getAction());
        assertEquals(6, ((PushMessage) tap.getParcelableExtra("push_type")).pushType);
    }

    @Test
    public void bigPictureMessageLoadsItsImageIntoTheCustomLayouts() throws Exception {
        AppServer server = StartupTestSupport.startServer();
        try {
            ServerOverride.installGlide(app);
            PushNotifier.InstanceHolder.getInstance();
            Bundle data = new Bundle();
            data.putString("notification_id", "13");
            data.putString("type", "3");
            data.putString("content_type", "3");
            data.putString("push_id", "p10");
            data.putString("title", "Tonight");
            data.putString("body", "A new film");
            data.putString("img_url", "http://img.example/poster/13.png");
            data.putString("res_id", "v13");
            Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(data));

            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(TestEnv.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(nm).getNotification(13) != null;
                }
            }));
            Notification n = shadowOf(nm).getNotification(13);
            // Style 3: medium layout collapsed, big layout expanded (a failed image would fall back to the plain style).
            assertEquals(R.layout.layout_push_custom_meduim_content, n.contentView.getLayoutId());
            assertEquals(R.layout.layout_push_custom_big_content, n.bigContentView.getLayoutId());
        } finally {
            StartupTestSupport.stopServer(server);
        }
    }
}
