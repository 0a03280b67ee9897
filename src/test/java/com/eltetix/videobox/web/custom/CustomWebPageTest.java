/*
 * Drives the in-app web page end to end. UrlOpener opens it the way settings links do, the
 * activity is built from the intent that call started, and the bridge object registered on the
 * inner WebView is taken out so each test can call sendMessage as page script would. Every bridge
 * reply shows up as the last JavaScript evaluated in the WebView, so tests wait until that script
 * starts with the callback name they passed. One local server per class answers forwarded HTTP
 * requests and media downloads.
 */
package com.eltetix.videobox.web.custom;

import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeInterface;
import com.eltetix.videobox.web.custom.share.ShareDialogFragment;
import com.eltetix.videobox.web.custom.webview.CustomWebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomWebPageTest {
    /**
     * Handed to UrlOpener and later expected back as the WebView's last loaded URL.
     */
    private static final String PAGE = "http://m.app.example/event/page.html";

    /**
     * Static so one server lives across all tests: started before the first and stopped after the
     * last.
     */
    private static AppServer server;
    private Application app;
    private CustomWebViewActivity activity;
    private WebView web;
    private JsBridgeInterface bridge;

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
        // Runs before every test, so each one opens the page from the Application this returns.
        app = TestEnv.init();

        // Opened the way the settings links open their pages: (url, title, from).
        UrlOpener.openInWebView(app, PAGE, "Event", "settings");
        // UrlOpener only starts an activity, so the test takes that intent from the shadow
        // application and builds the activity from it, keeping its extras such as the "settings"
        // origin.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
        web = ((CustomWebView) activity.findViewById(R.id.webview)).getWebView();
        // The name the bridge is registered under; page script and this test reach the same object
        // through it.
        bridge = (JsBridgeInterface) shadowOf(web).getJavascriptInterface("XLJSWebViewBridge");
    }

    /**
     * Returns "" until a script has run, so the startsWith and contains checks inside the await
     * lambdas don't throw while they are still waiting.
     */
    private String lastScript() {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        return script == null ? "" : script;
    }

    @Test
    public void pageLoadsAndBridgeAnswersPageFromAndConfig() throws Exception {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // The third argument names the callback, and the reply runs as a call to it, so the
        // "onFrom(" prefix marks this reply; "settings" is the from value passed to openInWebView.
        bridge.sendMessage("xlGetPageFrom", "{}", "onFrom");
        assertTrue(TestEnv.await(() -> lastScript().startsWith("onFrom(")));
        assertTrue(lastScript(), lastScript().contains("\"from\":\"settings\""));

        // An empty callback means no reply is awaited; the following get shows the value was
        // stored, with hasKey true.
        bridge.sendMessage("xlSetConfig", "{\"key\":\"theme\",\"value\":\"dark\"}", "");
        bridge.sendMessage("xlGetConfig", "{\"key\":\"theme\"}", "onConfig");
        assertTrue(TestEnv.await(() -> lastScript().startsWith("onConfig(")));
        assertTrue(lastScript(), lastScript().contains("\"value\":\"dark\""));
        assertTrue(lastScript(), lastScript().contains("\"hasKey\":true"));

        ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("t", "copied text"));
        bridge.sendMessage("xlGetClipBoardText", "{}", "onClip");
        assertTrue(TestEnv.await(() -> lastScript().startsWith("onClip(")));
        assertTrue(lastScript(), lastScript().contains("copied text"));

        // An unknown method still answers its callback, with an error text instead of silence.
        bridge.sendMessage("xlNoSuchMethod", "{}", "onError");
        assertTrue(TestEnv.await(() -> lastScript().startsWith("onError(")));
        assertTrue(lastScript(), lastScript().contains("Not support method"));
    }

    @Test
    public void configAndStatisticsMessagesWithoutParamsLeaveThePageAlive() throws Exception {
        // Empty strings instead of "{}" as params; the later xlGetPageFrom reply shows the bridge
        // still answers, and isFinishing shows none of these closed the page.
        bridge.sendMessage("xlGetConfig", "", "onConfig");
        bridge.sendMessage("xlReportStatistics", "", "");
        bridge.sendMessage("xlSetConfig", "", "");
        bridge.sendMessage("xlGetPageFrom", "{}", "onFrom");
        assertTrue(TestEnv.await(() -> lastScript().startsWith("onFrom(")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void httpRequestThroughBridgeReachesServerAndAnswersCallback() throws Exception {
        // The request goes through the app to the local server, and the suggestion texts in the
        // reply come from that server's answer.
        bridge.sendMessage("xlHttpRequestForward",
                "{\"url\":\"http://api.service.example/suggest?text=travel&size=10&type=imdb\",\"method\":\"GET\",\"timeout\":5000}",
                "onHttp");
        assertTrue(TestEnv.await(() -> lastScript().startsWith("onHttp(")));
        String script = lastScript();
        assertTrue(script, script.contains("\"isSuccess\":true"));
        assertTrue(script, script.contains("travel vlog"));
        assertTrue(script, script.contains("travel tips"));
    }

    @Test
    public void mediaShareDownloadsThenSharesFileToTheApp() throws Exception {
        // Registers a package plus a resolver for ACTION_SEND of any type aimed at it, so the
        // share has a target to find.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*").setPackage("com.whatsapp");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "com.whatsapp";
            activityInfo.name = "com.whatsapp.ContactPicker";
        }});

        bridge.sendMessage("xlShare", "{\"shareType\":0,\"title\":\"Clip\",\"mediaType\":\"video\","
                + "\"url\":\"http://media.example/share/clip.mp4?size=200000\",\"platform\":\"com.whatsapp\"}", "");
        // While the download runs, the share dialog fragment is present under this tag.
        assertTrue(TestEnv.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_H5ShareInteraction") instanceof ShareDialogFragment));

        // The download runs in the background; the share is posted to the main thread one second
        // after the file is complete, and the progress dialog then closes.
        Intent shared = null;
        // Polls for up to ten real seconds. Each round advances the main looper 500 ms so the
        // delayed share post can run, then sleeps 20 ms so the background download thread can move
        // on.
        long end = System.currentTimeMillis() + 10000;
        while (shared == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shared = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(shared);
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // By the time the share intent has started, the dialog has been removed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_H5ShareInteraction"));
        // The file is named by the hash of the URL bytes plus ".mp4" under ShareFiles; the
        // size=200000 in the URL must equal the length of the file on disk.
        File file = new File(new File(app.getExternalCacheDir(), "ShareFiles"),
                com.eltetix.x.common.util.HashUtil.hash("http://media.example/share/clip.mp4?size=200000".getBytes()) + ".mp4");
        assertEquals(200000L, file.length());
    }

    @Test
    public void openAppAndInstalledCheck() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher resolver for the package is what makes it openable by xlOpenApp.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "com.whatsapp";
            activityInfo.name = "com.whatsapp.Main";
        }});

        // The reply maps each requested name to a boolean; a name with no installed package gives
        // false.
        bridge.sendMessage("xlCheckAppInstalled", "{\"pkgNameList\":[\"com.whatsapp\",\"com.not.there\"]}", "onInstalled");
        assertTrue(TestEnv.await(() -> lastScript().startsWith("onInstalled(")));
        assertTrue(lastScript(), lastScript().contains("\"com.whatsapp\":true"));
        assertTrue(lastScript(), lastScript().contains("\"com.not.there\":false"));

        bridge.sendMessage("xlOpenApp", "{\"openType\":0,\"pkgName\":\"com.whatsapp\"}", "");
        // peek leaves the intent queued. The package is read from the intent, or else from its
        // component, so either form of target passes.
        assertTrue(TestEnv.await(() -> {
            Intent started = shadowOf(activity).peekNextStartedActivity();
            return started != null && "com.whatsapp".equals(started.getPackage()
                    != null ? started.getPackage() : started.getComponent().getPackageName());
        }));
    }
}
