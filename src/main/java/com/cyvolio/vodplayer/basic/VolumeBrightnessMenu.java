/*
 * Adds a settings popup for volume, brightness, video size and aspect mode to the resolution menu.
 * bindView builds the popup once and gives the volume, brightness, key and settings listeners one
 * shared UiParam: startOffset holds volume as a percent, endOffset holds brightness on 0..255,
 * scaleSize holds the size choice and sourceUrl holds the mode string. Each tap on the settings
 * button reads the device's current volume and brightness again and restores the stored choices
 * before showing the popup.
 */
package com.cyvolio.vodplayer.basic;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.basic.widget.SettingsCheckedListener;
import com.cyvolio.vodplayer.basic.widget.VideoMenuPopup;
import com.cyvolio.vodplayer.util.DeviceControl;

public final class VolumeBrightnessMenu extends ResolutionMenuBase {
    /** 最大的声音 */
    int maxVolume;
    /** 设置 菜单 */
    VideoMenuPopup settingsPopup;

    @Override
    public final void bindView(BasicVodPlayerView playerView, View view) {
        // Must run first, because the superclass stores playerView, which getUiParam below reads.
        super.bindView(playerView, view);
        // Must be read before getVolumePercent, which divides by it.
        maxVolume = DeviceControl.getInstance().getMaxVolume();

        View settingBtn = view.findViewById(R.id.iv_menu);
        // Without a settings button in the layout, no popup or listeners are created and
        // settingsPopup stays null.
        if (settingBtn != null) {
            Context context = view.getContext();
            BasicVodPlayerView.UiParam uiParam = this.playerView.getUiParam();
            uiParam.startOffset = getVolumePercent();
            uiParam.endOffset = DeviceControl.getInstance().getViewBrightness(this.playerView);
            settingsPopup = new VideoMenuPopup(context);
            VolumeSeekListener volumeListener = new VolumeSeekListener(this, uiParam);
            BrightnessSeekListener brightnessListener = new BrightnessSeekListener(this, uiParam);
            SettingsChangeListener settingsChangeListener = new SettingsChangeListener(this, uiParam);
            VolumeKeyListener keyListener = new VolumeKeyListener(this, uiParam);
            settingsPopup.listener = settingsChangeListener;
            SettingsCheckedListener checkedListener = new SettingsCheckedListener(settingsPopup);
            // Both radio groups share one SettingsCheckedListener bound to the popup.
            settingsPopup.adapterGroup.setOnCheckedChangeListener(checkedListener);
            settingsPopup.videoSizeGroup.setOnCheckedChangeListener(checkedListener);
            settingsPopup.voiceSeekBar.setOnSeekBarChangeListener(volumeListener);
            settingsPopup.brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
            // Volume key events that reach the popup's root view go to VolumeKeyListener.
            settingsPopup.rootView.setOnKeyListener(keyListener);

            settingsPopup.setOnDismissListener(new PanelDismissListener(this));
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicVodPlayerView.UiParam param = VolumeBrightnessMenu.this.playerView.getUiParam();
                    // Volume and brightness may have been changed outside the popup since it last
                    // opened, so both are read again on every open.
                    param.startOffset = getVolumePercent();

                    DeviceControl deviceControl = DeviceControl.getInstance();
                    param.endOffset = deviceControl.getViewBrightness(v);
                    settingsPopup.setVoiceProgress(param.startOffset);
                    // The bar uses the same 0..255 range that BrightnessSeekListener clamps to.
                    settingsPopup.brightnessSeekBar.setMax(255);
                    settingsPopup.brightnessSeekBar.setProgress(param.endOffset);
                    // A null scaleSize leaves the size buttons as they are; otherwise
                    // sizeCheckEnabled is switched back on after the switch.
                    if (param.scaleSize != null) {
                        // 选中时不触发回调
                        settingsPopup.sizeCheckEnabled = false;
                        switch (param.scaleSize) {
                            case SIZE_100:
                                settingsPopup.size100Button.setChecked(true);
                                break;
                            case SIZE_75:
                                settingsPopup.size75Button.setChecked(true);
                                break;
                            case SIZE_50:
                                settingsPopup.size50Button.setChecked(true);
                                break;
                            default:
                                break;
                        }
                        settingsPopup.sizeCheckEnabled = true;
                    }
                    // Mode strings "0", "2" and "1" check the normal, stretch and cut buttons, and
                    // any other string checks none; ratioCheckEnabled is lowered around the change
                    // in the same way as sizeCheckEnabled.
                    if (!TextUtils.isEmpty(param.sourceUrl)) {
                        settingsPopup.ratioCheckEnabled = false;
                        switch (param.sourceUrl) {
                            case "0":
                                settingsPopup.adapterNormalButton.setChecked(true);
                                break;
                            case "2":
                                settingsPopup.adapterStretchButton.setChecked(true);
                                break;
                            case "1":
                                settingsPopup.adapterCutButton.setChecked(true);
                                break;
                            default:
                                break;
                        }
                        settingsPopup.ratioCheckEnabled = true;
                    }
                    // Shown against the tapped view with Gravity.END and no offset.
                    settingsPopup.showAtLocation(v, Gravity.END, 0, 0);
                }
            });
        }
    }


    /**
     * Only delegates to the superclass.
     */
    @Override
    public final void update(boolean dismissMenu) {
        super.update(dismissMenu);
    }

    // ========================================== //
    /** 当前音量的百分比 */
    @SuppressWarnings("IntegerDivisionInFloatingPointContext")
    private int getVolumePercent() {
        // An integer percent of the device maximum, rounded down: volume 7 of 15 gives 700 / 15 =
        // 46.
        DeviceControl instance = DeviceControl.getInstance();
        int volume = instance.getVolume();
        return volume * 100 / maxVolume;
    }
}
