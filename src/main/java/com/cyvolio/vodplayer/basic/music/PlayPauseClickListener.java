/*
 * Play/pause handler: sends command 1 when the controls hold state 0 and command 2 when they hold
 * state 1, and does nothing without controls or a sender.
 */
package com.cyvolio.vodplayer.basic.music;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
    final MusicPlayerView owner;

    PlayPauseClickListener(MusicPlayerView musicPlayerView) {
        owner = musicPlayerView;
    }

    @Override
    public final void onClick(View v) {
        if (owner.controls != null && owner.playerActionSender != null) {
            if (owner.controls.playState == 0) {
                owner.playerActionSender.onAction(1);
            } else if (owner.controls.playState == 1) {
                owner.playerActionSender.onAction(2);
            }
        }
    }
}
