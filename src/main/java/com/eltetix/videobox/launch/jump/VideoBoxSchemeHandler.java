/*
 * Maps videobox-scheme Uris on host videobox.eltetix.com to app screens by path: /videodetail and
 * /topicdetail open detail pages for the id query parameter, and /openurl opens the url parameter
 * in a browser, a custom WebView or an ACTION_VIEW target chosen by landingtype. Another host or
 * path, a missing id or an empty url falls back to MainActivity. Outside /openurl the caller's
 * Intent is reused and only retargeted.
 */
package com.eltetix.videobox.launch.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.eltetix.videobox.launch.scheme.VideoBoxSchemeMatcher;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.web.custom.CustomWebViewActivity;
import com.eltetix.videobox.xlresource.topic.TopicDetailPageActivity;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;

/**
 * 说明: VideoBoxSchemeHandler
 */
public final class VideoBoxSchemeHandler extends JumpHandler {

    @Override
    public final boolean canHandle(Uri uri, Intent intent) {
        // The same test the dispatcher uses to send scheme Uris here directly.
        return VideoBoxSchemeMatcher.isVideoBoxScheme(uri);
    }

    @Override
    public final Intent makeJumpIntent(Context context, Uri uri, Intent intent) {

        if (!"videobox.eltetix.com".equals(uri.getHost())) {
            //不能处理的Host直接启动首页
            intent.setClass(context, MainActivity.class);
            return intent;
        }

        // 处理确定Host的各种路径
        String path = uri.getPath();
        // Defaults to "web" when absent or empty; it reaches both detail pages and landing types 1
        // and 2.
        String from = getQueryOrDefault(uri, "from", "web");//from 参数

        if ("/videodetail".equals(path) //视频详情
                || "/topicdetail".equals(path)) { // 专题
            String id = uri.getQueryParameter("id");
            if (TextUtils.isEmpty(id)) {
                //id不存在的处理
                intent.setClass(context, MainActivity.class);
                return intent;
            }

            // The two detail pages take the same id and from under different extra keys.
            if ("/videodetail".equals(path)) {
                intent.setClass(context, VideoDetailPageActivity.class);
                intent.putExtra("video_id", id);//视频id
                intent.putExtra("from", from);//from
                intent.putExtra("back_to_home_page", true);
            } else if ("/topicdetail".equals(path)) {
                intent.setClass(context, TopicDetailPageActivity.class);
                intent.putExtra("extra_topic_id", id);
                intent.putExtra("extra_from", from);
            }
        } else if ("/openurl".equals(path)) { // openurl
            String url = getQueryOrDefault(uri, "url", "");
            // Absent or empty gives 1, a non-numeric value such as "abc" also becomes 1, and an
            // unknown number like 7 takes the default browser branch.
            String landingstr = getQueryOrDefault(uri, "landingtype", "1");
            int landingtype;
            try {
                landingtype = Integer.parseInt(landingstr);
            } catch (NumberFormatException e) {
                landingtype = 1;
            }

            Intent newintent = null;
            if (!TextUtils.isEmpty(url)) {
                switch (landingtype) {
                    case 2:
                        // Custom WebView with an empty title; immersion is decided from the url.
                        newintent = CustomWebViewActivity.createIntent(context, from, url,
                                "" /* 标题 */,
                                UrlOpener.isImmersionUrl(url) /* 是否支持沉侵式 */,
                                CustomWebViewActivity.class);
                        newintent.putExtra("is_back_to_home_page", true);
                        break;
                    case 3:
                        // The url goes to whatever activity handles ACTION_VIEW; from and the
                        // caller's extras are not carried over.
                        newintent = new Intent();
                        newintent.setAction(Intent.ACTION_VIEW);
                        newintent.setData(Uri.parse(url));
                        break;
                    case 1:
                    default:
                        // Types 1 and unknown build a fresh BrowserActivity Intent and return at
                        // once, skipping the replacement below.
                        newintent = new Intent(context, BrowserActivity.class);
                        newintent.putExtra("from", from);
                        newintent.putExtra("url", url);
                        if (!(context instanceof Activity)) {
                            // Start activity from non-activity context need this flag.
                            newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        newintent.putExtra("is_immersion", UrlOpener.isImmersionUrl(url));
                        newintent.putExtra("is_back_to_home_page", true);
                        return newintent;
                }
            }
            // Reached for type 2 or 3, or with an empty url where newintent stays null; a new
            // Intent replaces the caller's.
            if (newintent != null) {
                intent = newintent;
            } else {
                // 没有可打开的url时启动首页
                intent.setClass(context, MainActivity.class);
            }

        } else {
            //未匹配其他Path，可以直接启动到首页
            intent.setClass(context, MainActivity.class);
        }

        return intent;
    }

    private static String getQueryOrDefault(Uri uri, String key, String def) {
        // Gives def when the parameter is absent or empty, and when uri is null.
        String queryParameter = uri != null ? uri.getQueryParameter(key) : "";
        return TextUtils.isEmpty(queryParameter) ? def : queryParameter;
    }
}
