/*
 * Supplies app information through AppInfoProvider: it reports silent while the player controller
 * is playing, and returns a blank channel name.
 */
package com.eltetix.videobox.app;

import com.eltetix.app.common.AppInfoProvider;
import com.cyvolio.vodplayer.foreground.PlayerController;

public final class ForegroundStateProvider implements AppInfoProvider {
	@Override
	public final boolean isSilent() {
		return PlayerController.getInstance().isPlaying();
	}

	@Override
	public final String getChannelName() {
		return "";
	}
}
