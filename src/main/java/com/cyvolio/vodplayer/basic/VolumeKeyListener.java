/*
 * Handles volume keys that reach the settings popup's root view. Each press steps the shared
 * volume percent in UiParam and applies it to the device, and moves the popup's volume bar to
 * match while the popup is showing.
 */
package com.cyvolio.vodplayer.basic;

import android.view.KeyEvent;
import android.view.View;

import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.util.DeviceControl;

/**
 * 音量键 的 事件监听
 */

final class VolumeKeyListener implements View.OnKeyListener {
    final VolumeBrightnessMenu outer;
    final BasicVodPlayerView.UiParam uiParam;

    VolumeKeyListener(VolumeBrightnessMenu outer, BasicVodPlayerView.UiParam uiParam) {
        this.outer = outer;
        this.uiParam = uiParam;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            // Actions other than ACTION_DOWN change nothing but still report volume keys as
            // consumed, so they are not passed on.
            return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //降低音量
                uiParam.startOffset -= 6.6666665F;
                // startOffset is an int, so the compound subtraction truncates: 50 becomes 43
                // (from 43.33), then 36. The result is floored at 0.
                if (uiParam.startOffset < 0) {
                    uiParam.startOffset = 0;
                }
                if (outer.settingsPopup.isShowing()) {
                    outer.settingsPopup.setVoiceProgress(uiParam.startOffset);
                }
                int volumeCurr1 = uiParam.startOffset < 0 ? 0 : uiParam.startOffset;
                volumeCurr1 = volumeCurr1 > 100 ? 100 : volumeCurr1;
                // The percent is scaled to the device range: 43 with maxVolume 15 gives 645 / 100
                // = 6.
                DeviceControl.getInstance().setVolume(volumeCurr1 * outer.maxVolume / 100);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                //提高音量
                uiParam.startOffset += 6.6666665F;
                // Stepping up truncates the same way, so 50 becomes 56, and the result is capped
                // at 100.
                if (uiParam.startOffset > 100) {
                    uiParam.startOffset = 100;
                }
                if (outer.settingsPopup.isShowing()) {
                    outer.settingsPopup.setVoiceProgress(uiParam.startOffset);
                }
                int volumeCurr2 = uiParam.startOffset < 0 ? 0 : uiParam.startOffset;
                volumeCurr2 = volumeCurr2 > 100 ? 100 : volumeCurr2;
                DeviceControl.getInstance().setVolume(volumeCurr2 * outer.maxVolume / 100);
                return true;
        }
        // Other keys are not consumed.
        return false;
    }
}
