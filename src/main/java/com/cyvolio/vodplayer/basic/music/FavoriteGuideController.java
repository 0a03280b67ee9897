/*
 * Holds the state that decides whether the repeat-one favorite guide may be offered.
 * checkGuideRunnable is posted with a delay on the main-thread handler when repeat-one is set;
 * when it runs it rechecks the flags, a limit of 3 showings and a once-per-day limit, then asks
 * guideListener to show the guide. MusicPlayerView clears the flags and removes pending checks
 * when the source changes, and PopupDismissListener updates isGuideShowing and lastRecycleTime.
 */
package com.cyvolio.vodplayer.basic.music;

import android.os.Handler;
import android.os.Looper;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.util.TimeUtils;
import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.x.commonui.view.tip.TipPopupWindow;
import com.cyvolio.vodplayer.prefs.PlayerPrefs;

/**
 * 收藏引导控制器
 */
public class FavoriteGuideController {
    private static final String TAG = "c";

    // data
    boolean canFavorite = false;
    boolean isRepeatOne = false;
    /**
     * Elapsed-realtime mark moved on each guide dismissal; -1 means unset.
     */
    long lastRecycleTime = -1;

    // view
    boolean isGuideShowing = false;
    TipPopupWindow guideDialog;
    /**
     * Main looper, so the delayed check runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    GuideShowListener guideListener;

    /**
     * 是否可以收藏
     */
    public final void setCanFavorite(boolean favorite) {
        canFavorite = favorite;
        // Losing the right to favorite hides a guide that is already shown.
        if (!canFavorite) {
            dismissGuide();
        }
    }

    public final void dismissGuide() {
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    /**
     * 单曲循环检查任务
     */
     Runnable checkGuideRunnable = new Runnable() {
        @Override
        public final void run() {
            // 检查是否可以展示单曲循环收藏引导
            if (canFavorite && isRepeatOne) {
                // 最多展示3次收藏引导
                if (PlayerPrefs.getMusicGuideShowCount() >= 3) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // Time of the last guide display from the main preferences; -1 when never stored.
                long lastTime = PreferenceHelper.getMainPreferences(((AppGlobals.InstanceHolder) null).instance.application)
                        .getLong("vod_player_music_favorite_guide_show_ts", -1L);
                // 每天最多只展示一次收藏引导
                if (!(lastTime > 0 && TimeUtils.isSameDay(lastTime, currentTime))) {
                    // The runnable only decides; showing the guide is left to the listener.
                    if (guideListener != null) {
                        guideListener.onShowGuide();
                    }
                }
            }
        }
    };

    /**
     * 显示引导的回调
     */
    public interface GuideShowListener {
        /**
         * 显示引导
         */
        void onShowGuide();
    }
}
