/*
 * Turns a click into action 104 on the panel's player, which is the code MusicPanel.onStateChanged
 * answers by opening the quality dialog. The click is ignored without a player.
 */
package com.cyvolio.vodplayer.basic.music;

import android.view.View;

/** 选择画质监听器 */
final class QualityClickListener implements View.OnClickListener {

    final MusicPanel panel;

    QualityClickListener(final MusicPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (panel.player != null) {
            panel.player.onActionWithArgs(104, 0, null);
        }
    }
}
