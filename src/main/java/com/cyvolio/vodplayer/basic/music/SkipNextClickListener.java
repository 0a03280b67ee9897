/*
 * Skip-next handler that sends command 8, throttled by the 1.5 s click guard it shares with skip
 * previous; without controls there is no throttle.
 */
package com.cyvolio.vodplayer.basic.music;

import android.view.View;

final class SkipNextClickListener implements View.OnClickListener {
    final MusicPlayerView owner;

    SkipNextClickListener(MusicPlayerView musicPlayerView) {
        owner = musicPlayerView;
    }

    @Override
    public final void onClick(View v) {
        if (owner.controls == null || !owner.controls.isRapidClick()) {
            if (owner.playerActionSender != null) {
                owner.playerActionSender.onAction(8);
            }
        }
    }
}
