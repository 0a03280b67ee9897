/*
 * Applies the volume seek bar to the device. Each drag by the user stores the percent in the
 * shared UiParam and sets the device volume, scaled to its maximum.
 */
package com.cyvolio.vodplayer.basic;

import android.widget.SeekBar;

import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.util.DeviceControl;

/**
 * 调节声音的 seekbar 监听器
 */

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VolumeBrightnessMenu outer;
    final BasicVodPlayerView.UiParam uiParam;
    VolumeSeekListener(VolumeBrightnessMenu outer, BasicVodPlayerView.UiParam uiParam) {
        this.outer = outer;
        this.uiParam = uiParam;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code report fromUser false and are skipped.
        if (fromUser) {
            /** 声音 进度值 变化 映射出来的 声音大小 */
            uiParam.startOffset = progress;
            int volumeCurr = uiParam.startOffset < 0 ? 0 : uiParam.startOffset;
            volumeCurr = volumeCurr > 100 ? 100 : volumeCurr;
            // For example, 60 percent with maxVolume 15 gives 900 / 100 = 9.
            DeviceControl.getInstance().setVolume(volumeCurr * outer.maxVolume / 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
