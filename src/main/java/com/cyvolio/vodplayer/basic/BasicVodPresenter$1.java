/*
 * Gesture listener for BasicVodPresenter's player view. A single tap shows or toggles the
 * controls, and a double tap sends action 3, first showing the controls when playback is paused.
 * Both handlers return true and leave the view alone when it is null.
 */
package com.cyvolio.vodplayer.basic;

import com.cyvolio.vodplayer.basic.view.PlayerGestureView;

public final class BasicVodPresenter$1
        implements PlayerGestureView.GestureListener {

    final BasicVodPresenter presenter;

    public BasicVodPresenter$1(BasicVodPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final boolean onSingleTap() {
        // In playMode 1 a tap while playing only shows the controls. In any other case the
        // controls toggle, and the presenter's failed flag is passed along.
        if (presenter.playMode == 1) {
            if (presenter.playerView != null) {
                if (presenter.isPlayingState()) {
                    presenter.playerView.showControls();
                } else {
                    presenter.playerView.toggleControls(presenter.failed);
                }
            }
        } else {
            if (presenter.playerView != null) {
                presenter.playerView.toggleControls(presenter.failed);
            }
        }
        return true;
    }

    @Override
    public final boolean onDoubleTap() {
        if (presenter.isPausedState()) {
            if (presenter.playerView != null) {
                presenter.playerView.showControls();
            }
        }
        presenter.onActionWithArgs(3, 0, null);
        return true;
    }
}
