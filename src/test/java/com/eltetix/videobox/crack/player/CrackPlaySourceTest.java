/*
 * Tests the crack-backed play source two ways: given a sniffed list and a chosen entry, it
 * prepares at once and plays that entry; given only a page url, it queues a crack on the
 * activity's cracker and prepares once the bridge reply arrives. Prepared records the source
 * handed to onPrepared, and the tests poll it through TestEnv.await while the looper runs.
 */
package com.eltetix.videobox.crack.player;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.eltetix.common.TestDb;
import com.eltetix.videobox.crack.CrackerHelper;
import com.eltetix.videobox.crack.engine.Cracker;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.web.browser.sniff.SniffData;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeInterface;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrackPlaySourceTest {
    private static final String PAGE = "https://www.example.com/v/play";
    private static final String LOW = "http://media.example/p/360.mp4?size=300000";
    private static final String HIGH = "http://media.example/p/720.mp4?size=900000";

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test so data stored by one test does not reach the next.
        TestDb.reset();
    }

    static final class Prepared implements MediaSource.SourceCallback {
        /**
         * The field is volatile because the test polls it from the await loop while onPrepared may
         * run on another thread.
         */
        volatile MediaSource source;

        @Override
        public void onPrepared(MediaSource source) {
            this.source = source;
        }
    }

    /**
     * Builds a single sniffed entry with the same title for every call; the note and the size are
     * what tell the entries apart.
     */
    private static SniffData video(String url, String note, long size) {
        SniffData data = new SniffData();
        data.url = url;
        data.title = "Clip";
        data.formatNote = note;
        data.fileSize = size;
        return data;
    }

    @Test
    public void sniffedListPlaysTheChosenVideo() throws Exception {
        VodParam param = new VodParam();
        param.title = "Clip";
        SniffData low = video(LOW, "360p", 300000);
        SniffData high = video(HIGH, "720p", 900000);
        // high is passed as the chosen entry, so getUri must return HIGH, and both entries become
        // children of the source.
        CrackPlaySource source = CrackPlaySource.create(PAGE, param, Arrays.asList(low, high), high);

        Prepared prepared = new Prepared();
        source.setPrepareCallback(prepared);
        assertTrue(TestEnv.await(() -> prepared.source != null));
        assertSame(source, prepared.source);
        assertEquals(HIGH, source.getUri());
        assertEquals(2, source.getChildren().size());
    }

    @Test
    public void pageWithoutVideosIsCrackedAndPlays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The source has no video list, only the page url as its title, so preparing it has to go
        // through a crack.
        CrackPlaySource source = new CrackPlaySource();
        source.title = PAGE;
        source.attachView(new View(activity));
        shadowOf(Looper.getMainLooper()).idle();

        Cracker cracker = CrackerHelper.getCracker(activity);
        final WebView web = cracker.webView.getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");

        Prepared prepared = new Prepared();
        source.setPrepareCallback(prepared);
        // The parse call for PAGE appearing in the WebView shows that the source has queued its
        // crack task with the cracker.
        assertTrue(TestEnv.await(() -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            return js != null && js.contains("G_local_xl_parse_for_client('" + PAGE + "')");
        }));

        JsBridgeInterface bridge = (JsBridgeInterface) shadowOf(web).getJavascriptInterface("XLCrackJsBridge");
        // The reply lists HIGH first and LOW second, so the 360P pick comes from the priority
        // order and not from the order of the list.
        bridge.sendMessage("CrackResult", "{\"url\":\"" + PAGE + "\",\"errorMsg\":\"\",\"reason\":\"\",\"data\":["
                + "{\"url\":\"" + HIGH + "\",\"title\":\"Clip\",\"format_note\":\"720p\",\"filesize\":900000},"
                + "{\"url\":\"" + LOW + "\",\"title\":\"Clip\",\"format_note\":\"360p\",\"filesize\":300000}]}", "");
        assertTrue(TestEnv.await(() -> prepared.source != null));
        assertSame(source, prepared.source);
        // No choice was made, so the priority list picks 360P.
        assertEquals(LOW, source.getUri());
    }
}
