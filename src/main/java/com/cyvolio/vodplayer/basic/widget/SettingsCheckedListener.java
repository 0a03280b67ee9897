package com.cyvolio.vodplayer.basic.widget;

import android.widget.RadioGroup;

import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;

/**
 * 
 * 视频设置监听类
 *
 */
public final class SettingsCheckedListener implements RadioGroup.OnCheckedChangeListener {
    
    final VideoMenuPopup menu;
    
    public SettingsCheckedListener(final VideoMenuPopup menu) {
	this.menu = menu;
    }
    
    /**
     * One instance serves both radio groups: checkedId tells the choice, and a change in a group
     * whose checks are turned off is ignored. An unknown id, or -1 after a group is cleared, does
     * nothing.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // 视频画面大小
        if(menu.listener != null){
            if (group == menu.videoSizeGroup ? !menu.sizeCheckEnabled : !menu.ratioCheckEnabled) {
                return;
            }
            if(checkedId == R.id.vod_player_menu_video_size_100) {
                menu.listener.onVideoSizeSelected(BasicVodPlayerView.ScaleSize.SIZE_100);
            } else if(checkedId == R.id.vod_player_menu_video_size_75) {
                menu.listener.onVideoSizeSelected(BasicVodPlayerView.ScaleSize.SIZE_75);
            } else if(checkedId == R.id.vod_player_menu_video_size_50) {
                menu.listener.onVideoSizeSelected(BasicVodPlayerView.ScaleSize.SIZE_50);
                
                
                // 视频画面适配
            } else if(checkedId == R.id.vod_player_menu_video_adapter_normal) {
                // The codes do not follow the button order: normal is "0", cut is "1", stretch is
                // "2". Do not reorder them.
                menu.listener.onVideoAdapterSelected("0");
            } else if(checkedId == R.id.vod_player_menu_video_adapter_stretch) {
                menu.listener.onVideoAdapterSelected("2");
            } else if(checkedId == R.id.vod_player_menu_video_adapter_cut) {
                menu.listener.onVideoAdapterSelected("1");
            }
        }
    }
}
