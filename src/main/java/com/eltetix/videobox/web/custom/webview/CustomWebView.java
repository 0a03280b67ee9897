/*
 * A container view that inflates a WebView with an error overlay, configures it for JavaScript
 * pages, and installs its own client wrappers. Those wrappers send video links, downloads and
 * non-web schemes away from the page. Page state runs through pageError: onPageStarted and
 * non-javascript loadScript clear it, main-frame errors set it, and onPageFinished either shows
 * the overlay or hides it after 500 ms through a handler message. Clients set from outside are
 * stored inside the wrappers, so the overrides here keep running. Teardown is split:
 * destroyWebView removes the bridge and parks the WebView, and destroyWebView2 destroys it 500 ms
 * later or when this view detaches.
 */
package com.eltetix.videobox.web.custom.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.videobox.R;
import com.eltetix.videobox.util.UrlUtils;
import com.eltetix.videobox.myfiles.DownloadLauncher;
import com.eltetix.videobox.web.core.ChromeClientBase;
import com.eltetix.videobox.web.core.WebClientWrapper;
import com.eltetix.videobox.web.core.WebViewContainer;
import com.eltetix.videobox.web.core.jsbridge.JsUtils;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.commonui.widget.ErrorBlankView;
import com.eltetix.x.commonui.widget.ToastUtil;

import java.net.URISyntaxException;

/**
 * Custom WebView
 */
public class CustomWebView extends WebViewContainer {
    /**
     * The only message the handler acts on; it hides the error overlay.
     */
    private static final int MSG_HIDE_ERROR_VIEW = 2;

    private CustomWebViewBridge bridge;
    /**
     * Set by main-frame load errors and cleared at each page start or non-javascript loadScript;
     * onPageFinished reads it.
     */
    private boolean pageError = false;
    /**
     * Source label for BrowseEvent. It defaults to "", and only a null value falls back to
     * "browser".
     */
    private String from = "";

