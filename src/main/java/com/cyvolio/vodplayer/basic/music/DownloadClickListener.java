/*
 * Turns a click into action 103 on the panel's player, which is the code MusicPanel.onStateChanged
 * answers by launching a download. The click is ignored while no player is bound.
 */
package com.cyvolio.vodplayer.basic.music;

import android.view.View;

/** 下载媒体监听器 */
final class DownloadClickListener implements View.OnClickListener {

    final MusicPanel panel;

    DownloadClickListener(final MusicPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (panel.player != null) {
            panel.player.onActionWithArgs(103, 0, null);
        }
    }

}
