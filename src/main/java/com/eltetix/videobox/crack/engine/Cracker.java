/*
 * Drives video address parsing for queued SniffTasks inside a CrackWebView. startCrack first
 * checks the SniffCache: on a hit, the cached result is dispatched at once. Otherwise a call to
 * the page's parse function is evaluated on the main thread, with a loader script tag injected
 * first when its URL is new. Scripts registered in the scripts map are served back through
 * interceptRequest when the page asks for them. Results arrive through dispatchSniffResult, which
 * works on the thread pool under the tasks lock, handing each matching task its result and
 * starting a follow-up sniff for resolved tasks.
 */
package com.eltetix.videobox.crack.engine;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.web.browser.sniff.SniffManager;
import com.eltetix.videobox.web.browser.sniff.SniffResult;
import com.eltetix.videobox.web.browser.webview.cache.ResponseCacheLoader;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于解析视频地址的类。
 */
public final class Cracker extends CrackerBase {

    /**
     * URL对应的脚本内容
     */
    private final ConcurrentHashMap<String, String> scripts = new ConcurrentHashMap<>();
    /**
     * 任务列表
     */
    public final ArrayList<SniffTask> tasks = new ArrayList<>();
    /**
     * 推荐任务列表
     */
    final ArrayList<UrlSniffTask> recommendTasks = new ArrayList<>();
    /**
     * 嗅探结果缓存。
     */
    public SniffCache settings;
    /**
     * Web浏览器
     */
    public CrackWebView webView;
    /**
     * 是否需要重新执行
     */
    boolean needsRetry;
    /**
     * 所属的页面
     */
    ResourceCrackerFragment factory;
    /**
     * 共享计时器
     */
    public TimerHolder timer;

    /**
     * -------------------------------------------------<br>
     * Cracker的构造函数。
     */
    public Cracker() {

        // Each instance shares the global SniffCache but owns its own TimerHolder, which destroy
        // cancels.
        this.destroyed = false;
        this.needsRetry = false;
        this.settings = SniffCache.getInstance();
        this.timer = new TimerHolder();
    }

    /**
     * -------------------------------------------------<br>
     * 重置WebView
     */
    final void resetWebView() {
        // Clearing scripts makes the next startCrack inject the loader tag again, which the blank
        // page needs.
        this.scripts.clear();
        if (this.webView != null) {
            this.webView.loadScript("about:blank");
        }
    }

    /**
     * -------------------------------------------------<br>
     * 释放这个实例。
     */
    @Override
    public final void destroy() {
        // destroyed is set first, so a startCrack runnable already posted to the main thread
        // returns without touching the WebView.
        this.destroyed = true;

        if (this.webView != null) {
            // The cracker is detached before the view is destroyed, so late requests from the view
            // no longer reach interceptRequest.
            this.webView.setCracker(null);
            this.webView.destroyWebView();
        }

        // tasks is cleared under its own lock because TaskRunner and dispatchSniffResult iterate
        // it while holding that lock; recommendTasks is cleared without one.
        synchronized (this.tasks) {
            this.tasks.clear();
        }
        this.recommendTasks.clear();
        this.factory = null;
        // Cancels the timer that every task started by TaskRunner uses for its timeout.
        this.timer.timer.cancel();
        super.destroy();
    }

    /**
     * -------------------------------------------------<br>
     * 拦截资源请求事件<br>
     *
     * @param url 资源的URL
     * @return 如果这个资源被拦截则返回结果，否则返回null。 如果没有指定，则使用默认的缓存逻辑。
     */
    @Override
    public final WebResourceResponse interceptRequest(final String url) {
        WebResourceResponse response = null;
        // Only URLs registered by startCrack are answered; each response is kept as a listener so
        // that destroy can cancel it.
        if (this.scripts.containsKey(url)) {
            final String script = this.scripts.get(url);
            ResponseCacheLoader fileResponse = new ResponseCacheLoader("text/javascript", url, script).open();
            addListener(fileResponse);
            response = fileResponse.response;
        }

        return response;
    }

