/*
 * Robolectric tests of video sniffing in the browser. A page reports its videos as JSON through
 * the JavaScript bridge and a floating button appears. Tapping the button opens
 * SniffVideoDetailActivity, or shows a toast when the page is forbidden. A local AppServer,
 * started once for the class, answers VideoSizeFetcher's size requests. The last test runs its own
 * HttpServer to see which User-Agent ResourceInterceptor sends. The database is reset before each
 * test.
 */
package com.eltetix.videobox.web.browser.sniff;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.eltetix.common.TestDb;
import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.DownloadInfoDao;
import com.eltetix.common.database.model.MediaInfoRecord;
import com.eltetix.videobox.R;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.web.browser.webview.cache.ResourceInterceptor;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeInterface;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SniffTest {
    private static final String PAGE = "https://www.example.com/watch/1";
    /**
     * Each url ends in a size query, and the tests expect the reported size to equal it: LOW
     * 1048576 bytes, HIGH 2097152.
     */
    private static final String LOW = "http://media.example/sniff/low.mp4?size=1048576";
    private static final String HIGH = "http://media.example/sniff/high.mp4?size=2097152";

    private static AppServer server;
    private Application app;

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
        app = TestEnv.init();
        TestDb.reset();
    }

    private BrowserActivity openPage() {
        UrlOpener.openInBrowser(app, PAGE, "home");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /**
     * Builds the bridge's JSON: the page url, the forbidden flag and four entries (HIGH at 720p,
     * LOW at 360p, LOW again under another title, and one entry without a url).
     */
    private static String result(boolean forbidden) {
        return "{\"url\":\"" + PAGE + "\",\"forbidden\":" + forbidden + ",\"data\":["
                + "{\"url\":\"" + HIGH + "\",\"title\":\"Clip\",\"image\":\"\",\"format_note\":\"720p\"},"
                + "{\"url\":\"" + LOW + "\",\"title\":\"Clip\",\"image\":\"\",\"format_note\":\"360p\"},"
                + "{\"url\":\"" + LOW + "\",\"title\":\"Clip again\",\"format_note\":\"360p\"},"
                + "{\"title\":\"no url\"}]}";
    }

    /** The page reports its videos through the bridge; the floating button appears. */
    private ViewGroup sniff(BrowserActivity activity, boolean forbidden) throws Exception {
        // The bridge is the object the activity registered on its web view under that name;
        // calling sendMessage on it acts as the page's script would.
        JsBridgeInterface bridge = (JsBridgeInterface) shadowOf(activity.webView.getWebView())
                .getJavascriptInterface("XLBrowserJsBridge");
        bridge.sendMessage("SniffResult", result(forbidden), "");
        final ViewGroup container = (ViewGroup) activity.findViewById(R.id.sniff_download_btn_rootview);
        // The button's tap view is added asynchronously, so the looper is pumped until it exists.
        assertTrue(TestEnv.await(() -> container.findViewById(R.id.tv_tap_download) != null));
        return container;
    }

    @Test
    public void sniffedVideosListWithSizesThenPlayAndDownload() throws Exception {
        BrowserActivity activity = openPage();
        ViewGroup button = sniff(activity, false);
        button.findViewById(R.id.tv_tap_download).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SniffVideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        final SniffVideoDetailActivity detail =
                Robolectric.buildActivity(SniffVideoDetailActivity.class, intent).setup().get();

        // Both videos are listed (the repeated url and the entry without url are dropped), with
        // the sizes the server reports for the HEAD requests.
        assertTrue(TestEnv.await(() -> detail.adapter.videos != null && detail.adapter.videos.size() == 2
                && detail.adapter.videos.get(0).fileSize > 0 && detail.adapter.videos.get(1).fileSize > 0));
        // The list order is not assumed; LOW and HIGH are told apart by their url.
        SniffData first = detail.adapter.videos.get(0);
        SniffData second = detail.adapter.videos.get(1);
        SniffData low = LOW.equals(first.url) ? first : second;
        SniffData high = low == first ? second : first;
        assertEquals(1048576L, low.fileSize);
        assertEquals(2097152L, high.fileSize);
        // The default choice is 360P.
        assertSame(low, detail.adapter.selected);

        // Play starts the player activity for the chosen video and finishes the detail screen.
        detail.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.cyvolio.vodplayer.FullscreenPlayerActivity", play.getComponent().getClassName());
        assertTrue(detail.isFinishing());

        // A fresh detail screen is built from the same intent, because the first one has finished.
        final SniffVideoDetailActivity again =
                Robolectric.buildActivity(SniffVideoDetailActivity.class, intent).setup().get();
        assertTrue(TestEnv.await(() -> again.adapter.videos != null && again.adapter.videos.size() == 2));
        // Download stores a DownloadInfo row for the selected video, the default 360p LOW url;
        // await waits for that row to appear.
        again.findViewById(R.id.download_btn).performClick();
        assertTrue(TestEnv.await(() -> !GreenDaoDatabase.getInstance().getDaoSession().getDownloadInfoDao()
                .queryBuilder().where(DownloadInfoDao.Properties.Uri.eq(LOW)).list().isEmpty()));
    }

    @Test
    public void forbiddenPageShowsToastOnTap() throws Exception {
        BrowserActivity activity = openPage();
        ViewGroup button = sniff(activity, true);
        // With forbidden set, the tap only shows the forbidden tip and starts no activity.
        button.findViewById(R.id.tv_tap_download).performClick();
        assertEquals(app.getString(R.string.sniff_forbidden_tip),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.xl_toast_txt)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sizeIsFetchedOnceThenServedFromCache() throws Exception {
        VideoSizeFetcher fetcher = new VideoSizeFetcher();
        final AtomicLong size = new AtomicLong();
        final int[] status = {-1};
        // The callback records the size (0 for a null record) and the status code.
        VideoSizeFetcher.SizeCallback callback = (MediaInfoRecord record, String type, int code) -> {
            size.set(record != null ? record.getSize() : 0);
            status[0] = code;
        };
        fetcher.fetchSize(HIGH, callback, null);
        // The first call answers later: right after it returns, the size is still 0.
        assertEquals(0L, size.get());
        assertTrue(TestEnv.await(() -> size.get() == 2097152L));
        // The test expects status 0 together with the fetched size.
        assertEquals(0, status[0]);

        // The second answer comes at once, from the cache, before fetchSize returns.
        size.set(0);
        status[0] = -1;
        fetcher.fetchSize(HIGH, callback, null);
        assertEquals(2097152L, size.get());
        assertEquals(0, status[0]);
    }

    /** A page that the host rules pick is fetched by the app with the browser's agent, not a blank one. */
    @Test
    public void interceptedPageIsFetchedWithTheBrowserAgent() throws Exception {
        final AtomicReference<String> agent = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            // String.valueOf turns a missing header into the text 'null', so the await below ends
            // as soon as any request arrives.
            agent.set(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
            byte[] body = "<html><body></body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
        try {
            ResourceInterceptor interceptor = new ResourceInterceptor();
            // The rule set holds only '/watch'; the request path /watch/2 is expected to match it,
            // since intercept must return non-null.
            interceptor.ruleSet = new ResourceInterceptor.HostRuleSet(new HashSet<>(Collections.singleton("/watch")));
            assertNotNull(interceptor.intercept("http://127.0.0.1:" + pages.getAddress().getPort() + "/watch/2"));
            // Runs any main-looper work before polling for the request.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(TestEnv.await(() -> agent.get() != null));
            // The agent is passed as the failure message; a browser agent starts with 'Mozilla/'.
            assertTrue(agent.get(), agent.get().startsWith("Mozilla/"));
        } finally {
            // stop(0) shuts the page server down with no delay, even when an assert failed.
            pages.stop(0);
        }
    }
}
