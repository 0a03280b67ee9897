/*
 * Singleton that keeps the play-link endpoint URL and defines the generic Callback through which
 * FetchPlayUrlTask reports its list of links.
 */
package com.eltetix.common.datalogic.media.songplay;

import android.support.annotation.Nullable;

public class SongPlayUrlManager {
    static final String TAG = SongPlayUrlManager.class.getSimpleName();
    private final String url;
    private volatile static SongPlayUrlManager instance;

    public static SongPlayUrlManager getInstance() {
        if (instance == null) {
            //同步代码块
            synchronized (SongPlayUrlManager.class) {
                if (instance == null) {
                    instance = new SongPlayUrlManager();
                }
            }
        }
        return instance;
    }

    private SongPlayUrlManager() {
        this.url = "http://api.music.example/yoyo/song/play";
    }

    /** 请求歌曲接口获取结果后的回调 */
    public interface Callback<T> {
        /**
         * Receives null on failure; FetchPlayUrlTask can also pass an empty list when the chosen
         * entry had no links.
         */
        void onResult(@Nullable T result);
    }

}
