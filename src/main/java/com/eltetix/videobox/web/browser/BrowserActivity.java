/*
 * Full-screen in-app browser built around a BrowserWebView. start and startForResult pass the URL,
 * source tag and immersive flag as extras. onCreate reads them, sets up the navigation bar,
 * WebView clients, fullscreen video container, sniffing and favorites, then loads the URL or a
 * search for it. The WebViewClient and WebChromeClient keep a PageInfo in step with navigation,
 * push it to the navigation bar, record history, forward events to a composite listener and report
 * one page view per load. Video links and downloads go to DownloadLauncher, and non-web schemes
 * are handed to other apps as browsable intents.
 */
package com.eltetix.videobox.web.browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.myfiles.DownloadLauncher;
import com.eltetix.videobox.myfiles.MyFilesLauncher;
import com.eltetix.videobox.search.results.SearchActivity;
import com.eltetix.videobox.util.BroadcastUtil;
import com.eltetix.videobox.util.UrlUtils;
import com.eltetix.videobox.web.analytics.PageStats;
import com.eltetix.videobox.web.browser.favorite.FavoriteController;
import com.eltetix.videobox.web.browser.history.HistoryManager;
import com.eltetix.videobox.web.browser.sniff.SniffController;
import com.eltetix.videobox.web.browser.webview.BrowserWebView;

import java.net.URISyntaxException;

/**
 *  网页浏览器的Activity
 */
