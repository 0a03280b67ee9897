/*
 * Dispatches messages sent from a web page's JavaScript to native actions, chosen by message name.
 * The actions are toasts, opening URLs or apps, starting downloads, sharing, closing the activity,
 * user info, installed-app checks and clipboard text. Replies go back to the page through
 * callJsFunction, addressed to the callback name carried by the message. A JSONException from a
 * required parameter is caught in one place, logged, and answered with an error script when a
 * callback exists. The message still counts as handled in that case.
 */
package com.eltetix.videobox.web.custom.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.eltetix.app.common.util.ApkUtils;
import com.eltetix.x.common.util.ClipboardUtils;
import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.common.datalogic.download.DownloadTask;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.share.ReportEventBuilder;
import com.eltetix.videobox.myfiles.DownloadLauncher;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeBase;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeHandler;
import com.eltetix.videobox.web.core.jsbridge.JsMessage;
import com.eltetix.videobox.web.core.jsbridge.JsScript;
import com.eltetix.videobox.web.core.jsbridge.JsUtils;
import com.eltetix.videobox.web.custom.share.H5ShareInfo;
import com.eltetix.videobox.web.custom.share.MediaDownloadTask;
import com.eltetix.videobox.web.custom.share.MediaDownloader;
import com.eltetix.videobox.web.custom.share.ShareDialogFragment;
import com.eltetix.videobox.web.custom.share.ShareHelper;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.eltetix.x.common.executor.ThreadPools;
import com.xl.share.model.ShareUriInfo;
import com.xl.share.ShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; host, getContext2, callJsFunction and evaluate all come from
 * JsBridgeHandler, and the type parameter keeps host's concrete bridge type.
 */
public final class CustomWebJsHandler<T extends JsBridgeBase> extends JsBridgeHandler<T> {

    public CustomWebJsHandler(T host) {
        super(host);
    }

