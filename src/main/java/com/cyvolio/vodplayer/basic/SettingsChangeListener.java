/*
 * Applies the video size and aspect-mode choices made in the settings popup. Each choice is first
 * stored in the shared UiParam, so VolumeBrightnessMenu can check the matching button when the
 * popup reopens, and is then applied to the render view or the player.
 */
package com.cyvolio.vodplayer.basic;

import android.view.ViewGroup;

import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.basic.widget.VideoMenuPopup;

/**
 * 设置的事件 变化监听
 */

final class SettingsChangeListener implements VideoMenuPopup.OnMenuActionListener {
    final VolumeBrightnessMenu outer;
    final BasicVodPlayerView.UiParam uiParam;
    SettingsChangeListener(VolumeBrightnessMenu outer, BasicVodPlayerView.UiParam uiParam) {
        this.outer = outer;
        this.uiParam = uiParam;
    }

    @Override
    public void onVideoSizeSelected(BasicVodPlayerView.ScaleSize scaleSize) {
        /** 改变了视频大小，在 video view 里 维护 */
        uiParam.scaleSize = scaleSize;
        BasicVodPlayerView playerView = outer.playerView;
        int widthPercent = (int) (scaleSize.scale * 100);
        // The scale is clamped to 50..100 percent and applied to both sides of the player view;
        // for example, scale 0.75 on a 1080x608 view gives 810x456.
        int widthPercentFinal = Math.max(Math.min(widthPercent, 100), 50); //0.5~1.0
        int width = playerView.getWidth();
        int height = playerView.getHeight();
        int widthResult = width * widthPercentFinal / 100; // a% of parent
        int heightResult = height * widthPercentFinal / 100; // a% of parent
        // Skipped when there is no render view or the player view has no size yet; the choice then
        // stays only in uiParam.
        if (playerView.renderView != null && widthResult > 0 && heightResult > 0) {
            ViewGroup.LayoutParams layoutParams = playerView.renderView.getLayoutParams();
            layoutParams.width = widthResult;
            layoutParams.height = heightResult;
            playerView.renderView.requestLayout();
        }
    }

    @Override
    public void onVideoAdapterSelected(String ratio) {
        /** 改变了适配方式 */
        uiParam.sourceUrl = ratio;
        // The mode string reaches the player only when the presenter is ready and has a player;
        // otherwise it is only kept in sourceUrl.
        if (outer.playerState != null) {
            BasicVodPresenter presenter = outer.playerState;
            if (presenter.ready && presenter.player != null) {
                presenter.player.setOption(202, ratio);
                if (outer.playerView != null) {
                    outer.playerView.requestLayout();
                }
            }
        }
    }
}
