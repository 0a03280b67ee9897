/*
 * Connects the browser page to video sniffing through local broadcasts. The static senders post
 * results or button commands, and the receiver registered in the constructor parses the JSON,
 * starts a SniffTask from the SniffManager singleton to probe each video, and shows or hides the
 * floating download button. Clicking the button either opens SniffVideoDetailActivity with the
 * cached result, or runs a page-supplied JS callback if a button-show broadcast came last.
 * Fullscreen enter and exit broadcasts hide the button and restore it later through
 * resumeSniffOnExit. release() must be called to unregister the receiver, detach the page listener
 * and stop the task.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;
import com.eltetix.videobox.config.model.BlacklistConfig;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.util.BroadcastUtil;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.web.browser.BrowserComponent;
import com.eltetix.videobox.web.browser.webview.BrowserWebView;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeBase;
import com.eltetix.videobox.web.core.jsbridge.JsScript;
import com.eltetix.videobox.web.core.jsbridge.JsUtils;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.commonui.widget.ToastUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 嗅探相关
 * 逻辑：
 * 收到ACTION_SNIFF_RESULT 【缓存嗅探结果，有结果时显示下载按钮】
 * 收到ACTION_SNIFF_RESULT_SHOW 【直接显示嗅探弹窗】
 * 收到ACTION_SNIFF_BUTTON_SHOW 【只控制下载按钮显示】
 * <p>
 * <p>
 * 下载按钮点击：显示嗅探弹窗 或 call JS CallBack
 */
public class SniffController extends BrowserComponent {
    private static final String TAG = "c";
    /**
     * Source tag sent with reports and to the detail screen; it is "feed" when a broadcast's from
     * extra is feed, otherwise "other".
     */
    String sniffFrom;
    private SniffTask sniffTask;
    /**
     * Last parsed result for the current page; cleared on page start so a click never opens the
     * previous page's videos.
     */
    private SniffResult sniffResult;

    /**
     * Static, so the page URL is shared by all controller instances; it is the key under which a
     * running task is parked in SniffManager.taskMap and the URL handed to the detail screen.
     */
    private static String sniffUrl = "";

    /**
     * Set when the button should reappear once fullscreen video ends, either because it was
     * visible on entry or because a show request arrived while fullscreen.
     */
    private boolean resumeSniffOnExit = false;
    private boolean isFullscreen = false;

    /**
     * Extras of the last ACTION_SNIFF_BUTTON_SHOW broadcast; jsCallbackClickListener reads its
     * jsCallback string.
     */
    private Bundle pendingBundle = null;

    private SniffManager sniffManager;

    /**
     * Set by release(); after that the receiver drops every broadcast and showSniffDetail opens
     * nothing.
     */
    boolean destroyed = false;

    public SniffController(BrowserActivity activity) {
        super(activity);
        sniffManager = SniffManager.getInstance();
        // All six actions go to one receiver, which dispatches on the intent action; release()
        // unregisters it through LocalBroadcastManager.
        BroadcastUtil.registerLocalReceiver(activity, ACTION_SNIFF_RESULT, sniffReceiver);
        BroadcastUtil.registerLocalReceiver(activity, ACTION_SNIFF_RESULT_SHOW, sniffReceiver);
        BroadcastUtil.registerLocalReceiver(activity, ACTION_WEB_VIDEO_ENTER_FULLSCREEN, sniffReceiver);
        BroadcastUtil.registerLocalReceiver(activity, ACTION_WEB_VIDEO_EXIT_FULLSCREEN, sniffReceiver);
        BroadcastUtil.registerLocalReceiver(activity, ACTION_SNIFF_BUTTON_SHOW, sniffReceiver);
        BroadcastUtil.registerLocalReceiver(activity, ACTION_SNIFF_BUTTON_HIDE, sniffReceiver);

        // Field initializers such as webViewListener and downloadClickListener run before this
        // constructor body, so they are already non-null here.
        BrowserWebView webView = activity.webView;
        // The contains check keeps the listener from being added twice to the web view's shared
        // listener list.
        if (webViewListener != null && webView.listeners != null && !webView.listeners.contains(webViewListener)) {
            webView.listeners.add(webViewListener);
        }
        // The button controller gets its container view, three animation distances from dimension
        // resources, and the default click listener that opens the detail screen.
        downloadButton = new SniffButtonController();
        downloadButton.activity = activity;
        downloadButton.container = (ViewGroup) downloadButton.activity.findViewById(R.id.sniff_download_btn_rootview);
        downloadButton.slideDistance = downloadButton.activity.getResources().getDimensionPixelSize(R.dimen.sniff_download_btn_animation_left);
        downloadButton.bounceDistance = downloadButton.activity.getResources().getDimensionPixelSize(R.dimen.sniff_download_btn_animation_right);
        downloadButton.shiftDistance = downloadButton.activity.getResources().getDimensionPixelSize(R.dimen.sniff_download_btn_animation_dismiss_right);
        downloadButton.clickListener = downloadClickListener;
    }

