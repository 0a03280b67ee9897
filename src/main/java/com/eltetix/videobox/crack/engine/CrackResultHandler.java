/*
 * Turns the result messages posted by the parse scripts into native objects and hands them to the
 * owning Cracker. A "CrackResult" message becomes a SniffResult that is passed straight to
 * Cracker.dispatchSniffResult on the calling thread. A "RecommendedCrackResult" message becomes a
 * ResourceSet, and a RecommendResultDispatcher is queued on the thread pool for it. Any other
 * message name returns false, which leaves the message unhandled.
 */
package com.eltetix.videobox.crack.engine;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.model.Video;
import com.eltetix.videobox.web.browser.sniff.SniffData;
import com.eltetix.videobox.web.browser.sniff.SniffResult;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeHandler;
import com.eltetix.videobox.web.core.jsbridge.JsMessage;
import com.eltetix.x.common.executor.ThreadPools;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理Crack结果的类。
 */
final class CrackResultHandler extends JsBridgeHandler<JsBridgeCracker> {

    /**
     * Crack对象
     */
    @Nullable
    private Cracker callback;

    /**
     * 构造函数
     */
    CrackResultHandler(@Nullable final Cracker callback, @Nullable final JsBridgeCracker host) {
        super(host);
        this.callback = callback;
    }

    /**
     * 处理JavaScript请求。
     *
     * @param message    包含相关参数的消息体
     * @return 是否已处理
     */
    @Override
    public final boolean handleJsMessage(@NonNull JsMessage message) {
        JSONObject jsonParams = message.jsonParams;

        boolean result = false;

        if ("CrackResult".equals(message.name)) {
            result = this.parseCrackResult(jsonParams);
        } else if ("RecommendedCrackResult".equals(message.name)) {
            result = this.parseRecommendResult(jsonParams);
        }

        return result;
    }

    /**
     * Fields are read with opt* methods, so missing keys give empty strings, zero or null instead
     * of exceptions. The script's errorMsg is stored in referer and its reason in title, and
     * dispatchSniffResult checks referer for "OnlineScriptNotFound".
     */
    private boolean parseCrackResult(final JSONObject jsonObject) {
        String crackUrl = jsonObject.optString("url");
        SniffResult result = new SniffResult((byte) 0);
        result.url = crackUrl;

        try {
            result.referer = jsonObject.optString("errorMsg");
            JSONArray videos = jsonObject.optJSONArray("data");
            result.title = jsonObject.optString("reason");

            if (videos != null && videos.length() > 0) {
                // Entries are de-duplicated by url: for data [{url:a},{url:a},{url:""},{url:b}],
                // only the a and b entries are kept, in that order, and entries with an empty url
                // are dropped.
                Set<String> urlSet = new HashSet<>(videos.length());
                for (int i = 0; i < videos.length(); ++i) {
                    JSONObject video = videos.optJSONObject(i);
                    if (video != null) {
                        String url = video.optString("url");
                        if (!TextUtils.isEmpty(url) && !urlSet.contains(url)) {
                            urlSet.add(url);
                            SniffData entry = new SniffData();
                            entry.title = video.optString("title");
                            entry.url = video.optString("url");
                            entry.image = video.optString("image");
                            entry.fileSize = video.optLong("filesize");
                            entry.formatNote = video.optString("format_note");
                            entry.width = video.optInt("width");
                            entry.height = video.optInt("height");
                            result.videos.add(entry);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A failure partway keeps the entries added so far, and the partial result is still
            // dispatched below.
            ex.printStackTrace();
        }

        // videoSet is filled from the finished list, so both collections hold the same entries.
        result.videoSet.addAll(result.videos);

        if (this.callback != null) {
            this.callback.dispatchSniffResult(crackUrl, result);
        }
        // Returns true even for an empty or partly unreadable payload, so the message counts as
        // handled.
        return true;
    }

    private boolean parseRecommendResult(final JSONObject jsonObject) {
        String crackUrl = jsonObject.optString("url");
        ResourceSet result = new ResourceSet();
        result.url = crackUrl;

        try {
            result.title = jsonObject.optString("reason");
            // isEnd marks the last page of recommendations and is stored as loaded.
            result.loaded = jsonObject.optBoolean("isEnd");
            JSONArray videos = jsonObject.optJSONArray("data");

            if (videos != null && videos.length() > 0) {
                for (int i = 0; i < videos.length(); ++i) {
                    JSONObject videoObj = videos.optJSONObject(i);
                    if (videoObj != null) {
                        Video video = Video.fromJson(videoObj);
                        result.items.add(video);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (this.callback != null) {
            // Unlike the crack result, this result is dispatched on the thread pool, where
            // RecommendResultDispatcher takes the recommendTasks lock.
            ThreadPools.execute(new RecommendResultDispatcher(this.callback, crackUrl, result));
        }
        return true;
    }
}
