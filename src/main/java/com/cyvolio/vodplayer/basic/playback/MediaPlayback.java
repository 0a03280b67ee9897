package com.cyvolio.vodplayer.basic.playback;

/**
 * 播放接口
 */
public interface MediaPlayback {

    /**
     * 获取播放位置
     *
     * @return 播放位置
     */
    int getCurrentPosition();

    /**
     * 获取播放总时长
     *
     * @return 播放总时长
     */
    int getDuration();

    /**
     * 是否正在播放
     *
     * @return 返回是否正在播放
     */
    boolean isPlayingState();
}