    public CustomWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient.getClient();
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The client is stored inside the wrapper and the wrapper itself is installed, so the
        // overrides below keep running whatever client a caller sets.
        webViewClient.client = client;
        super.setWebViewClient(webViewClient);
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient.getClient();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Same pattern as setWebViewClient: the chrome wrapper stays installed and holds the
        // caller's client.
        chromeClient.setClient(client);
        super.setWebChromeClient(chromeClient);
    }

    private ErrorBlankView errorView;
    private WebView pendingDestroyWebView;
    private ChromeClientBase chromeClient = new ChromeClientBase();
    /**
     * Instance fields are initialised after the superclass constructor returns and before
     * initWebView runs, so initWebView can install these wrappers.
     */
    private WebClientWrapper webViewClient = new WebClientWrapper() {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Video URLs are never loaded in the page; they go to DownloadLauncher with the
            // current page URL and the from label.
            if (UrlUtils.isVideoUrl(url)) {
                final String webUrl = getUrl();
                final BrowseEvent browseEvent = new BrowseEvent(getFrom() != null ? getFrom() : "browser", url, webUrl);
                getContext();
                DownloadLauncher.launch(url, null, webUrl, browseEvent, null);
                return true;
            }
            // Non-web schemes are tried as intents before falling back to default handling.
            if (handleIntentUrl(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageError = false;
            super.onPageStarted(view, url, favicon);
            // Network images are blocked while the page loads and unblocked in onPageFinished. The
            // scheduled hide clears a leftover overlay 500 ms into the new load unless an error
            // shows it again.
            view.getSettings().setBlockNetworkImage(true);
            scheduleHideErrorView();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // The overlay is shown when offline, when the URL is the internal chromewebdata error
            // page, or when a main-frame error was flagged since the page started.
            if (!NetworkUtils.isNetworkAvailable(getContext()) || "data:text/html,chromewebdata".equalsIgnoreCase(url) || pageError) {
                showErrorView();
            } else {
                scheduleHideErrorView();
            }
            view.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.stopLoading();
            // The body is blanked so the WebView's own error page does not show behind the
            // overlay.
            evaluateScript("document.body.innerHTML=\"\";", null);
            showErrorView();
        }

        @RequiresApi
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame errors flag the page; a failing image or script does not. The
            // overlay itself waits for onPageFinished.
            if (request.isForMainFrame()) {
                pageError = true;
            }
            super.onReceivedError(view, request, error);
        }

        /**
         * Hands non http/https/ftp urls to an activity that can open them.
         */
        private boolean handleIntentUrl(String url) {
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith("http://")
                    || lowerUrl.startsWith("https://")
                    || lowerUrl.startsWith("ftp://")) {
                return false;
            }
            try {
                // On 5.1 and later android-app: URIs are parsed as well as intent: syntax. Adding
                // BROWSABLE and clearing the component and selector means the intent resolves only
                // through activities with browsable filters, not through a class named in the URL.
                Intent intent = Intent.parseUri(url, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                        ? Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME
                        : Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                getContext().startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                return false;
            } catch (ActivityNotFoundException e) {
                return true;
            }
        }
    };

    /**
     * Every download the page starts takes the same route as a video link.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            final String webUrl = getUrl();
            final BrowseEvent browseEvent = new BrowseEvent(getFrom() != null ? getFrom() : "browser", url, webUrl);
            getContext();
            DownloadLauncher.launch(url, null, webUrl, browseEvent, null);
        }
    };

    /**
     * Returns true, so every message counts as handled, but only the hide message does anything.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            if (message.what == MSG_HIDE_ERROR_VIEW) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                }
            }
            return true;
        }
    };
    private Handler handler = new Handler(handlerCallback);
    /**
     * When offline, a toast is shown and the overlay stays. When online, the body is cleared and
     * the page reloaded, and the next onPageStarted schedules the overlay's hide.
     */
    private OnClickListener retryClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtil.showNoNetwork(getContext());
                return;
            }
            evaluateScript("document.body.innerHTML=\"\";", null);
            reload();
        }
    };

    /**
     * Destroys the parked WebView and removes it from its parent. Errors are ignored, and the
     * finally block clears the field so a second call does nothing.
     */
    private void destroyWebView2() {
        if (pendingDestroyWebView != null) {
            try {
                pendingDestroyWebView.destroy();
                final ViewParent parent = pendingDestroyWebView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(pendingDestroyWebView);
                }
            } catch (Throwable ignored) {
            } finally {
                pendingDestroyWebView = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Finishes a parked destroy at detach without waiting for the delayed runnable.
        destroyWebView2();
        super.onDetachedFromWindow();
    }

    private void initWebView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_webview_layout, this, true);
        errorView = (ErrorBlankView) view.findViewById(R.id.error_blank_layout);
        webView = (WebView) view.findViewById(R.id.custom_webview);
        WebView webView = this.webView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is turned on only for debuggable builds.
            if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // In the layout editor setup stops here, after the views are found, skipping cookies and
        // settings.
        if (isInEditMode()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings webSettings = webView.getSettings();
        // Appends a marker from JsUtils to the default user agent; the bridge created below reads
        // the user agent after this change.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + JsUtils.buildUserAgent("custom"));
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getPath());
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From 5.0, https pages may also load http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // The bridge is created last and registered under getBridgeName, the same name
        // destroyWebView removes.
        bridge = new CustomWebViewBridge(getContext(), this);
        webView.addJavascriptInterface(bridge.jsInterface, CustomWebViewBridge.getBridgeName());
        webView.setDownloadListener(downloadListener);
    }

    public final void showErrorView() {
        if (errorView == null) {
            return;
        }
        // Cancels a pending hide so an earlier scheduled hide cannot take down the overlay being
        // shown now.
        if (handler.hasMessages(MSG_HIDE_ERROR_VIEW)) {
            handler.removeMessages(MSG_HIDE_ERROR_VIEW);
        }

        // Offline shows the no-network content with a visible retry button; otherwise the generic
        // cannot-open content is shown. Both use the retry listener.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            errorView.setVisibility(View.VISIBLE);
            errorView.showNoNetwork();
            errorView.setActionButtonVisibility(View.VISIBLE);
            errorView.setActionButtonListener(retryClickListener);
        } else {
            errorView.setBlankViewType(1);
            errorView.setBlankContent(0, R.string.browser_page_error_cannot_open, R.string.browser_page_error_tip);
            errorView.setVisibility(View.VISIBLE);
            errorView.setActionButtonListener(retryClickListener);
        }
    }

    public final void scheduleHideErrorView() {
        if (handler.hasMessages(MSG_HIDE_ERROR_VIEW)) {
            handler.removeMessages(MSG_HIDE_ERROR_VIEW);
        }
        // Each call restarts the 500 ms wait; for example, calls at 0 ms and 300 ms hide the
        // overlay at 800 ms.
        handler.sendEmptyMessageDelayed(MSG_HIDE_ERROR_VIEW, 500);
    }

    @Override
    public final void destroyWebView() {
        if (bridge != null) {
            // The bridge is destroyed and its interface removed before the WebView is parked for
            // delayed destruction.
            bridge.destroy2();
            bridge = null;
        }
        if (webView != null) {
            webView.stopLoading();
            pendingDestroyWebView = webView;

            webView.removeJavascriptInterface(CustomWebViewBridge.getBridgeName());
            // With the field cleared, a repeated destroyWebView skips this block.
            webView = null;
            postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // On KitKat and later the delayed step is skipped while this view is detached;
                    // onDetachedFromWindow also calls destroyWebView2.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !CustomWebView.this.isAttachedToWindow()) {
                        return;
                    }
                    destroyWebView2();
                }
            }, 500);
        }
        super.destroyWebView();
    }

    @Override
    public final void loadScript(String script) {
        // Scripts starting with "javascript:" run without touching page state. Any other string is
        // treated as a new load, which clears pageError and schedules a hide as onPageStarted
        // does.
        if (script.startsWith("javascript:")) {
            super.loadScript(script);
        } else {
            pageError = false;
            scheduleHideErrorView();
            super.loadScript(script);
        }
    }

    public String getFrom() {
        // Returns "" unless set; callers substitute "browser" only for null.
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
