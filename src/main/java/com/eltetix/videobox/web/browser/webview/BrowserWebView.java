/*
 * Wraps a WebView with a progress bar, an error overlay, a JavaScript bridge and resource
 * interception. onFinishInflate finds the child views, configures WebView settings and installs
 * wrapping WebViewClient and WebChromeClient objects; setWebViewClient and setWebChromeClient only
 * change the delegate those wrappers forward to. On page start the error state is cleared,
 * progress is shown and PageListeners are notified. On page finish the code either shows the error
 * view or, when the interceptor's released flag is set and the host matches no rule, injects a
 * script loaded by ScriptLoader. destroyWebView stops the progress timer and tasks, cancels
 * pending intercepted responses and blanks the page before the container tears down the WebView.
 */
package com.eltetix.videobox.web.browser.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.videobox.R;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.crack.engine.ScriptLoader;
import com.eltetix.videobox.web.browser.webview.cache.InterceptCancelable;
import com.eltetix.videobox.web.browser.webview.cache.ResourceInterceptor;
import com.eltetix.videobox.web.core.ChromeClientBase;
import com.eltetix.videobox.web.core.WebClientWrapper;
import com.eltetix.videobox.web.core.WebViewContainer;
import com.eltetix.videobox.web.core.jsbridge.JsUtils;
import com.eltetix.x.commonui.widget.ErrorBlankView;
import com.eltetix.x.commonui.widget.ToastUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 具备自定义jsBridge和进度条更新的标准化WebView.
 *
 */

public class BrowserWebView extends WebViewContainer {
    static final String TAG = "BrowserWebView";
    /**
     * Created by updateProgressController and rebound whenever the progress bar changes.
     * destroyWebView and the page callbacks use it directly, so onFinishInflate or setProgressBar
     * must have run first.
     */
    ProgressController progressController;
    /**
     * Copy-on-write, so a listener can be added or removed while a page callback is iterating over
     * the list.
     */
    public List<PageListener> listeners = new CopyOnWriteArrayList<>();

    public BrowserWebView(@NonNull Context context) {
        super(context);
    }

    public BrowserWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BrowserWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * 页面加载进度条
     */
    @Nullable
    private ProgressBar progressBar;

    @Nullable
    private ErrorBlankView errorView;
    private List<Object> observers = new CopyOnWriteArrayList<>();

    /**
     * Also points the progress controller at the new bar, creating the controller the first time.
     */
    public void setProgressBar(@Nullable ProgressBar progressBar) {
        this.progressBar = progressBar;
        updateProgressController();
    }

    private BrowserJsBridge jsBridge;

    /**
     * True from onPageStarted until onPageFinished.
     */
    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Set by onReceivedError and read by onPageFinished to choose between showing the error view
     * and the sniffing path. It is cleared on each page start and each loadScript.
     */
    boolean errorOccurred = false;
    private int errorCode = 0;
    /**
     * Message 2 hides the error view. scheduleHideError posts it with a 500 ms delay and
     * showErrorView removes it, so an error reported soon after a page starts keeps the overlay
     * visible.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                        errorView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * Handler(Callback) binds to the looper of the constructing thread, which is the UI thread for
     * an inflated view.
     */
    private Handler handler = new Handler(messageCallback);

    /**
     * Teardown order matters. The progress handler, tasks and timer stop first so nothing updates
     * a bar that has been released. Pending intercepted responses are cancelled next, then the
     * page is blanked and the bridge timers cancelled, and only then does the container destroy
     * the WebView.
     */
    @Override
    public final void destroyWebView() {
        ProgressController progressController = this.progressController;
        progressController.handler.removeCallbacksAndMessages(null);
        progressController.cancelFinishTask();
        progressController.cancelTrickleTask();
        if (progressController.timer != null) {
            progressController.timer.cancel();
            progressController.timer = null;
        }
        progressController.progressBar = null;
        if (sniffer != null) {
            // Each pending response is cancelled and the list cleared while holding the list's
            // lock, so the list cannot change during the iteration.
            synchronized (sniffer.pendingResponses) {
                if (!sniffer.pendingResponses.isEmpty()) {
                    for (InterceptCancelable it : sniffer.pendingResponses) {
                        it.cancel();
                    }
                    sniffer.pendingResponses.clear();
                }
            }
        }
        // Blanking the page goes through loadScript, which also resets the error flags.
        if (webView != null) {
            // 停止加载网页内容
            loadScript("about:blank");
        }
        getJsBridge().timers.cancelAll();
        super.destroyWebView();
    }

    public boolean loading = false;

