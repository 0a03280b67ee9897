/*
 * Turns an incoming launch Uri and Intent into the Intent that starts the next activity, by
 * choosing one JumpHandler. Intents aimed at known entry activities are first tagged with a
 * business type extra. A videobox-scheme Uri then goes straight to the scheme handler. Otherwise
 * the handler registered for the tagged type is tried, then each handler in registration order
 * until one accepts, and with none the Intent is sent to MainActivity.
 */
package com.eltetix.videobox.launch.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.eltetix.videobox.launch.scheme.VideoBoxSchemeMatcher;
import com.eltetix.videobox.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class JumpDispatcher {
    /**
     * Intent extra key holding an int business type; readers default it to 0, which maps to no
     * registered handler.
     */
    public static final String SCHEME_BUSINESS_TYPE = "SCHEME_BUSINESS_TYPE";
    private static final String SCHEME_BUSINESS_PLAYER_STR = "Player";
    public static final int SCHEME_BUSINESS_PLAYER = 2;
    private static final String SCHEME_BUSINESS_WEB_STR = "Web";
    public static final int SCHEME_BUSINESS_WEB = 4;
    private static final String SCHEME_BUSINESS_MUSIC_STR = "MusicPlayer";
    public static final int SCHEME_BUSINESS_MUSIC = 5;
    private static final String SCHEME_BUSINESS_VIDEOBOX = "VideoBoxScheme";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built dispatcher to
     * other threads.
     */
    private static volatile JumpDispatcher instance = null;

    /**
     * 判断是否支持某个scheme
     */
    private final ArrayList<JumpHandler> handlers;

    /**
     * 获取一个scheme的处理方式
     */
    private final HashMap<String, JumpHandler> handlersByType;

    /**
     * Each handler except the scheme one is keyed by a name and by the decimal string of its type,
     * because dispatch looks up String.valueOf of the int extra; type 4 looks up "4" and finds the
     * web handler. List order is the fallback probe order.
     */
    private JumpDispatcher() {
        handlers = new ArrayList<>();
        handlersByType = new HashMap<>();

        JumpHandler playerHandler = new PlayerHandler();
        handlers.add(playerHandler);
        handlersByType.put(SCHEME_BUSINESS_PLAYER_STR, playerHandler);
        handlersByType.put(String.valueOf(SCHEME_BUSINESS_PLAYER), playerHandler);

        JumpHandler webHandler = new WebHandler();
        handlers.add(webHandler);
        handlersByType.put(SCHEME_BUSINESS_WEB_STR, webHandler);
        handlersByType.put(String.valueOf(SCHEME_BUSINESS_WEB), webHandler);

        JumpHandler videoBoxSchemeHandler = new VideoBoxSchemeHandler();
        handlersByType.put(SCHEME_BUSINESS_VIDEOBOX, videoBoxSchemeHandler);
        handlers.add(videoBoxSchemeHandler);

        JumpHandler musicPlayerHandler = new MusicPlayerHandler();
        handlersByType.put(SCHEME_BUSINESS_MUSIC_STR, musicPlayerHandler);
        handlersByType.put(String.valueOf(SCHEME_BUSINESS_MUSIC), musicPlayerHandler);
        handlers.add(musicPlayerHandler);
    }

    /**
     * The outer null check skips the lock once built; the inner one stops two threads that both
     * saw null from creating two instances.
     */
    public static JumpDispatcher getInstance() {
        if (instance == null) {
            synchronized (JumpDispatcher.class) {
                if (instance == null) {
                    instance = new JumpDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for unregistered keys such as "0", "1" or "3".
     */
    private JumpHandler handlerFor(String type) {
        return handlersByType.get(type);
    }

    /**
     * 跳转路线分发
     *
     * @return 返回新的Intent
     */
    @NonNull
    public final Intent dispatchJumpIntent(Context context, Uri uri, Intent intent) {
        // BHO调用时处理
        if (intent != null && intent.getComponent() != null) {
            // Only explicit component Intents are tagged; the value written overrides any type the
            // caller set, and unlisted targets keep theirs.
            String targetClassName = intent.getComponent().getClassName();
            if ("com.eltetix.videobox.launch.bho.DownloadEntryActivity".equals(targetClassName)) {
                // Types 3 and 1 have no handlersByType entry, so these Intents skip the direct
                // lookup and reach the probe loop.
                intent.putExtra(SCHEME_BUSINESS_TYPE, 3);
            } else if ("com.eltetix.videobox.launch.bho.OpenWebEntryActivity".equals(targetClassName)) {
                intent.putExtra(SCHEME_BUSINESS_TYPE, SCHEME_BUSINESS_WEB);
            } else if ("com.eltetix.videobox.launch.bho.PlayEntryActivity".equals(targetClassName)) {
                intent.putExtra(SCHEME_BUSINESS_TYPE, SCHEME_BUSINESS_PLAYER);
            } else if ("com.eltetix.videobox.launch.bho.TorrentEntryActivity".equals(targetClassName)) {
                intent.putExtra(SCHEME_BUSINESS_TYPE, 1);
            } else if ("com.eltetix.videobox.launch.bho.OpenMusicEntryActivity".equals(targetClassName)) {
                intent.putExtra(SCHEME_BUSINESS_TYPE, SCHEME_BUSINESS_MUSIC);
            }
        }

        boolean dispatched = false;

        Intent jumpIntent = null;
        if (VideoBoxSchemeMatcher.isVideoBoxScheme(uri)) {
            JumpHandler handler = handlerFor(SCHEME_BUSINESS_VIDEOBOX);
            jumpIntent = handler.makeJumpIntent(context, uri, intent);
            dispatched = true;
        } else {
            // The tagged type only picks a preferred handler, which is used when its own canHandle
            // also agrees.
            int businessType = intent.getIntExtra(SCHEME_BUSINESS_TYPE, 0);
            JumpHandler handler = handlerFor(String.valueOf(businessType));
            if (handler != null && handler.canHandle(uri, intent)) {
                jumpIntent = handler.makeJumpIntent(context, uri, intent);
                dispatched = true;
            } else {
                // The first handler that accepts wins.
                for (JumpHandler h : handlers) {
                    if (h.canHandle(uri, intent)) {
                        jumpIntent = h.makeJumpIntent(context, uri, intent);
                        dispatched = true;
                        break;
                    }
                }
            }
        }

        // The caller's own Intent is reused, keeping its data and extras.
        if (!dispatched) {
            jumpIntent = intent;
            jumpIntent.setClass(context, MainActivity.class);
        }

        // Set on every path so the result can start from a non-Activity context.
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return jumpIntent;
    }
}
