/*
 * Player event listener bound to the outer BasicVodPresenter through the qualified superclass
 * constructor. onPlayerEvent only defers to the inherited handler.
 */
package com.cyvolio.vodplayer.basic;

final class BasicVodPresenter$3 extends BasePlayer.PlayerEventListener {
    final BasicVodPresenter presenter;

    BasicVodPresenter$3(BasicVodPresenter presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public final void onPlayerEvent() {
        super.onPlayerEvent();
    }
}