    private void setSniffFrom(String sniffFrom) {
        this.sniffFrom = sniffFrom;
    }

    private void setSniffFromOther() {
        this.sniffFrom = "other";
    }

    /**
     * Floating download button; its clickListener switches between downloadClickListener and
     * jsCallbackClickListener depending on which broadcast last asked for it.
     */
    private SniffButtonController downloadButton;

    private BrowserWebView.PageListener webViewListener = new BrowserWebView.PageListener() {
        @Override
        public void onPageStart() {
            //释放掉上一个网页遗留的数据
            sniffResult = null;
            // The button is hidden for the new page and comes back after a new sniff result or
            // show broadcast.
            downloadButton.hide();
        }

        @Override
        public void onPageFinish(String url) {
            BlacklistConfig.isYoutubeUrl(url);
        }
    };

    private static final String ACTION_SNIFF_RESULT = "ACTION_SNIFF_RESULT";
    private static final String ACTION_SNIFF_RESULT_SHOW = "ACTION_SNIFF_RESULT_SHOW";
    private static final String ACTION_WEB_VIDEO_ENTER_FULLSCREEN = "ACTION_WEB_VIDEO_ENTER_FULLSCREEN";
    private static final String ACTION_WEB_VIDEO_EXIT_FULLSCREEN = "ACTION_WEB_VIDEO_EXIT_FULLSCREEN";

    private static final String ACTION_SNIFF_BUTTON_SHOW = "ACTION_SNIFF_BUTTON_SHOW";
    private static final String ACTION_SNIFF_BUTTON_HIDE = "ACTION_SNIFF_BUTTON_HIDE";

    /**
     * The extras end up in pendingBundle; their from and jsCallback values decide the report
     * source and the script the button runs.
     */
    public static void showSniffButton(Bundle bundle) {
        BroadcastUtil.sendLocalBroadcast(ThunderApplication.getAppContext(), ACTION_SNIFF_BUTTON_SHOW, bundle);
    }

    public static void hideSniffButton(){
        // Sends no extras; the receiver only hides the button and clears resumeSniffOnExit for
        // this action.
        BroadcastUtil.sendLocalBroadcast(ThunderApplication.getAppContext(), ACTION_SNIFF_BUTTON_HIDE, (Bundle) null);
    }

    /**
     * 接受到嗅探回调数据，先放内存缓存。点击下载按钮的时候才显示嗅探弹窗
     */
    public static void sendSniffResult(String json, String jsCallback) {
        // parseSniffData reads the data key as the JSON payload documented above it.
        Bundle bundle = new Bundle();
        bundle.putString("data", json);
        bundle.putString("jsCallback", jsCallback);
        BroadcastUtil.sendLocalBroadcast(ThunderApplication.getAppContext(), ACTION_SNIFF_RESULT, bundle);
    }

    /**
     * 外部收到结果后，回传给Controller显示嗅探弹窗
     */
    public static void sendSniffResultShow(String json, String jsCallback, String from) {
        // The from value sets the report source: "feed" is kept, and any other value becomes
        // "other".
        Bundle bundle = new Bundle();
        bundle.putString("data", json);
        bundle.putString("from", from);
        bundle.putString("jsCallback", jsCallback);
        BroadcastUtil.sendLocalBroadcast(ThunderApplication.getAppContext(), ACTION_SNIFF_RESULT_SHOW, bundle);
    }

