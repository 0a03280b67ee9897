/*
 * Handles the sniff messages that page JavaScript sends through the browser bridge, routing each
 * one by name to a private helper. Sniff results and the visibility of the sniff button and result
 * panel go to SniffController. Play requests open the fullscreen player, and download requests go
 * to DownloadLauncher. SniffSetTimer schedules a call back into the page on the host bridge's
 * TimerRegistry. handleJsMessage returns true for these six names and false for any other name.
 */
package com.eltetix.videobox.web.browser.webview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.videobox.myfiles.DownloadLauncher;
import com.eltetix.videobox.web.browser.sniff.SniffController;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeHandler;
import com.eltetix.videobox.web.core.jsbridge.JsMessage;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.param.VodParam;

import org.json.JSONObject;

public class SniffJsHandler extends JsBridgeHandler<BrowserJsBridge> {
    private static final String TAG = "c";

    public SniffJsHandler(@Nullable BrowserJsBridge host) {
        super(host);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final boolean handleJsMessage(@NonNull JsMessage message) {
        // Names are compared exactly, so a differently cased name falls through to false.
        if ("SniffResult".equals(message.name)) {
            JSONObject jsonObject = message.jsonParams;
            sendSniffResult(jsonObject, message.callback);
            return true;
        }
        if ("SniffPlay".equals(message.name)) {
            sendSniffPlay(message.jsonParams);
            return true;
        }
        if ("SniffDownload".equals(message.name)) {
            sendSniffDownload(message.jsonParams);
            return true;
        }
        if ("SniffButtonShow".equals(message.name)) {
            sendSniffButtonShow(message.jsonParams, message.callback);
            return true;
        }
        if ("SniffResultShow".equals(message.name)) {
            sendSniffResultShow(message.jsonParams);
            return true;
        }
        if ("SniffSetTimer".equals(message.name)) {
            sendSniffSetTimer(message.jsonParams, message.callback);
            return true;
        }
        return false;
    }

    /**
     * Null params are dropped without a reply; the page's callback id is passed along with the
     * serialized JSON.
     */
    private void sendSniffResult(JSONObject params, String callback) {
        if (params != null) {
            SniffController.sendSniffResult(params.toString(), callback);
        }
    }

    private void sendSniffButtonShow(JSONObject params, String callback) {
        // Only an explicit show of true shows the button. Any other message, including one with
        // null params, hides it.
        if (params != null && params.optBoolean("show")) {
            Bundle bundle = new Bundle(3);
            bundle.putString("url", params.optString("url"));
            bundle.putString("jsCallback", callback);
            SniffController.showSniffButton(bundle);
            return;
        }
        SniffController.hideSniffButton();
    }

    private void sendSniffResultShow(JSONObject params) {
        if (params != null && params.optBoolean("show")) {
            String from = params.optString("from");
            // The whole params object is forwarded as a string, with an empty string as the second
            // argument and the from field as the third.
            SniffController.sendSniffResultShow(params.toString(), "", from);
        }
    }

    private void sendSniffPlay(JSONObject params) {
        if (params == null) {
            return;
        }
        String title = params.optString("title");
        String url = params.optString("url");
        String image = params.optString("image");
        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(title) && url.indexOf(47) >= 0) {
                title = url.substring(url.lastIndexOf(47) + 1);
            }
            VodParam vodParam = new VodParam();
            vodParam.url = url;
            vodParam.imageUrl = image;
            vodParam.title = title;
            vodParam.videoFrom = "browser";
            vodParam.playType = 3;
            // The player is started with the bridge's context; an empty url means nothing is
            // launched.
            PlayerLaunchers.launchFullscreen(getContext2(), vodParam);
        }
    }

    private void sendSniffDownload(JSONObject params) {
        if (params == null) {
            return;
        }
        String title = params.optString("title");
        String url = params.optString("url");
        String refUrl = params.optString("refUrl");
        if (!TextUtils.isEmpty(url)) {
            // The download is tagged with a BrowseEvent of source "sniff_page", carrying the media
            // URL and the referring page URL.
            DownloadLauncher.launch(url, title, refUrl, new BrowseEvent("sniff_page", url, refUrl), null);
        }
    }

    private void sendSniffSetTimer(JSONObject params, String callback) {
        if (params == null) {
            return;
        }
        // optLong and optBoolean give 0 and false when a key is missing, so a bare request fires
        // once on the next main-loop pass.
        long delayMillis = params.optLong("millisec");
        boolean repeat = params.optBoolean("repeat");
        // A timer with no callback would have nothing to call back, so none is scheduled.
        if (!TextUtils.isEmpty(callback)) {
            this.host.timers.schedule(new TimerRegistry.TimerEntry(callback, delayMillis, repeat, new SniffTimerCallback(this)));
        }
    }
}
