/*
 * Holds the process-wide player and its PlayerNotification, and links them to the foreground
 * service. setNotification swaps notifications, unbinding the old one before binding the new one
 * to the current player. startNotification and stopNotification start or stop MusicPlayService and
 * bind or unbind the notification. The receiver, service and factory read the player and
 * notification fields directly.
 */
package com.cyvolio.vodplayer.foreground;

import android.support.annotation.Nullable;

import com.eltetix.app.common.AppGlobals;
import com.cyvolio.vodplayer.basic.BasicVodPresenter;
import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.basic.PlayerListener;
import com.cyvolio.vodplayer.playback.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class PlayerController {
	private static volatile PlayerController instance;
	/**
	 * Package-private so the receiver, service and factory can read it; it is null until setPlayer
	 * gets a player.
	 */
	MusicPlayerController player;
	/* notification */
	PlayerNotification notification;
	private List<Object> observers = new ArrayList<>();
	private PlayerListener listener;

	private PlayerController() {
		// Registers itself in the app-wide globals under its class as soon as the single instance
		// is created.
		AppGlobals.InstanceHolder.instance.putExtra(PlayerController.class, this);
	}

	public static PlayerController getInstance() {
		if (instance == null) {
			synchronized (PlayerController.class) {
				if (instance == null) {
					instance = new PlayerController();
				}
			}
		}
		return instance;
	}

	/**
	 * Each non-null player gets a new listener added to it; passing null clears the player but
	 * leaves the listener field as it was.
	 */
	public final void setPlayer(@Nullable MusicPlayerController player) {
		this.player = player;
		if (this.player != null) {
			this.listener = new PlayerListener(){

				@Override
				public void onPlayerStateChanged(int state) {
					if (observers == null) return;
					if (PlayerController.this.player == null) return;
					for (Object o : new ArrayList<>(observers)) {
					}
				}

				@Override
				public void onPlayerChanged(MediaSource source) {
					if (observers == null) return;
					for (Object o : new ArrayList<>(observers)) {
					}
				}

				@Override
				public void onPlayerProgress(int current, int duration) {

				}

				@Override
				public void onPlayerInfo(int what, int extra, Object obj) {

				}
			};
			this.player.addListener(listener);
		} else {
			if (observers == null) return;
			for (Object o : new ArrayList<>(observers)) {
			}
		}
	}

	public final void setNotification(PlayerNotification notification) {
		// The old notification is unbound only when it differs from the new one, so setting the
		// same instance again just rebinds it to the current player.
		if ((notification != this.notification) && this.notification != null) {
			this.notification.unbindPlayer();
		}
		this.notification = notification;
		if (this.notification != null) {
			this.notification.bindPlayer(player);
		}
	}

	public final void startNotification() {
		// The service starts asynchronously. An existing notification is bound at once; otherwise
		// buildNotification, run from onStartCommand, creates and binds one.
		MusicPlayService.startService(AppGlobals.InstanceHolder.instance.application);
		if (notification != null) {
			notification.bindPlayer(player);
		}
	}

	public final void stopNotification() {
		MusicPlayService.stopService(AppGlobals.InstanceHolder.instance.application);
		if (notification != null) {
			notification.unbindPlayer();
		}
		// Clearing the reference makes the next build create a new PlayerNotification.
		notification = null;
	}

	public final boolean isPlaying() {
		// Also true whenever BasicVodPresenter.audioOnly is set, even with no player.
		return (player != null && player.isPlayingState()) || BasicVodPresenter.audioOnly;
	}
}