    /**
     * 下载按钮点击逻辑：直接显示嗅探弹窗
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: no network shows a toast, then a forbidden result shows a tip
            // instead of opening anything.
            if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                ToastUtil.showNoNetwork(v.getContext());
                return;
            }

            if (sniffResult != null && sniffResult.cancelled) {
                ToastUtil.showResId(v.getContext(), R.string.sniff_forbidden_tip);
                return;
            }

            SniffReporter.reportFloatClick(sniffFrom);

            // The identity check makes sure the task was built on the result being shown, since
            // parseSniffData replaces sniffResult with a fresh object on every payload.
            if (sniffResult != null && sniffTask != null && sniffTask.sniffResult == sniffResult) {
                //已取消的任务需要重新开始
                boolean restart = sniffTask.cancelled;

                //任务已结束时，遍历一遍判断没有分辨率，并且没有filesize的，就restart一下
                if (!restart && sniffTask.finished) {
                    // Example: a finished task whose videos include one entry with no resolution
                    // and fileSize 0 is restarted so probing runs again; entries with a resolution
                    // or a positive size don't trigger a restart.
                    for (SniffData bean : sniffResult.videos) {
                        //只要有一个没有分辨率，并且没有filesize的，就重新restart
                        if (!ResolutionUtils.hasResolution(bean) && bean.fileSize <= 0) {
                            restart = true;
                            break;
                        }
                    }
                }

                if (restart) {
                    // start() resets cancelled and finished and re-queues every video, so
                    // showSniffDetail below sees a running task and opens the detail screen with
                    // the task instead of a fixed list.
                    sniffTask.start();
                }
            }

            // Does nothing if sniffResult is null or has no videos, even after the checks above.
            showSniffDetail();
        }
    };

    private View.OnClickListener jsCallbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                ToastUtil.showNoNetwork(v.getContext());
                return;
            }

            SniffReporter.reportFloatClick(sniffFrom);

            // Null until a button-show broadcast arrives; without a callback string the click only
            // records the report.
            if (pendingBundle == null) {
                return;
            }

            String jsCallback = pendingBundle.getString("jsCallback");

            if (TextUtils.isEmpty(jsCallback)) {
                return;
            }

            if (getActivity() != null) {
                BrowserActivity activity = getActivity();
                if (!JsUtils.isNullOrEmpty(jsCallback)) {
                    JsScript script = new JsScript(jsCallback);

                    // The script runs only while the web view still has a bridge that is not
                    // destroyed.
                    JsBridgeBase bridge = activity.webView.getJsBridge();
                    if (bridge != null && !bridge.destroyed) {
                        bridge.evaluateJsCall(script);
                    }
                }
            }
        }
    };

    private BroadcastReceiver sniffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (destroyed) {
                return;
            }
            String action = intent.getAction();
            // Passing true lets an empty result hide the button, while a non-empty one shows it.
            if (ACTION_SNIFF_RESULT.equals(action)) {
                //获得嗅探结果，显示按钮的小星星
                parseSniffData(intent.getExtras(), true);
            } else if (ACTION_SNIFF_RESULT_SHOW.equals(action)) {
                //获得嗅探结果，直接显示嗅探弹窗
                Bundle extras = intent.getExtras();
                // Results sent for display parse with shouldDismissOnEmpty false, so the button
                // state is left alone and the detail screen opens directly.
                if (extras != null) {
                    String dataStr = extras.getString("data");
                    String from = extras.getString("from");
                    if (!TextUtils.isEmpty(dataStr)) {
                        if ("feed".equals(from)) {
                            setSniffFrom("feed");
                        } else {
                            setSniffFromOther();
                        }
                        parseSniffData(extras, false);
                        showSniffDetail();
                    }
                }
            } else if (ACTION_WEB_VIDEO_ENTER_FULLSCREEN.equals(action)) {
                //进入全屏的时候 小星星要做隐藏
                isFullscreen = true;
                // Only a visible button is remembered for restoring; a hidden one stays hidden
                // after fullscreen.
                if (downloadButton != null) {
                    if (downloadButton.shown) {
                        downloadButton.hide();
                        resumeSniffOnExit = true;
                    }
                }
            } else if (ACTION_WEB_VIDEO_EXIT_FULLSCREEN.equals(action)) {
                //退出全屏的时候 小星星要显示
                isFullscreen = false;
                if (downloadButton != null) {
                    if (resumeSniffOnExit) {
                        downloadButton.show();
                        resumeSniffOnExit = false;
                    }
                }
            } else if (ACTION_SNIFF_BUTTON_SHOW.equals(action)) {
                //显示小星星
                Bundle extras = intent.getExtras();
                if (downloadButton != null) {
                    // Kept so the click listener can read jsCallback later.
                    pendingBundle = extras;
                    if ("feed".equals(pendingBundle.getString("from"))) {
                        setSniffFrom("feed");
                    } else {
                        setSniffFromOther();
                    }
                    // From now on a click runs the JS callback instead of opening the detail
                    // screen, until updateSniffButton sets downloadClickListener again.
                    downloadButton.clickListener = jsCallbackClickListener;
                    if (!isFullscreen) {
                        if (!downloadButton.shown) {
                            downloadButton.show();
                            SniffReporter.reportFloatShow(sniffFrom);
                        }
                    } else {
                        // While fullscreen, showing is deferred to the exit broadcast.
                        resumeSniffOnExit = true;
                    }
                }
            } else if (ACTION_SNIFF_BUTTON_HIDE.equals(action)) {
                //隐藏小星星
                resumeSniffOnExit = false;
                downloadButton.hide();
            }
        }
    };

    /**
     * Controller 销毁的时候，需要解注册方法、页面监听、以及Task、还需要释放跟Activity的关联
     */
    @Override
    public void release() {
        // Set first so broadcasts handled during teardown are dropped.
        destroyed = true;

        LocalBroadcastManager.getInstance(ThunderApplication.getAppContext()).unregisterReceiver(sniffReceiver);

        if (getActivity() != null) {
            BrowserActivity activity = getActivity();
            BrowserWebView webView = activity.webView;
            if (webViewListener != null && webView.listeners != null) {
                webView.listeners.remove(webViewListener);
            }
        }

        // The task's release() cancels running probes and drops its listener.
        if (sniffTask != null) {
            sniffTask.release();
        }

        activityRef.clear();
    }

