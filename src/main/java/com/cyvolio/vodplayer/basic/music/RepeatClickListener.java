/*
 * Repeat button handler that sends command 101 when an action sender is set; the icon changes only
 * through setRepeatType.
 */
package com.cyvolio.vodplayer.basic.music;

import android.view.View;

final class RepeatClickListener implements View.OnClickListener {
    final MusicPlayerView owner;

    RepeatClickListener(MusicPlayerView musicPlayerView) {
        owner = musicPlayerView;
    }

    @Override
    public final void onClick(View v) {
        if (owner.playerActionSender != null) {
            owner.playerActionSender.onAction(101);
        }
    }
}