    @Override
    public final boolean handleJsMessage(@NonNull JsMessage msg) {
        // Starts true and only the default branch sets it false, so any known name reports handled
        // even when its parameters are absent or wrong.
        boolean result = true;
        try {
            JSONObject jsonParams = msg.jsonParams;
            // Name of the page's JavaScript function that receives replies; the cases that answer
            // pass it to callJsFunction or replyError.
            String CallBack = msg.callback;
            switch (msg.name) {
                case "xlShowToast":
                    if (jsonParams != null) {
                        // getString throws JSONException when "message" is missing, which jumps to
                        // the catch below; an empty message shows no toast.
                        String message = jsonParams.getString("message");
                        if (!TextUtils.isEmpty(message)) {
                            int type = jsonParams.optInt("type");
                            if (type == 1) {
                                ToastUtil.showText(getContext2(), message);
                            } else {
                                ToastUtil.showText(getContext2(), message);
                            }
                        }
                    }
                    break;
                case "xlOpenUrl":
                    if (jsonParams != null) {
                        String title = jsonParams.optString("title");
                        // url and openType are required through getString and getInt, so a missing
                        // one ends in the params-error reply, while title and from default to
                        // empty strings.
                        String url = jsonParams.getString("url");
                        int openType = jsonParams.getInt("openType");
                        String from = jsonParams.optString("from");
                        // openType 0 opens the browser, 1 opens the in-app web view with the
                        // title, and 2 hands the URL to an external app; any other value does
                        // nothing and sends no reply.
                        switch (openType){
                            case 0:
                                UrlOpener.openInBrowser(getContext2(), url, from);
                                break;
                            case 1:
                                UrlOpener.openInWebView(getContext2(), url, title, from);
                                break;
                            case 2:
                                // Only the external open reports failure to the page:
                                // ActivityNotFoundException is sent as that fixed text, and any
                                // other exception as its own message.
                                try{
                                    UrlOpener.openExternal(getContext2(), url);
                                }catch(Exception e) {
                                    if(e instanceof ActivityNotFoundException) {
                                       replyError(CallBack, "ActivityNotFoundException");
                                    } else {
                                        replyError(CallBack, e.getMessage());
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case "xlGetPageFrom":
                    // Stays empty unless host is a CustomWebViewBridge whose web view is a
                    // CustomWebView, so the page always gets a reply, though the value may be
                    // empty.
                    String from = "";
                    if(host instanceof CustomWebViewBridge) {
                        View webView = ((CustomWebViewBridge) host).host.getWebView();
                        if (webView instanceof CustomWebView) {
                            from = ((CustomWebView) webView).getFrom();
                        }
                    }
                    callJsFunctionWithParam(CallBack, "from", from);
                    break;
                case "xlOpenApp":
                    if (jsonParams != null) {
                        int openType = jsonParams.optInt("openType");
                        String packageName = jsonParams.optString("pkgName");
                        // Acts only when openType is 0 and a package name is given;
                        // getLaunchIntentForPackage returns null when no launch intent exists, and
                        // then nothing starts and no reply is sent.
                        if (!TextUtils.isEmpty(packageName) && openType == 0) {
                            Intent launchIntent =
                                    getContext2().getPackageManager().getLaunchIntentForPackage(packageName);
                            if (launchIntent != null) {
                                getContext2().startActivity(launchIntent);
                            }
                        }
                    }
                    break;
                case "xlAddDownload":
                    if (jsonParams != null) {
                        String title = jsonParams.optString("title");
                        String url = jsonParams.optString("url");
                        String refUrl = jsonParams.optString("refUrl");
                        String fromAdd = jsonParams.optString("from");
                        // Defaults to 0; the branch below copies 1 or 2 onto the task and maps any
                        // other value, such as 5 or -1, to 0.
                        int tipsType= jsonParams.optInt("tipsType", 0);
                        if (!TextUtils.isEmpty(url)) {
                            // An empty from becomes "browser" for the BrowseEvent, and refUrl goes
                            // into both the event and the task.
                            String from0 = TextUtils.isEmpty(fromAdd) ? "browser" : fromAdd;
                            BrowseEvent event = new BrowseEvent(from0, url, refUrl);
                            DownloadTask dakTask = new DownloadTask();
                            dakTask.refUrl = refUrl;
                            if(tipsType==1){
                                dakTask.tipsType=1;
                            }else if(tipsType==2){
                                dakTask.tipsType=2;
                            }else{
                                dakTask.tipsType=0;
                            }
                            DownloadLauncher.launch(url, title, refUrl, event, dakTask);
                        }
                    }
                    break;
                case "xlShare":
                    if (jsonParams != null) {
                        // 分享类型 0, 视频分享; 1, 仅分享链接; 2, 分享到系统
                        int shareType = jsonParams.optInt("shareType", 0);
                        // Share types outside 0 to 2 are ignored without a reply, and an empty url
                        // also skips sharing.
                        if (shareType == 0 || shareType == 1 || shareType == 2) {
                            String shareTitle = jsonParams.optString("title");
                            String shareUrl = jsonParams.optString("url");
                            if (!TextUtils.isEmpty(shareUrl)) {
                                String mediaType = jsonParams.optString("mediaType");
                                String shareFrom = jsonParams.optString("from");
                                if (TextUtils.isEmpty(shareFrom)) {
                                    shareFrom = "browser";
                                }
                                // The "platform" field names the target package for types 0 and 1;
                                // when it is empty, a fixed default package name is used.
                                String shareImageUrl = jsonParams.optString("platform");
                                if (TextUtils.isEmpty(shareImageUrl)) {
                                    shareImageUrl = "com.whatsapp";
                                }
                                if (shareType == 0) {
                                    H5ShareInfo shareInfo = new H5ShareInfo();
                                    shareInfo.title = shareTitle;
                                    shareInfo.url = shareUrl;
                                    shareInfo.mediaType = mediaType;
                                    shareInfo.from = shareFrom;
                                    shareInfo.sharePlatform = shareImageUrl;
                                    // Type 0 needs the target app installed; when it is not, the
                                    // market page for that package is opened instead.
                                    if ((ApkUtils.isPackageInstalled(getContext2(), shareInfo.sharePlatform))) {
                                        ShareHelper shareHelper = ShareHelper.ShareHolder.instance;
                                        Context context = getContext2();
                                        // The dialog appears only for a FragmentActivity context,
                                        // but the media download starts either way.
                                        if (context instanceof FragmentActivity) {
                                            new ShareDialogFragment().show(
                                                    ((FragmentActivity) context).getSupportFragmentManager(),
                                                    "TAG_H5ShareInteraction");
                                        }
                                        // The new MediaDownloader replaces whatever the shared
                                        // ShareHelper instance held, and cancelled is reset to
                                        // false before the task is queued on the thread pool.
                                        shareHelper.downloader = new MediaDownloader(shareInfo);
                                        MediaDownloader downloader = shareHelper.downloader;
                                        downloader.cancelled = false;
                                        ThreadPools.execute(new MediaDownloadTask(downloader));
                                    } else {
                                        // share platform app is not installed
                                        ApkUtils.openInMarket(getContext2(), shareInfo.sharePlatform);
                                    }
                                } else if (shareType == 1) {
                                    // share by target package
                                    ShareUriInfo info = ReportEventBuilder.newUrlEvent(shareUrl, shareTitle, shareFrom);
                                    // Type 1 sends the URL event straight to the named package,
                                    // while type 2 below calls ShareManager.share with no target
                                    // package.
                                    ShareManager.getInstance().shareToPackage(getContext2(), shareImageUrl, info,
                                            null);
                                } else {
                                    // share by system
                                    ShareUriInfo info = ReportEventBuilder.newUrlEvent(shareUrl, shareTitle, shareFrom);
                                    ShareManager.getInstance().share(getContext2(), info,
                                            null);
                                }
                            }
                        }
                    }
                    break;
                case "xlFinishSelfActivity":
                    // Closes the hosting screen only when the context is an Activity; otherwise
                    // the message is dropped.
                    if (getContext2() != null && getContext2() instanceof Activity) {
                        ((Activity)(getContext2())).finish();
                    }
                    break;
                case "xlGetUserInfo":
                    if(jsonParams != null) {
                        // A page whose URL the jsWhite list does not allow gets no reply, yet the
                        // message still counts as handled; allowed pages always receive isLogin 0.
                        if(!GlobalConfig.getInstance().jsWhite.isAllowed(host.host.getUrl())) {
                            return true;
                        }
                        jsonParams.optInt("forceLogin");
                        jsonParams.optString("from");
                        Map<String, Object> params = new HashMap<>();
                        params.put("isLogin", 0);
                        callJsFunction(CallBack, params);
                    }
                    break;
                case "xlCheckAppInstalled":
                    // Throws JSONException when pkgNameList is missing or is not an array, which
                    // the catch below turns into the params-error reply.
                    checkAppInstalled(jsonParams, CallBack);
                    break;
                case "xlOpenBrowser":
                    if (jsonParams != null) {
                        String title2 = jsonParams.optString("title");
                        // url and openType are required here too, and the numeric openType is
                        // passed unchanged to UrlOpener.openByMode rather than switched on
                        // locally.
                        String url2 = jsonParams.getString("url");
                        int openType2 = jsonParams.getInt("openType");
                        String from2 = jsonParams.optString("from");
                        UrlOpener.openByMode(getContext2(), url2, title2, openType2, from2);
                    }
                    break;
                case "xlGetClipBoardText":
                    // Needs no parameters; the text is sent back under the key clipBoardText.
                    String clipBoardText = ClipboardUtils.getClipboardText(getContext2());
                    Map<String, Object> params = new HashMap<>();
                    params.put("clipBoardText", clipBoardText);
                    callJsFunction(CallBack, params);
                    break;
                default:
                    // Unknown names return false, so the message is reported as not handled.
                    result = false;
                    break;
            }
        } catch (JSONException e) {
            // Every required getter above lands here on bad input; an error script naming the
            // method goes to the callback if one was given, and the result is forced to true.
            e.printStackTrace();
            if (!JsUtils.isNullOrEmpty(msg.callback)) {
                evaluate(JsScript.errorResult(msg.callback, "Params error of method " + msg.name));
            }
            result = true;
        }
        return result;
    }

    /**
     * The reply always sets openType to 2 because the only caller is the external-open path of
     * xlOpenUrl.
     */
    private void replyError(String callBack, String errMsg) {
        Map<String,Object> errInfo = new HashMap<>();
        errInfo.put("openType", 2);
        errInfo.put("errorMsg", errMsg);
        callJsFunction(callBack, errInfo);
    }

    /**
     * Null params or an empty list send no reply; otherwise the callback gets a map from each
     * requested package name to a boolean.
     */
    private void checkAppInstalled(JSONObject jsonParams, String callBack) throws JSONException {
        if (jsonParams == null) {
            return;
        }
        ArrayList<String> packageList = new ArrayList<>();
        JSONArray jsonArray = jsonParams.getJSONArray("pkgNameList");
        for (int i = 0; i < jsonArray.length(); i++) {
            packageList.add(jsonArray.getString(i));
        }
        if (packageList.isEmpty()) {
            return;
        }
        callJsFunction(callBack, buildInstalledMap(packageList));
    }

    /**
     * Reads the installed package list once, then scans it linearly for each requested name, and
     * duplicate names collapse into one key. For example, a request for ["a","b"] with only "a"
     * installed yields {a=true, b=false}.
     */
    private Map<String, Object> buildInstalledMap(ArrayList<String> packageList) {
        HashMap<String, Object> installedMap = new HashMap<>();
        if (packageList.isEmpty()) {
            return installedMap;
        }
        List<PackageInfo> installedPkgList =
                getContext2().getPackageManager()
                .getInstalledPackages(0);
        for (String pkg : packageList) {
            boolean isInstalled = false;
            for (PackageInfo pkgInfo : installedPkgList) {
                if (pkg.equals(pkgInfo.packageName)) {
                    isInstalled = true;
                    break;
                }
            }
            installedMap.put(pkg, isInstalled);
        }
        return installedMap;
    }

}
