/*
 * Receives play state changes from the underlying player and forwards them to the EmbeddedPlayer's
 * callback. States 32 and 33 report buffering and 34 reports the end. States 16 and 17 report a
 * start only while awaitingResume is set, and they clear that flag so the start is reported once.
 */
package com.eltetix.videobox.main.home.videoplayer;

import com.cyvolio.vodplayer.basic.BasePlayer;

public final class EmbeddedPlayer$1 implements BasePlayer.StateListener {
    final EmbeddedPlayer player;

    public EmbeddedPlayer$1(EmbeddedPlayer player) {
        this.player = player;
    }

    @Override
    public final void onPlayStateChange(int state, int error) {
        if (state == 32 || state == 33) {
            if (player.listener != null) {
                player.listener.onBuffering();
            }
        } else if (state == 34) {
            if (player.listener != null) {
                player.listener.onEnded();
            }
        } else if (state == 16) {
            if (player.awaitingResume) {
                player.awaitingResume = false;
                if (player.listener != null) {
                    player.listener.onPlayStart();
                }
            } else if (player.listener != null) {
            }
            // In state 16, if the host is not visible to the user, the player is paused through a
            // web view script, so playback that begins while hidden does not continue.
            if (!player.userVisible && player.webView != null) {
                player.webView.evaluate("pauseVideo();");
            }
        } else if (state == 17) {
            if (player.awaitingResume) {
                player.awaitingResume = false;
                if (player.listener != null) {
                    player.listener.onPlayStart();
                }
            } else if (player.listener != null) {
            }
        }
    }
}
