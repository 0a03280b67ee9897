/*
 * Exercises the crack engine through a Robolectric activity: the crack WebView it attaches to the
 * window, the parse script it evaluates, the replies it gets back through the XLCrackJsBridge
 * interface, and the SniffCache that answers a repeat request. Replies are injected by calling
 * sendMessage on the bridge directly, and the test reads the outcome from the Results collector.
 * Further tests check that a SniffTask timeout delivers exactly one empty result, that a late
 * result is dropped, that cache entries expire at 120 seconds, and how the recommendation call is
 * built.
 */
package com.eltetix.videobox.crack.engine;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.eltetix.videobox.crack.CrackerHelper;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.web.browser.sniff.SniffResult;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeInterface;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrackerTest {
    private static final String PAGE = "https://www.example.com/v/1";

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    /** Collects what a waiting task is told. */
    static final class Results implements SniffTask.ResultCallback {
        /**
         * found gets each onValidInfoFound call and finished gets each onInfoFinished call. The
         * methods are synchronized because callbacks can arrive off the test thread while the test
         * polls finishedCount.
         */
        final List<SniffResult> found = new ArrayList<>();
        final List<SniffResult> finished = new ArrayList<>();

        @Override
        public synchronized void onValidInfoFound(SniffResult validInfo) {
            found.add(validInfo);
        }

        @Override
        public synchronized void onInfoFinished(SniffResult finalResult) {
            finished.add(finalResult);
        }

        synchronized int finishedCount() {
            return finished.size();
        }
    }

    /** Queues a task as CrackPlaySource does and starts the crack. */
    private static SniffTask crack(Cracker cracker, Results results) {
        // Marks the task resolved, adds it to cracker.tasks under that list's own lock, and hands
        // it the cracker's cache and timer before start(). Only after all of that does it call
        // startCrack with the task's url.
        SniffTask task = new SniffTask(PAGE, results);
        task.resolved = true;
        synchronized (cracker.tasks) {
            cracker.tasks.add(task);
        }
        task.cache = cracker.settings;
        task.timer = cracker.timer;
        task.start();
        cracker.startCrack(task.url);
        return task;
    }

    @Test
    public void crackEvaluatesParseCallAndPageReplyYieldsItemsThenCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cracker cracker = CrackerHelper.getCracker(activity);
        // Idling the main looper lets the cracker attach its WebView to the decor view, so the tag
        // lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();

        CrackWebView crackView = (CrackWebView) ((ViewGroup) activity.getWindow().getDecorView())
                .findViewWithTag("TAG_ResourceCrackerResCrackWebView");
        assertSame(crackView, cracker.webView);
        WebView web = crackView.getWebView();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // Robolectric never finishes a page load on its own, so the page-finished callback for
        // about:blank is called by hand before any crack is sent.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");

        // A first parse that finds no script online resets the page; the retry injects the script again.
        JsBridgeInterface bridge = (JsBridgeInterface) shadowOf(web).getJavascriptInterface("XLCrackJsBridge");
        Results missed = new Results();
        crack(cracker, missed);
        shadowOf(Looper.getMainLooper()).idle();
        // The reply carries PAGE as its url, which is the same url the queued task was created
        // with.
        bridge.sendMessage("CrackResult", "{\"url\":\"" + PAGE + "\",\"errorMsg\":\"OnlineScriptNotFound\",\"data\":[]}", "");
        assertTrue(TestEnv.await(() -> missed.finishedCount() == 1));

        Results first = new Results();
        crack(cracker, first);
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The evaluated script both loads the parse script and calls the parse function for PAGE.
        assertTrue(script, script.contains("https://www.example.com/f42c29c1-906a-4321-a6ce-71007fb610ba.js"));
        assertTrue(script, script.contains("window.G_local_xl_parse_for_client('" + PAGE + "');"));

        // The parse script answers through the crack bridge.
        bridge.sendMessage("CrackResult", "{\"url\":\"" + PAGE + "\",\"errorMsg\":\"\",\"reason\":\"ok\",\"data\":["
                + "{\"url\":\"http://media.example/c/360.mp4?size=300000\",\"title\":\"Clip\",\"format_note\":\"360p\"},"
                + "{\"url\":\"http://media.example/c/720.mp4?size=900000\",\"title\":\"Clip\",\"format_note\":\"720p\"}]}", "");
        assertTrue(TestEnv.await(() -> first.finishedCount() == 1));
        // The two videos arrive in one reply, giving a single onValidInfoFound call and one
        // finished result that holds both.
        assertEquals(1, first.found.size());
        assertEquals(2, first.finished.get(0).videos.size());
        // The result is stored in the cracker's cache under the page url, which is what the second
        // crack reads.
        assertNotNull(cracker.settings.getInfo(PAGE));

        // A second crack of the same page within the cache time is answered from the cache: no
        // new parse call reaches the page.
        Results second = new Results();
        crack(cracker, second);
        assertTrue(TestEnv.await(() -> second.finishedCount() == 1));
        assertEquals(2, second.finished.get(0).videos.size());
        // The last evaluated script is still the one from the first crack, which shows that the
        // second crack made no parse call.
        assertEquals(script, shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void timeoutDeliversEmptyResultOnce() {
        Results results = new Results();
        SniffTask task = new SniffTask(PAGE, results);
        // The timeout is an inner instance bound to this task. Running it twice still yields one
        // finished result, with an empty video list and the task's url.
        TimeoutGuard.TimeoutTask timeout = task.new TimeoutTask();
        timeout.run();
        timeout.run();
        assertEquals(1, results.finished.size());
        assertEquals(PAGE, results.finished.get(0).url);
        assertTrue(results.finished.get(0).videos.isEmpty());
    }

    @Test
    public void snifferResultAfterTimeoutIsNotDeliveredAgain() {
        Results results = new Results();
        SniffTask task = new SniffTask(PAGE, results);
        task.new TimeoutTask().run();
        SniffResult late = new SniffResult();
        late.url = PAGE;
        // Once the timeout has delivered, a late deliverResult is dropped, so finished stays at 1.
        task.deliverResult(late);
        assertEquals(1, results.finished.size());
    }

    @Test
    public void cacheEntryLivesFor120Seconds() {
        SniffCache cache = new SniffCache();
        SniffResult result = new SniffResult((byte) 0);
        cache.putInfo(PAGE, result);
        // After 119 s the entry is still returned; one more second, for a total of 120 s, and
        // getInfo returns null, so an entry lives for less than 120 s of clock time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(119));
        assertSame(result, cache.getInfo(PAGE));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(cache.getInfo(PAGE));
    }

    @Test
    public void recommendationsAreRequestedForTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cracker cracker = CrackerHelper.getCracker(activity);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = cracker.webView.getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");

        UrlSniffTask task = new UrlSniffTask();
        task.url = PAGE;
        task.nextPage = true;
        // The runner is run directly on the test thread; nextPage = true shows up as the literal
        // true second argument of the evaluated call.
        new RecommendCrackRunner(cracker, task).run();
        assertEquals("window.G_xl_parse_recommended_for_client('" + PAGE + "', true);",
                shadowOf(web).getLastEvaluatedJavascript());
    }
}
