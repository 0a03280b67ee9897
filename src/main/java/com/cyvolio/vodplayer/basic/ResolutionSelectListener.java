/*
 * Switches playback to the resolution picked in the drop-down. A pick equal to the current source,
 * either the same object or the same label, does nothing. Otherwise the presenter is flagged and
 * moved to the new source in a way that depends on its state, the label is remembered in the main
 * preferences, and the menu is closed.
 */
package com.cyvolio.vodplayer.basic;

import com.eltetix.app.common.util.PreferenceHelper;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.basic.widget.ResolutionPopupWindow;
import com.cyvolio.vodplayer.playback.NestedMediaSource;

/**
 * 点击分辨率选择的 listener。
 */

final class ResolutionSelectListener implements ResolutionPopupWindow.ResolutionSelectedListener {
    final ResolutionMenuBase outer;

    ResolutionSelectListener(ResolutionMenuBase outer) {
        this.outer = outer;
    }

    @Override
    public void onResolutionSelected(NestedMediaSource item) {

        // Assumes outer.playerState is already set, since it is read without a null check.
        if (item == outer.playerState.source) {
            /** 点击了相同的分辨率 不做处理 */
        } else {
            String selected = (outer.playerState.source instanceof NestedMediaSource) ? ((NestedMediaSource)outer.playerState.source).label : null;
            if (selected == null || !selected.equals(item.label)) {

                BasicVodPresenter presenter = outer.playerState;
                if (presenter.source != null) {
                    // errorCode is set only when an old source exists; the stop request and the
                    // cleared resume seek apply in every state.
                    presenter.errorCode = 2;
                }
                presenter.stopRequested = true;
                presenter.shouldSeekOnResume = false;
                // While paused or playing, the current playback is stopped and the new source set
                // with the loading view shown, without calling openSource here. Other non-idle
                // states set and open the source directly, and an idle presenter keeps its source.
                if (presenter.isPausedState() || presenter.isPlayingState()) {
                    presenter.onPrepared();
                    presenter.stopPlayback();
                    presenter.setSource(item);
                    if (presenter.playerView != null) {
                        presenter.playerView.showLoading();
                        presenter.playerView.setTopBarVisible(false);
                    }
                } else if (!presenter.isIdle()) {
                    presenter.setSource(item);
                    presenter.openSource();
                }

                String resolutionLabel = item.label;
                // The label is saved only when PlayerLaunchers.isPresent accepts it, even if the
                // idle branch switched nothing.
                if (PlayerLaunchers.isPresent(resolutionLabel)) {
                    PreferenceHelper.getMainPreferences(outer.playerView.getContext())
                            .putString("vod_player_manual_selected_resolution", resolutionLabel);
                }
                outer.dismissMenu();
            }
        }
    }
}
