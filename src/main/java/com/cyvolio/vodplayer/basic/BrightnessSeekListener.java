/*
 * Applies the brightness seek bar of the settings popup to the window. Each drag by the user
 * stores the raw progress in the shared UiParam and sets the window brightness; the start and stop
 * of tracking do nothing.
 */
package com.cyvolio.vodplayer.basic;

import android.app.Activity;
import android.widget.SeekBar;

import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.util.DeviceControl;

/**
 * 调节亮度的 seekbar 监听器
 */

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VolumeBrightnessMenu outer;
    final BasicVodPlayerView.UiParam uiParam;
    BrightnessSeekListener(VolumeBrightnessMenu outer, BasicVodPlayerView.UiParam uiParam) {
        this.outer = outer;
        this.uiParam = uiParam;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code, such as VolumeBrightnessMenu restoring the bar when the
        // popup opens, arrive with fromUser false and are ignored.
        if (fromUser) {
            /** 亮度 进度值 变化 映射出来的 亮度大小 */
            uiParam.endOffset = progress;
            // Clamped to 1..255 before use, so progress 0 becomes 1; endOffset keeps the unclamped
            // value.
            int light = uiParam.endOffset <=0?1:uiParam.endOffset;
            light = light > 255 ? 255 : light;
            // The brightness call needs an Activity, so in any other context the value is only
            // stored.
            if (outer.playerView.getContext() instanceof Activity) {
                DeviceControl deviceControl = DeviceControl.getInstance();
                deviceControl.setWindowBrightness(light, (Activity) outer.playerView.getContext());
            }
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