    /**
     * Resetting the error flags before every load stops an earlier failure from making the next
     * onPageFinished show the error view.
     */
    @Override
    public final void loadScript(String url) {
        resetErrorState();
        super.loadScript(url);
    }

    /**
     * 网页拦截.
     */
    @Nullable
    private ResourceInterceptor sniffer = new ResourceInterceptor();

    /**
     * Installed on the WebView once. A client passed to setWebViewClient becomes its delegate, so
     * this view's own handling runs around the delegate's callbacks.
     */
    private WebClientWrapper webViewClient = new WebClientWrapper() {
        @Override
        public final WebViewClient getClient() {
            return super.getClient();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        // The error state is reset before the delegate is called. Bridge timers from the previous
        // page are cancelled. scheduleHideError removes any leftover overlay 500 ms later unless
        // showErrorView cancels that.
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            resetErrorState();
            setLoading(true);
            super.onPageStarted(view, url, favicon);
            getJsBridge().timers.cancelAll();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (listeners != null) {
                for (PageListener listener : listeners) {
                    listener.onPageStart();
                }
            }
            scheduleHideError();
        }

        // onPageFinished completes the progress bar through updateProgress. A finish reported for
        // the chromewebdata data URL is handled like a failed load.
        @Override
        public final void onPageFinished(WebView view, String url) {
            setLoading(false);
            super.onPageFinished(view, url);
            progressController.updateProgress();

            if (!errorOccurred && !"data:text/html,chromewebdata".equalsIgnoreCase(url)) {
                scheduleHideError();
                if (BrowserWebView.this.sniffer != null) {
                    ResourceInterceptor sniffer = BrowserWebView.this.sniffer;
                    boolean inject = false;
                    // The rules are checked only for http or https pages while the released flag
                    // is set. For example, with suffix rule "abc", host "x.abc" matches, is added
                    // to allowedUrls so the next check is a direct hit, and gets no injection.
                    if (sniffer.released && !TextUtils.isEmpty(url)
                            && (url.startsWith("http://") || url.startsWith("https://"))) {
                        Uri uri = Uri.parse(url);
                        ResourceInterceptor.DefaultRules defaultRules = sniffer.defaultRules;
                        String host = uri.getHost();
                        // Hosts matching the rules are remembered and skipped; other hosts get the script injected.
                        boolean found = false;
                        // A null or empty host leaves found false, so such pages do get the
                        // script.
                        if (host != null && !host.isEmpty()) {
                            if (defaultRules.allowedUrls.contains(host)) {
                                found = true;
                            } else {
                                if (!defaultRules.endUrls.isEmpty()) {
                                    Iterator<String> it = defaultRules.endUrls.iterator();
                                    while (it.hasNext()) {
                                        if (host.endsWith(it.next())) {
                                            defaultRules.allowedUrls.add(host);
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                                // Empty contains-rules are skipped, because every host contains
                                // the empty string and would otherwise always match.
                                if (!found && !defaultRules.containsUrls.isEmpty()) {
                                    Iterator<String> it2 = defaultRules.containsUrls.iterator();
                                    while (it2.hasNext()) {
                                        String containsUrl = it2.next();
                                        if (!TextUtils.isEmpty(containsUrl) && host.contains(containsUrl)) {
                                            defaultRules.allowedUrls.add(host);
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        inject = !found;
                    }
                    if (inject) {
                        ResourceInterceptor sniffer2 = BrowserWebView.this.sniffer;
                        // ScriptLoader.load takes the page URL and a script file name and returns
                        // a path, and an empty result means nothing is injected. The path is
                        // registered with the interceptor together with the remote script address,
                        // then used as the src of the injected tag.
                        if (sniffer2.released && !TextUtils.isEmpty(url)) {
                            String pageUrl = "f42c29c1-906a-4321-a6ce-71007fb610ba.js";
                            String injectPageUrl = "https://scripts.example/parse-v2/dist/videobox-index.build.js";
                            String path = ScriptLoader.load(url, pageUrl);
                            if (!TextUtils.isEmpty(path)) {
                                sniffer2.addInjectedScript(path, injectPageUrl);
                                // The snippet appends a script element to the page's first body
                                // element. The format call only substitutes the path.
                                String js = String.format(Locale.getDefault(), ";(function() {\n"
                                        + "    var newScript = document.createElement('script');\n"
                                        + "    newScript.type = 'text/javascript';\n"
                                        + "    newScript.src = \"%s\";\n"
                                        + "    var node = document.getElementsByTagName('body')[0];\n"
                                        + "    node.appendChild(newScript);\n"
                                        + "})();", path);
                                BrowserWebView.this.evaluateScript(js, null);
                            }
                        }
                    }
                }
            } else {
                showErrorView();
            }

            // Listeners hear about every finish, including ones that showed the error view.
            if (listeners != null) {
                for (PageListener listener : listeners) {
                    listener.onPageFinish(url);
                }
            }
        }

        // WebView calls this off the UI thread. The interceptor is asked only while its released
        // flag is set, and a null answer falls back to the delegate so the WebView loads the
        // resource normally.
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            WebResourceResponse response = null;
            if (sniffer != null && sniffer.released) {
                response = sniffer.intercept(url);
            }
            if (null != response) {
                return response;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = null;
            if (sniffer != null && sniffer.released) {
                response = sniffer.intercept(request.getUrl().toString());
            }
            if (null != response) {
                return response;
            }
            return super.shouldInterceptRequest(view, request);
        }

        // The older callback reports only main-frame errors, so it marks the page failed and shows
        // the overlay at once.
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            setErrorOccurred(errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrorView();
        }

        // Only main-frame failures mark the page as failed; subresource errors pass through.
        // Showing the overlay is left to onPageFinished, which sees errorOccurred.
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                setErrorOccurred(error.getErrorCode());
            }
            super.onReceivedError(view, request, error);
        }
    };

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient.getClient();
    }

    /**
     * The wrapper stays the WebView's client and the given client becomes its delegate.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        webViewClient.client = client;
        super.setWebViewClient(webViewClient);
    }

    /**
     * setSupportFullScreenVideo swaps this between the progress-only and fullscreen variants,
     * keeping the delegate.
     */
    private ChromeClientBase chromeClient = new ProgressChromeClient();

    /**
     * Progress at 100 completes the bar through updateProgress. From 90 to 99 the trickle stops
     * and the bar only moves forward. Below 90 a trickle task starts if none is running.
     */
    private class ProgressChromeClient extends ChromeClientBase {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null) {
                progressController.realProgress = newProgress;
                if (newProgress >= 100) {
                    progressController.updateProgress();
                } else {
                    if (newProgress >= 90) {
                        progressController.cancelTrickleTask();
                        // For example, if the trickle has the bar at 95, a report of 92 is
                        // ignored, so the bar never moves backward.
                        if (newProgress >= progressBar.getProgress()) {
                            progressBar.setProgress(newProgress);
                        }
                    } else {
                        ProgressController controller = progressController;
                        // The trickle starts only when the controller is idle: no trickle task, no
                        // finish animation, and a timer that destroyWebView has not cancelled and
                        // cleared.
                        if (controller.trickleTask == null && controller.finishTask == null && controller.timer != null) {
                            controller.trickleProgress = 0;
                            controller.trickleTask = new TrickleProgressTask(controller);
                            controller.timer.schedule(controller.trickleTask, 0L, controller.trickleInterval);
                        }
                    }
                }
            }
            if (observers != null) {
                for (Object observer : observers) {
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (observers != null) {
                for (Object observer : observers) {
                }
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            if (observers != null) {
                for (Object observer : observers) {
                }
            }
        }
    }

    /**
     * Sends custom-view requests, used for fullscreen video, to the delegate chrome client when
     * one is set, and otherwise to the base class.
     */
    private final class FullscreenChromeClient extends ProgressChromeClient {
        @Override
        public final void onShowCustomView(View view, CustomViewCallback callback) {
            if (client != null) {
                client.onShowCustomView(view, callback);
            } else {
                super.onShowCustomView(view, callback);
            }
        }

        @Override
        public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if (client != null) {
                client.onShowCustomView(view, requestedOrientation, callback);
            } else {
                super.onShowCustomView(view, requestedOrientation, callback);
            }
        }

        @Override
        public final void onHideCustomView() {
            if (client != null) {
                client.onHideCustomView();
            } else {
                super.onHideCustomView();
            }
        }
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient.getClient();
    }

    /**
     * The wrapper stays the WebView's chrome client and the given client becomes its delegate.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient.setClient(client);
        super.setWebChromeClient(chromeClient);
    }

    /**
     * Does nothing before inflation, while webView is null. A swap happens only when the variant
     * actually changes, moves the delegate to the new wrapper and reinstalls it on the WebView.
     */
    public void setSupportFullScreenVideo(boolean fullscreenEnabled) {
        if (webView == null) {
            return;
        }
        if (fullscreenEnabled) {
            if (!(chromeClient instanceof FullscreenChromeClient)) {
                FullscreenChromeClient newClient = new FullscreenChromeClient();
                newClient.setClient(chromeClient.getClient());
                chromeClient = newClient;
                webView.setWebChromeClient(chromeClient);
            }
        } else {
            if (chromeClient instanceof FullscreenChromeClient) {
                ProgressChromeClient newClient = new ProgressChromeClient();
                newClient.setClient(chromeClient.getClient());
                chromeClient = newClient;
                webView.setWebChromeClient(chromeClient);
            }
        }
    }

    /**
     * The interceptor's released flag is the on/off switch. Each enable reloads the default rules
     * and rebuilds the host rule set from the global config; disabling keeps the current rules.
     */
    public void setSniffEnabled(boolean sniffEnabled) {
        if (sniffer != null)
            sniffer.released = sniffEnabled;
        if (sniffEnabled && sniffer != null) {
            sniffer.defaultRules.loadRules();
            sniffer.ruleSet = new ResourceInterceptor.HostRuleSet(GlobalConfig.getInstance().extra.hostRules);
        }
    }


    /**
     * Without a network only a toast is shown. Otherwise the body is emptied before reload, so the
     * old content is not shown while the page reloads.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtil.showNoNetwork(getContext());
            } else {
                evaluateScript("document.body.innerHTML=\"\";", null);
                reload();
            }
        }
    };

    /**
     * The layout must contain children with ids webview_error_view, webview_progress_bar and
     * webview. Content debugging is turned on only for debuggable builds. In edit mode setup stops
     * before the cookie, settings and bridge work.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        errorView = (ErrorBlankView) findViewById(R.id.webview_error_view);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        webView = (WebView) findViewById(R.id.webview);
        assert webView != null;

        // Take focus on touch so keyboard input works.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocus();
                return false;
            }
        });

        updateProgressController();
        WebView webView = this.webView;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && 0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (isInEditMode()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings settings = webView.getSettings();
        // 注册userAgentString
        String userAgent = settings.getUserAgentString();
        // The suffix from JsUtils is appended to the WebView's default user agent rather than
        // replacing it.
        userAgent += JsUtils.buildUserAgent("browser");
        settings.setUserAgentString(userAgent);

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Web databases are stored in the app's private "database" directory.
        String path2 = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(path2);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getPath());
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets http resources load inside https pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The wrappers are installed directly on the WebView, so this class's own setter overrides
        // are not used here.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        jsBridge = new BrowserJsBridge(getContext(), this);
        String bridgeName = BrowserJsBridge.getBridgeName();
        webView.addJavascriptInterface(jsBridge.jsInterface, bridgeName);

        // The interceptor receives the final user agent string, after the bridge suffix has been
        // appended.
        if (sniffer != null) {
            sniffer.pageUrl = settings.getUserAgentString();
        }
    }

    public BrowserJsBridge getJsBridge() {
        return jsBridge;
    }

    private void setErrorOccurred(int errorCode) {
        this.errorOccurred = true;
        this.errorCode = errorCode;
    }

    private void resetErrorState() {
        this.errorOccurred = false;
        this.errorCode = 0;
    }

    /**
     * A pending hide is removed first, so an error shown right after a page start is not hidden
     * 500 ms later. With no network the no-network layout appears; otherwise a generic page error
     * appears. Both use the retry listener.
     */
    public final void showErrorView() {
        if (errorView == null)
            return;
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            errorView.setVisibility(VISIBLE);
            errorView.showNoNetwork();
            errorView.setActionButtonVisibility(VISIBLE);
            errorView.setActionButtonListener(retryClickListener);
        } else {
            errorView.setBlankViewType(1);
            errorView.setBlankContent(
                    0,
                    R.string.browser_page_error_cannot_open,
                    R.string.browser_page_error_tip);
            errorView.setVisibility(VISIBLE);
            errorView.setActionButtonListener(retryClickListener);
        }
    }

    /**
     * Any pending hide is replaced, so only the most recent request's 500 ms delay applies.
     */
    public final void scheduleHideError() {
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        handler.sendEmptyMessageDelayed(2, 500);
    }

    /**
     * Keeps a single controller for the view's lifetime and only swaps the bar it drives.
     */
    private void updateProgressController() {
        if (progressController == null) {
            progressController = new ProgressController(progressBar);
        } else {
            progressController.progressBar = progressBar;
        }
    }

    /**
     * onPageStart fires from onPageStarted, and onPageFinish fires after every onPageFinished with
     * the finished URL.
     */
    public interface PageListener {
        void onPageStart();

        void onPageFinish(String url);
    }
}
