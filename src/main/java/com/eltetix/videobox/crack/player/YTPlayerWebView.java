/*
 * A WebView that hosts an embedded YouTube player page from the app's assets and drives it with
 * JavaScript. Scripts passed to evaluate wait in a queue until the page reports the player ready;
 * the first evaluate on an idle view resets the queue and loads the page. Page messages arrive
 * through the YTPlayerBridge interface and JsMessageHandler, which records API and player
 * readiness, flushes queued scripts and maps player states to integer codes for the state
 * listener. Every navigation the page requests is handed to an external opener instead.
 */
package com.eltetix.videobox.crack.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.eltetix.videobox.config.base.ConfigFiles;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.web.core.JsBridgeDispatcher;
import com.eltetix.videobox.web.core.NativeApiHandler;
import com.eltetix.videobox.web.core.WebClientWrapper;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeHandler;
import com.eltetix.videobox.web.core.jsbridge.JsMessage;
import com.eltetix.videobox.web.core.jsbridge.JsUtils;
import com.eltetix.videobox.web.core.jsbridge.JsWebHost;
import com.eltetix.videobox.web.custom.webview.CustomWebJsHandler;
import com.cyvolio.vodplayer.basic.BasePlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YTPlayerWebView extends WebView {
    /**
     * Scripts waiting for the player to be ready; flushPending runs them in insertion order.
     */
    private List<PendingScript> pendingScripts;
    private YTPlayerBridge bridge;
    /**
     * True from loadPlayer until the page finishes loading; while true, evaluate queues instead of
     * reloading.
     */
    private boolean loading;
    /**
     * Last code passed to setState: 0 unstarted, 16 playing, 17 paused, 33 ended, 34 error, as
     * mapped by the message handler.
     */
    public int playerState;
    boolean apiReady;
    boolean playerReady;
    private BasePlayer.StateListener statusListener;

    /**
     * All four constructors set the same initial state and call setupWebView.
     */
    public YTPlayerWebView(Context context) {
        super(context);
        this.pendingScripts = new ArrayList<>();
        this.playerReady = false;
        this.apiReady = false;
        this.loading = false;
        this.playerState = 0;
        setupWebView();
    }

    public YTPlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pendingScripts = new ArrayList<>();
        this.playerReady = false;
        this.apiReady = false;
        this.loading = false;
        this.playerState = 0;
        setupWebView();
    }

    public YTPlayerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.pendingScripts = new ArrayList<>();
        this.playerReady = false;
        this.apiReady = false;
        this.loading = false;
        this.playerState = 0;
        setupWebView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public YTPlayerWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.pendingScripts = new ArrayList<>();
        this.playerReady = false;
        this.apiReady = false;
        this.loading = false;
        this.playerState = 0;
        setupWebView();
    }

    public void setPlayerControlStatusChangeListener(BasePlayer.StateListener statusListener) {
        this.statusListener = statusListener;
    }

    public final void loadPlayer() {
        // Readiness is reset so scripts queue until the newly loaded page reports ready again.
        this.playerReady = false;
        this.apiReady = false;
        this.loading = true;
        // The site's address as base URL lets the asset page run with that origin.
        this.loadDataWithBaseURL("https://www.youtube.com", ConfigFiles.readAssetFile("videobox/yt_player.html"), "text/html", "UTF-8", null);
    }

    public final void loadVideo(String videoUrl) {
        // The url is escaped so a quote inside it can't end the JavaScript string literal.
        this.evaluate("loadVideoByUrl('" + JsUtils.escapeJsString(videoUrl) + "');");
    }

    @Override
    public void destroy() {
        if (this.bridge != null) {
            // The bridge is torn down before the WebView itself.
            this.bridge.destroy2();
        }

        super.destroy();
    }

    final void setState(int newState) {
        int oldState = this.playerState;
        this.playerState = newState;
        if (this.statusListener != null) {
            // The listener receives the new state first, then the previous one.
            this.statusListener.onPlayStateChange(newState, oldState);
        }

    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setupWebView() {
        // Setup is skipped in the layout editor preview.
        if (!this.isInEditMode()) {
            // Remote debugging is enabled only for debuggable builds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (this.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                setWebContentsDebuggingEnabled(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookies are a per-view setting available from Lollipop; first-party
                // cookies are enabled on all versions below.
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            }

            CookieManager.getInstance().setAcceptCookie(true);
            WebSettings webSettings = this.getSettings();
            // A player marker is appended to the default user agent rather than replacing it.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + JsUtils.buildUserAgent("player"));
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(this.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(this.getContext().getApplicationContext().getCacheDir().getPath());
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            // Lets page scripts start playback without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setUseWideViewPort(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // http resources load inside the https page.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            this.bridge = new YTPlayerBridge(this.getContext(), this);
            this.bridge.addHandler(new YTPlayerWebView.JsMessageHandler(this.bridge));
            // Page scripts reach the bridge under the name YTPlayerBridge, which is how their
            // messages get to JsMessageHandler.
            this.addJavascriptInterface(this.bridge.jsInterface, YTPlayerBridge.getBridgeName());
            this.setWebViewClient(new WebClientWrapper() {
                @Override
                public final boolean shouldOverrideUrlLoading(WebView view, String url) {

                    UrlOpener.openExternalSafely(view.getContext(), url);

                    // Returning true keeps this view on the player page after handing the url out.
                    return true;
                }

                @Override
                public final void onPageFinished(WebView view, String url) {
                    loading = false;
                    super.onPageFinished(view, url);
                }
            });
        }
    }

    public final void evaluate(String script) {
        // With no API ready and no load running, the queue is reset to this script and the page
        // loads; while loading or before the player is ready, it queues; once ready it runs at
        // once. E.g. two calls on a fresh view: the first loads, the second queues, and both run
        // on YTPlayer_OnReady.
        if (!this.apiReady && !this.loading) {
            this.pendingScripts.clear();
            this.pendingScripts.add(new PendingScript(script));
            this.loadPlayer();
        } else if (!this.playerReady) {
            this.pendingScripts.add(new PendingScript(script));
        } else {
            this.evaluateJavascript(script, null);
        }

    }

    final void flushPending() {
        if (!this.pendingScripts.isEmpty()) {
            // The queue is copied and cleared first, so the loop works on a snapshot while the
            // queue itself is already empty.
            List<PendingScript> scripts = new ArrayList<>(this.pendingScripts);
            this.pendingScripts.clear();
            for (PendingScript script : scripts) {
                this.evaluateJavascript(script.script, script.callback);
            }
        }

    }

    static final class PendingScript {
        String script;
        ValueCallback<String> callback;
        /**
         * Queued scripts carry no result callback.
         */
        public PendingScript(String script) {
            this.script = script;
            this.callback = null;
        }
    }

    final class JsMessageHandler extends JsBridgeHandler<JsBridgeDispatcher> {
        JsMessageHandler(@Nullable JsBridgeDispatcher dispatcher) {
            super(dispatcher);
        }

        @Override
        public final boolean handleJsMessage(@NonNull JsMessage message) {
            YTPlayerWebView webView = YTPlayerWebView.this;
            boolean handled = false;
            // Only names starting with YTPlayer_ are claimed; other messages return false, left
            // unhandled here.
            if (message.name.startsWith("YTPlayer_")) {
                handled = true;
                String status;
                switch (message.name) {
                    case "YTPlayer_OnYtIframeAPIReady":
                        // API readiness alone doesn't flush the queue; scripts wait for
                        // YTPlayer_OnReady.
                        webView.apiReady = true;
                        break;
                    case "YTPlayer_OnReady":
                        webView.playerReady = true;
                        webView.flushPending();
                        break;
                    case "YTPlayer_OnError":
                        webView.setState(34);
                        break;
                    case "YTPlayer_OnStateChange":
                        JSONObject message_params = message.jsonParams;
                        if (message_params != null) {
                            status = message_params.optString("data");
                            if (!TextUtils.isEmpty(status)) {
                                // Any status besides the four listed leaves -1 and is dropped
                                // without a state change.
                                int newState = -1;
                                switch (status) {
                                    case "UNSTARTED":
                                        newState = 0;
                                        break;
                                    case "ENDED":
                                        newState = 33;
                                        break;
                                    case "PAUSED":
                                        newState = 17;
                                        break;
                                    case "PLAYING":
                                        newState = 16;
                                }

                                if (newState != -1) {
                                    webView.setState(newState);
                                }
                            }
                        }
                }
            }

            return handled;
        }
    }

    static final class YTPlayerBridge extends JsBridgeDispatcher {
        YTPlayerBridge(Context context, YTPlayerWebView webView) {
            super(context, new YTPlayerWebView.WebViewAdapter(webView));
            NativeApiHandler<YTPlayerWebView.YTPlayerBridge> apiHandler = new NativeApiHandler<>(this);
            // The native API handler is given this view's full user agent, including the appended
            // player marker.
            apiHandler.userAgent = webView.getSettings().getUserAgentString();
            this.addHandler(apiHandler);
            this.addHandler(new CustomWebJsHandler(this));
        }

        public static String getBridgeName() {
            return "YTPlayerBridge";
        }
    }

    static final class WebViewAdapter implements JsWebHost {
        YTPlayerWebView webView;
        WebViewAdapter(YTPlayerWebView webView) {
            this.webView = webView;
        }

        @Override
        public final View getWebView() {
            return this.webView;
        }

        @Override
        public final void evaluateJavascript2(String script) {
            // Scripts from the bridge run through loadUrl, so they must arrive in a form loadUrl
            // accepts, such as a javascript: URL.
            this.webView.loadUrl(script);
        }

        @Override
        public final String getUrl() {
            return this.webView.getUrl();
        }
    }
}
