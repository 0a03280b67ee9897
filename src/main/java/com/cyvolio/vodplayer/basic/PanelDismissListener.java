/*
 * When the settings popup closes, shows the player controls again with their auto-hide timer
 * running.
 */
package com.cyvolio.vodplayer.basic;

import android.widget.PopupWindow;

/**
 * 面板消失的 事件监听
 */

final class PanelDismissListener implements PopupWindow.OnDismissListener {
    final VolumeBrightnessMenu outer;
    PanelDismissListener(VolumeBrightnessMenu outer) {
        this.outer = outer;
    }

    @Override
    public void onDismiss() {
        outer.playerView.showControlsAutoHide();
    }
}
