/*
 * Playlist button handler that sends command 100 when an action sender is set.
 */
package com.cyvolio.vodplayer.basic.music;

import android.view.View;

final class PlaylistClickListener implements View.OnClickListener {
    final MusicPlayerView owner;

    PlaylistClickListener(MusicPlayerView musicPlayerView) {
        owner = musicPlayerView;
    }

    @Override
    public final void onClick(View v) {
        if (owner.playerActionSender != null) {
            owner.playerActionSender.onAction(100);
        }
    }
}
