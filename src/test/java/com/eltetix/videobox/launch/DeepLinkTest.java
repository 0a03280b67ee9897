/*
 * Starts LaunchActivity, or one of its entry aliases named as the component, with VIEW intents and
 * reads the next activity it opens. The scheme links route by path to topic, video, browser or
 * external VIEW screens, and anything unrecognised ends on MainActivity. The media tests first
 * resolve an implicit intent through the manifest filters to find the alias, then launch with that
 * alias so routing can depend on both class and type.
 */
package com.eltetix.videobox.launch;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.eltetix.videobox.app.StartupTestSupport;
import com.eltetix.videobox.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

import static com.eltetix.videobox.app.StartupTestSupport.await;
import static com.eltetix.videobox.app.StartupTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: links and VIEW intents sent to the launch screen (or its entry aliases) open their screens. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    /** Starts LaunchActivity (or the alias named by cls) with the intent and returns what it opened. */
    private static Intent open(String cls, Intent intent) throws Exception {
        // Storage is granted on every call so the launch screen goes straight to routing and does
        // not stop at a permission request.
        StartupTestSupport.grantStorage();
        intent.setComponent(new ComponentName(StartupTestSupport.app(), cls));
        Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        // A one-element array carries the result out of the lambda. nextStarted removes the intent
        // from the started queue, so it must be captured on the same call that sees it.
        final Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = nextStarted()) != null));
        return next[0];
    }

    /** The activity or alias that the system picks for an implicit intent, by the manifest's filters. */
    private static String resolve(Intent intent) {
        // Flags 0 resolve by the manifest filters alone; activityInfo.name can be an alias name
        // rather than a real activity class.
        return StartupTestSupport.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void schemeLinksOpenTheirScreens() throws Exception {
        Intent topic = open(LaunchActivity.class.getName(),
                view("videobox://videobox.eltetix.com/topicdetail?id=t1&from=push"));
        assertEquals("com.eltetix.videobox.xlresource.topic.TopicDetailPageActivity", topic.getComponent().getClassName());
        assertEquals("t1", topic.getStringExtra("extra_topic_id"));
        assertEquals("push", topic.getStringExtra("extra_from"));

        Intent video = open(LaunchActivity.class.getName(), view("videobox://videobox.eltetix.com/videodetail?id=v1"));
        assertEquals("com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity", video.getComponent().getClassName());
        assertEquals("v1", video.getStringExtra("video_id"));
        // This link has no from parameter, so "web" is the value the router fills in by itself.
        assertEquals("web", video.getStringExtra("from"));

        Intent web = open(LaunchActivity.class.getName(),
                view("videobox://videobox.eltetix.com/openurl?url=" + Uri.encode("https://videos.example/a")));
        assertEquals("com.eltetix.videobox.web.browser.BrowserActivity", web.getComponent().getClassName());
        assertEquals("https://videos.example/a", web.getStringExtra("url"));

        // landingtype=3 turns the same openurl link into a plain VIEW intent for the url instead
        // of opening the in-app browser.
        Intent external = open(LaunchActivity.class.getName(),
                view("videobox://videobox.eltetix.com/openurl?landingtype=3&url=" + Uri.encode("https://videos.example/b")));
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://videos.example/b", external.getDataString());

        // no url, unknown path or unknown host: Main instead of a crash
        assertEquals(MainActivity.class.getName(),
                open(LaunchActivity.class.getName(), view("videobox://videobox.eltetix.com/openurl")).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                open(LaunchActivity.class.getName(), view("videobox://videobox.eltetix.com/other")).getComponent().getClassName());
    }

    @Test
    public void openUrlWithNonNumericLandingTypeOpensBrowser() throws Exception {
        Intent web = open(LaunchActivity.class.getName(),
                view("videobox://videobox.eltetix.com/openurl?landingtype=abc&url=" + Uri.encode("https://videos.example/a")));
        assertEquals("com.eltetix.videobox.web.browser.BrowserActivity", web.getComponent().getClassName());
        assertEquals("https://videos.example/a", web.getStringExtra("url"));
    }

    @Test
    public void entryAliasesAndMediaTypesRouteByClassAndType() throws Exception {
        Intent play = new Intent(Intent.ACTION_VIEW);
        play.setDataAndType(Uri.parse("http://media.example/video/v1.mp4"), "video/mp4");
        // Resolution picks the alias by the video/mp4 type; open then launches with that alias as
        // the component, and routing sends it to the fullscreen player.
        assertEquals("com.eltetix.videobox.launch.bho.PlayEntryActivity", resolve(play));
        assertEquals("com.cyvolio.vodplayer.FullscreenPlayerActivity",
                open(resolve(play), play).getComponent().getClassName());

        Intent music = new Intent(Intent.ACTION_VIEW);
        music.setDataAndType(Uri.parse("http://media.example/song/s1_128.mp3"), "audio/mpeg");
        assertEquals("com.eltetix.videobox.launch.bho.OpenMusicEntryActivity", resolve(music));
        Intent musicTarget = open(resolve(music), music);
        assertEquals("com.cyvolio.vodplayer.MusicPlayerActivity", musicTarget.getComponent().getClassName());
        // Media opened through the music alias is tagged as coming from another app.
        assertEquals("other_app", musicTarget.getStringExtra("from"));

        Intent web = open("com.eltetix.videobox.launch.bho.OpenWebEntryActivity", view("https://videos.example/c"));
        assertEquals("com.eltetix.videobox.web.browser.BrowserActivity", web.getComponent().getClassName());
        assertEquals("https://videos.example/c", web.getStringExtra("url"));

        // download and torrent entries have no screen of their own: Main
        assertEquals(MainActivity.class.getName(), open("com.eltetix.videobox.launch.bho.TorrentEntryActivity",
                view("magnet:?xt=urn:btih:abc")).getComponent().getClassName());
    }
}
