/*
 * Completion callback for the media source. It acts only when a stop was requested and the source
 * holds a position above 0: it clears the request, sets play state 2 and seeks back to that
 * position.
 */
package com.cyvolio.vodplayer.basic;

import com.cyvolio.vodplayer.playback.MediaSource;

public final class BasicVodPresenter$2
        implements MediaSource.CompletionListener {
    final BasicVodPresenter presenter;

    public BasicVodPresenter$2(BasicVodPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onComplete() {
        if (presenter.stopRequested) {
            if (presenter.source != null && presenter.source.getPosition() > 0) {
                presenter.stopRequested = false;
                presenter.setPlayState(2);
                presenter.seekTo(presenter.source.getPosition());
            }
        }
    }
}
