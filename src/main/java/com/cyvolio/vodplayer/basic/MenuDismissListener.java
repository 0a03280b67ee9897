/*
 * Restores the controls after the resolution menu closes: auto-hide, which opening the menu
 * switched off, is turned back on and the controls are shown with their hide timer.
 */
package com.cyvolio.vodplayer.basic;

import android.widget.PopupWindow;

/**
 * 分辨率菜单 消失后的事件监听，就只是显示 要消失的 controller
 */

final class MenuDismissListener implements PopupWindow.OnDismissListener {
    final ResolutionMenuBase outer;
    MenuDismissListener(ResolutionMenuBase resolutionMenuBase) {
        this.outer = resolutionMenuBase;
    }

    @Override
    public void onDismiss() {
        /** 显示 自动消失的 */
        if (outer.playerView != null) {
            outer.playerView.setAutoHideControlsEnable(true);
            outer.playerView.showControlsAutoHide();
        }
    }
}