    /**
     * 显示嗅探弹窗
     */
    private void showSniffDetail() {
        if (sniffResult == null || sniffResult.videos == null || sniffResult.videos.size() <= 0) {
            return;
        }

        BrowserActivity activity = getActivity();
        if (activity == null || activity.isFinishing() || destroyed) {
            return;
        }

        //引用此页的所有视频资源，都是从该页嗅出来的
        String pageUrl = sniffUrl;

        // A task still probing is parked in SniffManager.taskMap under the page URL, and the
        // detail screen gets only that URL; clearing the map first keeps at most one entry.
        // Otherwise the video list is passed directly.
        if (sniffTask != null && !sniffTask.finished && !sniffTask.cancelled) {
            //任务还在跑，按pageUrl缓存起来，只保留一个
            sniffManager.taskMap.clear();
            sniffManager.taskMap.put(pageUrl, sniffTask);
            SniffVideoDetailActivity.start(activity, pageUrl, sniffFrom);
        } else {
            SniffVideoDetailActivity.start(activity, pageUrl,
                    sniffResult.videos, sniffFrom);
        }
    }

    /**
     * "url": <url>,                                    // 原始url
     * "forbidden": <bool>,                             // true代表需取消
     * "data":[                                         // 嗅探结果
     * {
     * "url": <url>,
     * "title" : <str>,
     * "image": <url>,
     * "width": <uint>,
     * "height": <uint>,
     * "format_note": <str>,
     * "filesize" : <uint>
     * }
     * ]
     */
    private void parseSniffData(Bundle bundle, boolean shouldDismissOnEmpty) {
        // A null bundle or empty data is ignored and leaves the current result untouched.
        if (bundle == null) {
            return;
        }
        String dataStr = bundle.getString("data");
        if (TextUtils.isEmpty(dataStr)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(dataStr);

            // Every parseable payload replaces sniffResult and the static sniffUrl, even if it is
            // then marked forbidden.
            sniffUrl = jsonObject.optString("url");
            sniffResult = new SniffResult();
            sniffResult.url = sniffUrl;

            // Forbidden when the payload says so or BlacklistConfig.isYoutubeUrl accepts its url;
            // for example, forbidden false with such a url still gives cancelled true.
            boolean forbidden = jsonObject.optBoolean("forbidden", false) || BlacklistConfig.isYoutubeUrl(sniffUrl);

            sniffResult.cancelled = forbidden;
            if (forbidden) {
                // A forbidden result still shows the button so a click can show the forbidden tip;
                // no task is started.
                updateSniffButton(null, true);
                return;
            }
            parseSniffItems(sniffResult, dataStr);


            // A task starts only if at least one video was parsed and ResolutionUtils.firstUrl
            // returns a non-empty URL.
            String defaultPlayUrl = ResolutionUtils.firstUrl(sniffResult.videos);

            if (sniffResult.videos.size() > 0 && !TextUtils.isEmpty(defaultPlayUrl)) {
                //开启服务整理链接
                SniffResult result = sniffResult;
                boolean reuseTask = false;
                // A task that is still running is cancelled here and released below before a new
                // one is created.
                if (sniffTask != null && !sniffTask.cancelled && !sniffTask.finished) {
                    //正在跑的旧任务先取消
                    sniffTask.cancel();
                } else if (sniffTask != null && sniffTask.finished && sniffTask.sniffResult == result) {
                    reuseTask = true;
                }

                if (!reuseTask) {
                    if (sniffTask != null) {
                        sniffTask.release();
                    }
                    // The new task probes each video on the executor shared by all tasks.
                    sniffTask = sniffManager.createTask(result);
                    sniffTask.start();
                }

                if (shouldDismissOnEmpty) {
                    updateSniffButton(sniffResult.videos, false);
                }
            } else if (shouldDismissOnEmpty) {
                updateSniffButton(sniffResult.videos, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries that aren't objects, lack a url or repeat an earlier url are skipped, so each url
     * appears once. Missing numbers default to 0 and missing strings to empty through the org.json
     * opt methods.
     */
    private static void parseSniffItems(@NonNull SniffResult sniffResult, String dataStr) {
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            JSONArray dataArr = jsonObject.optJSONArray("data");
            if (dataArr != null && dataArr.length() > 0) {
                Set<String> urls = new HashSet<>(dataArr.length());
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject jo = dataArr.optJSONObject(i);
                    if (jo == null) {
                        continue;
                    }

                    String url = jo.optString("url");
                    if (TextUtils.isEmpty(url) || urls.contains(url)) {
                        continue;
                    }

                    urls.add(url);
                    SniffData bean = new SniffData();
                    bean.title = jo.optString("title");
                    bean.url = url;
                    bean.image = jo.optString("image");
                    bean.fileSize = jo.optLong("filesize");
                    bean.formatNote = jo.optString("format_note");
                    bean.width = jo.optInt("width");
                    bean.height = jo.optInt("height");

                    sniffResult.videos.add(bean);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forbidden shows the button without a report; a non-empty list shows it, resets the source to
     * "other" and reports the show; a null or empty list hides it and cancels any pending
     * fullscreen restore.
     */
    private void updateSniffButton(List<SniffData> results, boolean forbidden) {
        if (forbidden) {
            downloadButton.clickListener = downloadClickListener;
            showOrDeferButton();
        } else if (results != null && results.size() > 0) {
            downloadButton.clickListener = downloadClickListener;
            showOrDeferButton();
            setSniffFromOther();
            SniffReporter.reportFloatShow(sniffFrom);
        } else {
            resumeSniffOnExit = false;
            downloadButton.hide();
        }
    }

    private void showOrDeferButton() {
        if (isFullscreen) {
            resumeSniffOnExit = true;
        } else {
            downloadButton.show();
        }
    }
}
