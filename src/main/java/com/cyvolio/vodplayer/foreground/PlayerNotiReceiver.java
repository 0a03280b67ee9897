/*
 * Receives the button broadcasts from the notification and turns them into player actions plus
 * click reports. It reads the player from PlayerController and takes the resource id and title
 * from the current source's info, falling back to empty strings. It then maps each action string
 * to an onActionWithArgs code.
 */
package com.cyvolio.vodplayer.foreground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.mini.MiniPlayerManager;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.report.MusicTipsReporter;

public class PlayerNotiReceiver extends BroadcastReceiver {
	static final String actionPrefix = MiniPlayerManager.TAG;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MusicPlayerController player = PlayerController.getInstance().player;
		// Without a player every action is dropped and nothing is reported.
		if (player != null) {
			VodParam param = null;
			String resId = "";
			String title = "";
			if (player != null) {
				if (player.source != null) {
					param = player.source.getInfo();
				}
			}

			if (param != null) {
				resId = param.resId;
				title = param.title;
			}

			if (("com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:play_pause").equals(action)) {
				// The state is read before the toggle is sent, so the report names what the click
				// does: "pause" if it is playing now, "play" otherwise.
				if (player.isPlayingState()) {
					MusicTipsReporter.reportClick(resId, title, "pause");
				} else {
					MusicTipsReporter.reportClick(resId, title, "play");
				}
				player.onActionWithArgs(3, 0, null);
			} else if (("com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:skip_prev").equals(action)) {
				// Codes sent: 3 for play/pause, 7 for skip_prev and 8 for skip_next; the skip
				// reports are sent after the action.
				player.onActionWithArgs(7, 0, null);
				MusicTipsReporter.reportClick(resId, title, "last");
			} else if (("com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:skip_next").equals(action)) {
				player.onActionWithArgs(8, 0, null);
				MusicTipsReporter.reportClick(resId, title, "next");
			} else if (("com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:favorite").equals(action)) {
				// favorite clicks are not handled here
			}
		}
	}
}