    /**
     * -------------------------------------------------<br>
     * 分发解析结果。
     *
     * @param url  页面地址。
     * @param resultTasks 解析结果。
     */
    final void dispatchSniffResult(final String url, final SniffResult resultTasks) {

        // When the script reports "OnlineScriptNotFound", the WebView is reset at once if the
        // network is up; otherwise needsRetry makes the next startCrack reset it first.
        if ("OnlineScriptNotFound".equals(resultTasks.referer)) {
            boolean retryNow = NetworkUtils.isNetworkAvailable(ThunderApplication.getAppContext());
            if (retryNow) {
                this.resetWebView();
            } else {
                this.needsRetry = true;
            }
        }

        final SniffResult result = resultTasks;
        ThreadPools.execute(new Runnable() {
            public final void run() {
                Cracker resource = Cracker.this;
                final SniffResult info = result;
                final String requestUrl = url;
                // Holds the tasks lock for the whole pass on the thread pool.
                synchronized (resource.tasks) {
                    Iterator<SniffTask> items = resource.tasks.iterator();
                    while (items.hasNext()) {
                        SniffTask task = items.next();
                        // A task that is finished, already stopped or for another URL is skipped,
                        // and it is removed only if it is finished or timed out. For example,
                        // given a result for page A, a stopped and timed-out task for A is
                        // removed, while a running task for B is kept.
                        if (task.getFinished() || task.stopped || !task.url.equals(requestUrl)) {
                            if (task.getTimedOut() || task.getFinished()) {
                                items.remove();
                            }
                            continue;
                        }

                        if (!task.getFinished()) {
                            // stopped marks that this task has taken a result, so later results
                            // for the same URL skip it.
                            task.stopped = true;

                            task.sniffInfo = info;
                            if (task.sniffInfo != null && task.crackResult instanceof CrackResultHolder) {
                                task.sniffInfo.crackResult = (CrackResultHolder) task.crackResult;
                            }
                            // An unresolved task gets the result delivered directly and goes no
                            // further.
                            if (!task.resolved) {
                                task.deliverResult(task.sniffInfo);
                                continue;
                            }

                            if (!task.getFinished() && task.callback != null) {
                                task.callback.onValidInfoFound(task.sniffInfo);
                            }
                            // A resolved task first reports the info through its callback and then
                            // starts a follow-up sniff that has notifyOnComplete off and a
                            // SniffTaskListener for this task.
                            task.sniffer = SniffManager.getInstance().createTask(task.sniffInfo);
                            task.sniffer.notifyOnComplete = false;
                            task.sniffer.listener = new SniffTaskListener(task);
                            task.sniffer.start();
                        }
                    }
                }
            }
        });
    }

    public final void startCrack(final String url) {

        if (TextUtils.isEmpty(url))
            return;

        SniffResult sniffInfo = this.settings.getInfo(url);

        // A cached result skips the WebView entirely.
        if (sniffInfo != null) {
            dispatchSniffResult(url, sniffInfo);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // Runs on the main thread because it uses the WebView, and rechecks destroyed
                // because the instance may be destroyed before the runnable runs.
                if (destroyed) {
                    return;
                }
                if (needsRetry) {
                    needsRetry = false;
                    resetWebView();
                }

                // The URL is escaped before it goes between the single quotes, so a'b becomes a\'b
                // inside the call.
                String script = "window.G_local_xl_parse_for_client('%s');".replace("%s", escapeJsString(url));
                String scriptUrl = ScriptLoader.load(url, "f42c29c1-906a-4321-a6ce-71007fb610ba.js");
                // put returns null only on the first registration of scriptUrl, so the loader tag
                // is injected once and later calls run the parse function directly; an empty
                // scriptUrl skips injection.
                if (!TextUtils.isEmpty(scriptUrl) && scripts.put(scriptUrl, "https://scripts.example/parse/index.build.js") == null) {
                    // The parse script is loaded once per URL and page; the call runs when it has loaded.
                    script = "(function(){var s=document.createElement('script');s.src='" + escapeJsString(scriptUrl)
                            + "';s.onload=function(){" + script + "};document.documentElement.appendChild(s);})();";
                }
                // evaluateScript holds the call until the current page finishes loading.
                webView.evaluateScript(script, null);
            }
        };
        ThreadPools.postToMain(runnable);
    }

    /**
     * 转义字符串，使其可以安全地放入JavaScript的单引号字符串中。
     */
    static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again: the input \' becomes \\\'.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

}
