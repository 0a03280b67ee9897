package com.cyvolio.vodplayer.basic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the video and music player views. The presenter hands it the play state codes
 * (-2 ended, 0 opening, 1 paused, 2 buffering, 3 playing, 4 stopped), which reach
 * onPlayStateChanged.
 */
public class BaseVodPlayerView extends FrameLayout {
    protected int playState = -2;
    protected int seekPosition = -1;
    protected boolean seekDragging;

    public BaseVodPlayerView(Context context) {
        super(context);
    }

    public BaseVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayerState(int state) {
        onPlayStateChanged(state);
    }

    protected void onPlayStateChanged(int state) {
        playState = state;
    }

    /**
     * Sets the pending seek position shown by the view; -1 clears it.
     */
    public void setSeekPosition(int position, boolean dragging) {
        seekPosition = position;
        seekDragging = dragging;
    }
}