public class BrowserActivity extends AppCompatActivity implements PageInfoProvider {
    static final String TAG = BrowserActivity.class.getSimpleName();
    /**
     * 启动方式
     */
    public static void start(Context context, String url, String from, boolean immersive) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("url", url);
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("is_immersion", immersive); //是否沉浸模式
        context.startActivity(intent);
    }

    /**
     *  通过startForResult启动
     */
    public static void startForResult(Activity activity, String url, String from, boolean immersive) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("url", url);
        intent.putExtra("is_immersion", immersive);
        activity.startActivityForResult(intent, 10);
    }

    private String url; //地址
    String from; //来源
    /**
     * Source tag for the next page-view report; it becomes "browser" after the first report.
     */
    private String previousFrom;
    /**
     * Source tag used in the most recent page-view report.
     */
    private String originalFrom;//原来的from
    private boolean immersive;  //是否沉浸模式
    /**
     * When set, finishing while the running task's base activity is also its top opens the main
     * screen.
     */
    private boolean backToHome; // 是否回到主页

    public BrowserWebView webView;
    NavigationBar navBar;//导航栏
    private BrowserComponent sniffer; //浏览器组件

    private View statusBarPlaceholder;
    private FavoriteController navController;

    /**
     * True from onPageStarted until the first onPageFinished, so repeated finish callbacks for one
     * load report once.
     */
    private boolean pageLoading = true; //加载中


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        this.from = intent.getStringExtra("from");
        this.immersive = intent.getBooleanExtra("is_immersion", false);
        // Optional extra; when absent, the browser just closes on finish.
        this.backToHome = intent.getBooleanExtra("is_back_to_home_page", false);
        // Both tags start as the launch source, so the first page view is reported with it.
        previousFrom = from;
        originalFrom = from;

        setContentView(R.layout.activity_browser);

        // The toolbar back button closes the browser outright rather than stepping back in web
        // history; a "first_access" launch opens the main screen first.
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("first_access".equals(from)) { //首次启动
                    MainActivity.startMainActivity(BrowserActivity.this);
                }
                finish();
            }
        });


        statusBarPlaceholder = findViewById(R.id.status_bar_placeholder); //状态栏占位符
        //初始化导航栏
        navBar = new NavigationBar(findViewById(R.id.browser_nav_bar));

        // 设置可见性
        if (immersive) { //沉浸模式
            // Immersive pages draw under the status bar without a navigation bar, so both the
            // placeholder and the bar are hidden.
            statusBarPlaceholder.setVisibility(View.GONE); //设置占位符
            if (navBar.root != null) {
                navBar.root.setVisibility(View.GONE); //设置
            }
        } else {
            statusBarPlaceholder.setVisibility(View.VISIBLE); //设置占位符
            if (navBar.root != null) {
                navBar.root.setVisibility(View.VISIBLE);
            }
        }

        // 导航栏监听
        navBar.listener = new NavigationBar.NavigationListener() {
            @Override
            public void onSearchClicked() {
                String url = "";
                // Falls back to an empty query when no page info has reached the bar yet.
                if (navBar != null && navBar.pageInfo != null) {
                    url = navBar.pageInfo.url;
                }
                SearchActivity.startWithAutoSearch(BrowserActivity.this, url, false, -1);
            }

            // Only type 2 (my files) and type 0 (reload) are handled, and a reload is skipped
            // while a page is still loading; other types do nothing.
            @Override
            public void onNavigationClicked(int navType) {
                // 2: 我的文件, 0: 刷新
                if (navType == 2) {
                    MyFilesLauncher.launch(BrowserActivity.this, "browser");
                } else if (navType == 0) {
                    if (webView != null && !webView.loading) {
                        webView.reload();
                    }
                }
            }
        };

        // WebView 渲染器
        webView = findViewById(R.id.browser_webview);
        // The clients and listener passed here are field initializers, so they already exist when
        // onCreate runs even though they are declared further down.
        webView.setSupportFullScreenVideo(true); /*支持全屏视频*/
        webView.setWebChromeClient(chromeClient); //辅助渲染
        webView.setWebViewClient(viewClient); //视图客户端
        webView.setDownloadListener(downloadListener); //下载监听器
        webView.getSettings().setSupportZoom(true); //支持缩放
        webView.getSettings().setBuiltInZoomControls(true); //缩放控件
        webView.getSettings().setDisplayZoomControls(false); //显示缩放控件

        // 设置嗅探
        webView.setSniffEnabled(true);

        // WebView needs hardware acceleration on the window to play inline HTML5 video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // 视频控制器
        videoController.container = (ViewGroup) findViewById(R.id.video_fullscreen_container);
        // The container must be set before fullscreen video starts; observing the lifecycle lets
        // the controller end fullscreen when the activity is destroyed.
        getLifecycle().addObserver(videoController); //添加生命周期

        // The sniffer is released in both finish and onDestroy.
        sniffer = new SniffController(this);

        //添加导航栏控制器
        navController = new FavoriteController(this, navBar, this);
        if (this.navController != null) {
            // Adds the favorites controller to the composite listener that receives this
            // activity's page start, progress, URL and finish callbacks.
            webViewListeners.listeners.add(this.navController);
        }

        // 加载
        if (!TextUtils.isEmpty(url) && (UrlUtils.isUrlLike(url) || url.startsWith("file:///"))) {
            loadUrl(UrlUtils.ensureHttpPrefix(url));
        } else {
            loadUrl(UrlUtils.buildGoogleSearchUrl(url));
        }

    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Web history comes first: back steps the WebView back while it can, and only then closes
        // the activity.
        if (webView != null && webView.canGoBack()) {
            handled = true;
            webView.goBack();
        }
        if (handled) {
            return;
        }

        // A "first_access" launch also opens the main screen on the way out.
        if ("first_access".equals(from)) {
            // 首次访问时返回主页
            MainActivity.startMainActivity(this);
        }

        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Released here as well as in onDestroy, so sniffing stops as soon as the activity begins
        // finishing.
        if (sniffer != null) {
            sniffer.release();
        }

        // 是否回到主页
        if (backToHome) {
            // Reads the most recent running task, and if its base activity is also its top
            // activity, opens the main screen unless ThunderApplication.ipForbidden is set.
            ActivityManager.RunningTaskInfo runningTaskInfo = ((ActivityManager) ThunderApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
            if (runningTaskInfo.baseActivity.equals(runningTaskInfo.topActivity) && !ThunderApplication.ipForbidden) {
                MainActivity.startMainActivity(this);
            }

        }

        super.finish();
    }

    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A new PageInfo is made only when the URL differs, so loading the same URL keeps the
            // title already known.
            if (pageInfo == null) {  //页面信息
                pageInfo = new PageInfo(url);
            } else {
                if (!url.equals(pageInfo.url)) {
                    pageInfo = new PageInfo(url);
                }
            }

            webView.loadScript(url); //加载网页
        }
    }

    // 将页面信息同步到导航栏
    private void refreshNavBar() {
        if (navBar != null) {
            // The bar holds a reference to the same PageInfo, so later changes to its fields are
            // visible there too.
            navBar.pageInfo = pageInfo;
            if (navBar.searchEdit == null || navBar.pageInfo == null) {
                return;
            }
            // The title falls back to the URL, then to "", e.g. an untitled page shows its
            // address.
            String title = navBar.pageInfo.title;
            if (TextUtils.isEmpty(title)) {
                title = navBar.pageInfo.url;
            }
            if (title == null) {
                title = "";
            }
            // The text is left alone while the search field has focus, so typing is not
            // overwritten.
            if (!navBar.searchEdit.hasFocus()) {
                navBar.searchEdit.setText(title);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the download button and resumes the WebView that onPause paused.
        if (navBar != null && navBar.downloadButton != null) {
            navBar.downloadButton.refresh();
        }

        if (webView != null) {
            webView.resume(); //重启
        }


    }


    // ======================================= 网页监听器 ===========================================

    // 网页监听器-组合
    private final CompositeWebViewListener webViewListeners = new CompositeWebViewListener();

    // WebView下载监听器
    private DownloadListener downloadListener = new DownloadListener() {
        // Every WebView-started download goes to DownloadLauncher with the current page URL and a
        // "browser" BrowseEvent; user agent, MIME type and length are not used.
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimeType, long contentLength){
            String pageUrl = webView.getUrl();

            String source = "browser";
            DownloadLauncher.launch(url, null, pageUrl,
                    new BrowseEvent(source, url, pageUrl),null);
        }

    };

    /**
     * Initialized with the activity so onCreate can assign its container and register it as a
     * lifecycle observer.
     */
    private WebVideoController videoController = new WebVideoController();

    // Web 渲染器
    private WebChromeClient chromeClient = new WebChromeClient() {
        // Progress is only forwarded to the composite listener.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            webViewListeners.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // The WebView's current URL is used rather than a stored one, so after redirects the
            // bar and the history get the final address.
            String url = view.getUrl();
            //页面信息
            if (pageInfo != null) {
                pageInfo.title = title;
                pageInfo.url = url;
                refreshNavBar();
            }

            //向数据库插入历史
            HistoryManager.getInstance().addVisit(url, title);
            webViewListeners.onPageUrlChanged(view, url);
        }

        // Entering HTML5 fullscreen: the video view goes into the container, the screen turns to
        // landscape and a local broadcast announces it.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (videoController != null) {
                videoController.showContainer(); //显示容器
                videoController.attachVideoView(view, callback);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
                BroadcastUtil.sendLocalBroadcast(getApplicationContext(), "ACTION_WEB_VIDEO_ENTER_FULLSCREEN", (Bundle) null);
            }
        }

        // Same steps as the two-argument form; landscape is set whatever requestedOrientation
        // says.
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if (videoController != null) {
                videoController.showContainer();
                videoController.attachVideoView(view, callback);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                BroadcastUtil.sendLocalBroadcast(getApplicationContext(), "ACTION_WEB_VIDEO_ENTER_FULLSCREEN", (Bundle) null);
            }
        }

        // Leaving fullscreen hides the container, tells the page through the stored callback,
        // returns to portrait and broadcasts the exit; errors from the callback are printed and
        // ignored.
        @Override
        public void onHideCustomView() {
            if (videoController != null) {
                // 隐藏容器并通知视频退出全屏
                if (videoController.container != null) {
                    videoController.container.setVisibility(View.GONE);
                }
                if (videoController.callback != null) {
                    try {
                        videoController.callback.onCustomViewHidden();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
                BroadcastUtil.sendLocalBroadcast(getApplicationContext(), "ACTION_WEB_VIDEO_EXIT_FULLSCREEN", (Bundle) null);
            }
        }

        // Supplies an app drawable as the poster shown before a video starts.
        @Override
        public Bitmap getDefaultVideoPoster() {
            return BitmapFactory.decodeResource(getResources(), R.drawable.webview_video_poster_empty); //视频占位图
        }


    };


    // WebView监听器
    private WebViewClient viewClient = new WebViewClient() {
        // Returning true stops the WebView from loading the URL itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //有视频链接，开始下载
            if (UrlUtils.isVideoUrl(url)) {
                // A .flv link on one specific host is not intercepted and falls through to the
                // checks below.
                boolean ignore = url.endsWith(".flv") && url.contains("//www.xvideos.com");//特殊网址
                if (!ignore) { //是视频进行下载
                    String pageUrl = webView.getUrl();
                    String source = "browser";
                    DownloadLauncher.launch(url, null, pageUrl,
                            new BrowseEvent(source, url, pageUrl),null);
                    // The navigation is cancelled once the download has been handed off.
                    return true;
                }
            }

            //支持外部协议
            if (openExternalScheme(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        // 支持外部协议
        private boolean openExternalScheme(String url) {
            String lowerUrl = url.toLowerCase();
            if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://") && !lowerUrl.startsWith("ftp://")) {
                try {
                    Intent intent;
                    // From API 22 the android-app: scheme is parsed as well.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME);
                    } else {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    }
                    // The parsed intent is narrowed: only browsable activities can receive it, any
                    // explicit component or selector from the URL is dropped, and URI read/write
                    // grant flags are removed.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    startActivity(intent);
                    return true;
                } catch (URISyntaxException e) {
                    // Unparseable URIs are left to the WebView's default handling.
                    return false;
                } catch (ActivityNotFoundException e) {
                    // With no app to handle the scheme the link is still consumed, so the WebView
                    // does not try to load it.
                    return true;
                }
            } else {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks a new load so that onPageFinished reports it once.
            pageLoading = true;

            if (pageInfo == null) {
                pageInfo = new PageInfo(url);
            } else {
                // Same rule as loadUrl: a different URL starts a fresh PageInfo, which clears the
                // old title.
                if (!url.equals(pageInfo.url)) {
                    pageInfo = new PageInfo(url);
                }
            }

            pageInfo.url = url; //URl赋值
            refreshNavBar();
            webViewListeners.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView's URL is kept for the history entry; the callback's url updates PageInfo
            // unless it is empty or a data: URL.
            String currentUrl = view.getUrl();

            // 网页URL更新
            if (!TextUtils.isEmpty(url) && !url.startsWith("data:")){
                if (pageInfo == null) {
                    pageInfo = new PageInfo(url);
                }
                pageInfo.url = url;
            }

            // 刷新页面信息
            refreshNavBar();

            // 发送统计信息
            if (pageLoading) {
                // The first report uses the launch source and previousFrom then becomes "browser",
                // so a launch from "home" reports "home" once and "browser" for every later page.
                pageLoading = false;
                originalFrom = previousFrom;
                PageStats.reportPageShow(url, originalFrom); //统计网页
                previousFrom = "browser";
            }

            webViewListeners.onPageFinished(view, url);

            //添加历史
            HistoryManager.getInstance().addVisit(currentUrl, view.getTitle());
        }
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError error) {
            // The load is cancelled on any certificate error; exceptions from cancel are printed.
            if (sslErrorHandler != null) {
                try {
                    // 证书有误时不继续加载
                    sslErrorHandler.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };



    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroyWebView();
        }

        sniffer.release();
        navController.release();

        webViewListeners.listeners.clear();
        getLifecycle().removeObserver(videoController);

        super.onDestroy();
    }

    /**
     * Starts as an empty PageInfo; loadUrl and onPageStarted replace it when the URL changes.
     */
    @Nullable
    private PageInfo pageInfo = new PageInfo();

    /**
     * Serves the live PageInfo object to the PageInfoProvider users, such as the favorites
     * controller built in onCreate.
     */
    @Override
    public final PageInfo getCurrentPage() {
        return pageInfo;
    }
}
