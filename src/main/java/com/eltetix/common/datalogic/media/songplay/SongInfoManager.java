/*
 * Singleton that holds the SongInfoListener contract, through which FetchSongTask returns a song,
 * or null, to its caller.
 */
package com.eltetix.common.datalogic.media.songplay;

import com.eltetix.common.model.SongItem;

public class SongInfoManager {
    private static SongInfoManager instance;

    public static SongInfoManager getInstance() {
        if (instance == null) {
            //同步代码块（对象未初始化时，使用同步代码块，保证多线程访问时对象在第一次创建后，不再重复被创建）
            synchronized (SongInfoManager.class) {
                if (instance == null) {
                    instance = new SongInfoManager();
                }
            }
        }
        return instance;
    }

    private SongInfoManager() {
    }

    /** 请求歌曲接口获取结果后的回调 */
    public interface SongInfoListener {
        /**
         * Called with null when the request failed or the response carried no usable data.
         */
        void onResult(SongItem songItem);
    }

}
