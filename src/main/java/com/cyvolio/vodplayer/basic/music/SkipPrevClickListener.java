/*
 * Skip-previous handler that sends command 7, throttled by the 1.5 s click guard it shares with
 * skip next; without controls there is no throttle.
 */
package com.cyvolio.vodplayer.basic.music;

import android.view.View;

final class SkipPrevClickListener implements View.OnClickListener {
    final MusicPlayerView owner;

    SkipPrevClickListener(MusicPlayerView musicPlayerView) {
        owner = musicPlayerView;
    }

    @Override
    public final void onClick(View v) {
        if (owner.controls == null || !owner.controls.isRapidClick()) {
            if (owner.playerActionSender != null) {
                owner.playerActionSender.onAction(7);
            }
        }
    }
}
