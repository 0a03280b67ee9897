/*
 * Thin wrapper around an APlayerAndroid engine. init must run first: it creates the engine,
 * attaches the optional SurfaceView, turns logging off, applies the fixed configuration and
 * registers one callback object for all eight engine listeners. That object forwards each event to
 * eventListener when one is set. While player is null, the getters and setOption return fixed
 * fallback values instead of touching the engine. clearField is a standalone reflection helper
 * that nulls a named field on any object.
 */
package com.cyvolio.vodplayer.basic.playback;

import android.support.annotation.Nullable;
import android.view.SurfaceView;

import com.aplayer.APlayerAndroid;
import com.eltetix.app.common.AppGlobals;
import com.cyvolio.vodplayer.prefs.PlayerPrefs;

import java.lang.reflect.Field;

public final class PlayerController {

    /**
     * Null until init; every accessor checks it before use.
     */
    @Nullable
    public APlayerAndroid player;
    /**
     * Receiver for forwarded engine events; it may be null or set after init, since each callback
     * checks it when the event arrives.
     */
    public PlayerCallback eventListener;

    /**
     * seek进行中标记，seek完成回调时清除
     */
    public boolean seeking;

    public PlayerController() {
        seeking = false;
    }

    public PlayerController init(SurfaceView renderView) {
        player = new APlayerAndroid();

        if (renderView != null) {
            player.setView(renderView);
        }
        player.openLog(false);

        applyConfig();

        // A single object implements every listener interface, so one anonymous class can be
        // handed to each setter below.
        PlayerCallbacks cb = new PlayerCallbacks() {
            @Override
            public void onOpenComplete(boolean b) {
                if (null != eventListener) {
                    eventListener.onOpenComplete(b);
                }
            }

            @Override
            public void onPlayComplete(String s) {
                if (null != eventListener) {
                    eventListener.onPlayerMessage(s);
                }
            }

            @Override
            public void onBuffer(int i) {
                if (null != eventListener) {
                    eventListener.onBufferPercent(i);
                }
            }

            @Override
            public void onPlayStateChange(int currentState, int oldState) {
                if (null != eventListener) {
                    eventListener.onPlayStateChange(currentState, oldState);
                }
            }

            @Override
            public void onReCreateHwDecoder() {
                if (null != eventListener) {
                    eventListener.onPlayerEvent();
                }
            }

            @Override
            public void onSeekComplete() {
                // The flag is cleared before the listener is notified, so the listener already
                // sees seeking as false.
                seeking = false;
                if (null != eventListener) {
                    eventListener.onSeekComplete();
                }
            }

            @Override
            public void onFirstFrameRender() {
                if (null != eventListener) {
                    eventListener.onFirstFrame();
                }
            }

            @Override
            public void onShowSubtitle(String str) {
                if (null != eventListener) {
                    eventListener.onPlayComplete();
                }
            }
        };

        player.setOnOpenCompleteListener(cb);
        player.setOnPlayCompleteListener(cb);
        player.setOnBufferListener(cb);
        player.setOnPlayStateChangeListener(cb);
        player.setOnReCreateHwDecoderListener(cb);
        player.setOnSeekCompleteListener(cb);
        player.setOnFirstFrameRenderListener(cb);
        player.setOnShowSubtitleListener(cb);
        return this;
    }

    public void applyConfig() {
        if (null == player) {
            return;
        }

        // Option keys are numeric and values are strings; key 1110 gets the player cache
        // directory, which PlayerPrefs reads through the global application.
        player.setConfig(1109, "1");
        player.setConfig(1110, PlayerPrefs.getPlayerCacheDir(AppGlobals.InstanceHolder.instance.application));
        player.setConfig(1111, "1");
        player.setConfig(1003, "2000");
        player.setConfig(1002, "400");
    }

    /**
     * Puts the engine's options back to their defaults; callers bind their own options after it.
     */
    public void reset() {
        // Re-applies the same fixed options that init applies; with no engine it does nothing.
        applyConfig();
    }

    public int getState() {
        if (null != player) {
            return player.getState();
        }
        // Fallback state reported when no engine exists.
        return 7;
    }

    public int setOption(int what, String what2) {
        if (null != player) {
            // Returns the engine's result for the option, or 0 when there is no engine.
            return player.setConfig(what, what2);
        }
        return 0;
    }

    public void enableOption() {
        if (null != player) {
            // Sets option 206 to "1"; the call is skipped when there is no engine.
            player.setConfig(206, "1");
        }
    }

    public int getPosition() {
        if (null != player) {
            return player.getPosition();
        }
        // Position and duration both read 0 when there is no engine.
        return 0;
    }

    public int getDuration() {
        if (null != player) {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * Package-private union of the engine listener interfaces, so that one implementation can be
     * registered for all of them.
     */
    interface PlayerCallbacks extends
            APlayerAndroid.OnFirstFrameRenderListener,
            APlayerAndroid.OnOpenCompleteListener,
            APlayerAndroid.OnPlayCompleteListener,
            APlayerAndroid.OnBufferListener,
            APlayerAndroid.OnPlayStateChangeListener,
            APlayerAndroid.OnSeekCompleteListener,
            APlayerAndroid.OnReCreateHwDecoderListener,
            APlayerAndroid.OnShowSubtitleListener {
    }

    /**
     * Event interface for the owner of this controller; the callback object in init calls one
     * method of it per engine event.
     */
    public interface PlayerCallback {
        /**
         * 播放层准备完成回调
         *
         * @param isComplete 是否完成
         */
        void onOpenComplete(boolean isComplete);

        /**
         * seek完成回调
         */
        void onSeekComplete();

        /**
         * 播放完毕回调
         */
        void onPlayerMessage(String url);

        /**
         * 缓冲回调
         */
        void onBufferPercent(int percent);

        /**
         * 首帧渲染回调
         */
        void onFirstFrame();

        /**
         * 播放状态改变
         * @param state 播放器当前状态
         * @param oldState 播放器上个状态
         */
        void onPlayStateChange(int state, int oldState);

        /**
         * 硬件解码器重建回调
         */
        void onPlayerEvent();

        /**
         * 显示字幕
         */
        void onPlayComplete();
    }

    /**
     * 静态方法反射清空变量的值
     *
     * @see Field
     *
     * @param target 需要清空值的对象
     * @param fieldName 该类的属性名字
     */
    public static void clearField(Object target, String fieldName) {
        Field field;
        try {
            // getDeclaredField finds only fields declared on the runtime class itself, not
            // inherited ones. Any failure, such as a missing field, a primitive field or a null
            // target, is swallowed and leaves the object unchanged.
            field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, null);
        } catch (Throwable throwable) {
            // do nothing.
        }
    }
}
