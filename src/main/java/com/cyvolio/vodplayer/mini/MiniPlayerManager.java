/*
 * Keeps one process-wide holder for the mini player's view and its player, created lazily by
 * getInstance and registered in AppGlobals when built. setPlayer and release keep the playback
 * notification and the PlayerPrefs mini-player-open flag in step with whether a player is held.
 */
package com.cyvolio.vodplayer.mini;

import android.support.annotation.Nullable;

import com.eltetix.app.common.AppGlobals;
import com.cyvolio.vodplayer.basic.BasePlayer;
import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.foreground.PlayerController;
import com.cyvolio.vodplayer.playback.PlaybackManager;
import com.cyvolio.vodplayer.prefs.PlayerPrefs;

/**
 * 功能:小窗口播放管理器
 */
public class MiniPlayerManager {
	public static final String TAG = "b";
	private static MiniPlayerManager instance = null;

	public MiniPlayerView miniPlayer;

	public BasePlayer player;

	private MiniPlayerManager() {
		AppGlobals.InstanceHolder.instance.putExtra(MiniPlayerManager.class, this);
	}

	public static MiniPlayerManager getInstance() {
		if (instance == null) {
			// Double-checked creation: the lock, taken on PlaybackManager's class object, is
			// entered only while no instance exists.
			synchronized (PlaybackManager.class) {
				if (instance == null) {
					instance = new MiniPlayerManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取播放器
	 *
	 * @return 播放器
	 */
	public MusicPlayerController getMusicPlayer() {
		if (player instanceof MusicPlayerController) {
			return (MusicPlayerController)player;
		}
		return null;
	}

	/**
	 * 检查是否有播放器
	 *
	 * @return 是否有音乐播放器
	 */
	public boolean hasMusicPlayer() {
		return getMusicPlayer() != null;
	}

	public void pause() {
		// Does nothing unless the held player is a MusicPlayerController.
		if (!hasMusicPlayer()) {return;}
		if (player != null) {
			player.setFocusMode(3);
		}
	}

	/** 释放播放器 */
	public void release() {
		// Tears down in the order detach, stop, release, then drops the reference; the
		// notification and open flag are cleared only if a player was held, but PlayerController
		// is handed null every time.
		if (player != null) {
			player.onDetach();
			player.stopPlayback();
			player.release();
			player = null;
			PlayerController.getInstance().stopNotification();
			PlayerPrefs.setMiniPlayerOpen(false);
		}
		PlayerController.getInstance().setPlayer((MusicPlayerController) null);
	}

	/**
	 * 设置mini播放器
	 *
	 * @param player 播放器
	 */
	public void setPlayer(@Nullable final MusicPlayerController player) {
		this.player = player;
		// A null player only clears the open flag; it neither stops the notification nor releases
		// a previously held player.
		if (this.player != null) {
			player.setRepeatMode(2);
			PlayerController.getInstance().startNotification();
			PlayerPrefs.setMiniPlayerOpen(true);
		} else {
			PlayerPrefs.setMiniPlayerOpen(false);
		}
	}
}
