/*
 * Robolectric tests of the in-app browser. Each test opens BrowserActivity from the intent
 * UrlOpener.openInBrowser sends. It then drives the shadowed WebView's client and chrome client by
 * hand, calling page-start, title, finish, error, custom-view and link callbacks. The checks cover
 * the screen, the started intents and the GreenDao tables for visit history and favorites. The
 * database is reset before each test, and TestDb.drainWrites runs before rows the activity wrote
 * are read.
 */
package com.eltetix.videobox.web.browser;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.common.TestDb;
import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.FavoriteDao;
import com.eltetix.common.database.dao.HistoryWebsiteInfoDao;
import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.videobox.R;
import com.eltetix.videobox.search.results.SearchActivity;
import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.web.browser.history.HistoryManager;
import com.eltetix.x.commonui.widget.ErrorBlankView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestEnv.init();
        // Empty tables before each test, so the visit and favorite counts start at zero.
        TestDb.reset();
    }

    /** Opens the browser the way a home site tile does. */
    private BrowserActivity open(String url) {
        // Passes 'home' as the source, as a home site tile does; the intent goes out through the
        // application, so it is read from the application's shadow.
        UrlOpener.openInBrowser(app, url, "home");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static WebView webView(BrowserActivity activity) {
        return activity.webView.getWebView();
    }

    /**
     * Reads the history rows whose Host column equals the full url string given.
     */
    private static List<HistoryWebsiteInfo> history(String url) {
        return GreenDaoDatabase.getInstance().getDaoSession().getHistoryWebsiteInfoDao().queryBuilder()
                .where(HistoryWebsiteInfoDao.Properties.Host.eq(url)).list();
    }

    @Test
    public void loadsUrlShowsTitleAndRecordsVisit() throws Exception {
        String url = "https://www.example.com/page1";
        BrowserActivity activity = open(url);
        WebView view = webView(activity);
        // Opening loads the url as given into the web view.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // Robolectric's WebView fires no page callbacks itself, so they are called here in the
        // order a real load would fire them.
        client.onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Example page");
        // While the page is open, the address bar shows the received title rather than the url.
        assertEquals("Example page", ((TextView) activity.findViewById(R.id.search_edit_text)).getText().toString());
        client.onPageFinished(view, url);
        // The visit is recorded on page finish; the write is flushed before the read.
        TestDb.drainWrites();

        List<HistoryWebsiteInfo> rows = history(url);
        assertEquals(1, rows.size());
        assertEquals("Example page", rows.get(0).getWebsiteName());
        // This is the first visit, so the count is 1.
        assertEquals(1, rows.get(0).getVisitTime());

        // Tapping the address bar goes to search with the current page.
        activity.findViewById(R.id.search_edit_text).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The current page's url is passed to search under start_search_text.
        assertEquals(url, search.getStringExtra("start_search_text"));
    }

    @Test
    public void refreshWaitsForLoadAndBackWalksHistoryFirst() {
        String url = "https://www.example.com/nav";
        BrowserActivity activity = open(url);
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();

        client.onPageStarted(view, url, null);
        activity.findViewById(R.id.nav_browser_refresh).performClick();
        // Refresh during a load does nothing: there are zero reloads until onPageFinished.
        assertEquals(0, shadowOf(view).getReloadInvocations());
        client.onPageFinished(view, url);
        activity.findViewById(R.id.nav_browser_refresh).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());

        shadowOf(view).setCanGoBack(true);
        // With history in the web view, back goes back a page and keeps the activity open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(view).setCanGoBack(false);
        // With no history left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textInputBecomesWebSearch() {
        BrowserActivity activity = open("funny cats");
        // Text that is not a url becomes a Google search; only the start of the query is checked.
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().startsWith("https://www.google.com/search?q=funny"));
    }

    @Test
    public void repeatVisitWithinFiveSecondsIsIgnored() throws Exception {
        String url = "https://www.example.com/counted";
        // Two visits of the same url in a row count as one, so the visit time stays 1.
        HistoryManager.getInstance().addVisit(url, "Counted");
        HistoryManager.getInstance().addVisit(url, "Counted");
        TestDb.drainWrites();
        assertEquals(1, history(url).get(0).getVisitTime());
    }

    @Test
    public void errorPageRetryReloads() {
        String url = "https://www.example.com/broken";
        BrowserActivity activity = open(url);
        WebView view = webView(activity);
        // Uses the four-argument error callback; the error view then replaces the page.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);

        ErrorBlankView error = (ErrorBlankView) activity.findViewById(R.id.webview_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error view's action button reloads the same web view once.
        error.getActionButton().performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void linkToOtherAppBecomesBrowsableIntent() {
        BrowserActivity activity = open("https://www.example.com/share");
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // An ordinary https link returns false, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.example.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(view,
                "intent://send?text=hi#Intent;scheme=whatsapp;package=com.whatsapp;component=com.other/.Secret;end"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", intent.getPackage());
        // The component written in the URI is not kept; only the package is set, and the intent
        // carries CATEGORY_BROWSABLE.
        assertNull(intent.getComponent());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    private static String toastText() {
        // Toasts here use a custom view, so the text is read from its xl_toast_txt view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.xl_toast_txt)).getText().toString();
    }

    private static int favorites(String url) {
        // Counts the favorite rows whose StartUrl equals url.
        return GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao().queryBuilder()
                .where(FavoriteDao.Properties.StartUrl.eq(url)).list().size();
    }

    @Test
    public void favoriteToggleAddsAndRemovesThePage() throws Exception {
        String url = "https://www.example.com/favorite-me";
        BrowserActivity activity = open(url);
        WebView view = webView(activity);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        final ImageView favorite = (ImageView) activity.findViewById(R.id.nav_favorite);
        // Favorite stays disabled while the page loads and is enabled once it finishes.
        assertFalse(favorite.isEnabled());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Favorite me");
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertTrue(favorite.isEnabled());

        favorite.performClick();
        // Adding completes asynchronously; await pumps the looper until the icon is selected.
        assertTrue(TestEnv.await(favorite::isSelected));
        assertEquals(app.getString(R.string.favorite_add_success), toastText());
        assertEquals(1, favorites(url));

        // A second tap on the selected icon removes the page again and deselects it.
        favorite.performClick();
        assertTrue(TestEnv.await(() -> !favorite.isSelected()));
        assertEquals(app.getString(R.string.favorite_remove_success), toastText());
        assertEquals(0, favorites(url));
    }

    @Test
    public void fullscreenVideoShowsAndHides() {
        BrowserActivity activity = open("https://www.example.com/video");
        WebView view = webView(activity);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // Counts calls to onCustomViewHidden; it is an array so the anonymous callback can change
        // it.
        final int[] hidden = {0};
        View video = new View(activity);

        // A page asking for fullscreen video hands over its view; the activity puts it in the
        // fullscreen container and turns to landscape.
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0]++;
            }
        });
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.video_fullscreen_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(video, container.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Hiding makes the container GONE, calls the page's callback exactly once and goes back to
        // portrait.
        chrome.onHideCustomView();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(1, hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
