/*
 * The MediaPlayer, its prepared state and the surface holder can arrive in any order, so each path
 * checks the others. onPrepared attaches a surface that already exists, and surfaceCreated
 * attaches to a player that is already prepared. start starts only a prepared player; otherwise it
 * records playWhenReady for onPrepared. surfaceDestroyed detaches the display so the player stops
 * drawing to a released surface.
 */
package com.cyvolio.vodplayer.share;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Loops a recorded clip on the share screen's SurfaceView. VodShareActivity owns the MediaPlayer
 * set up with this object as its listener; size, error and prepared events are passed on to the
 * listeners the activity sets. Playback starts once both the clip is prepared and start() was
 * asked for.
 */
final class PreviewPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
    MediaPlayer mediaPlayer;
    String dataSource;
    int videoWidth;
    int videoHeight;
    boolean prepared;
    boolean completed;
    /**
     * Set by start and kept, so an onPrepared that comes later begins playback.
     */
    boolean playWhenReady;
    MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    MediaPlayer.OnErrorListener onErrorListener;
    MediaPlayer.OnPreparedListener onPreparedListener;
    private SurfaceHolder surfaceHolder;

    PreviewPlayer(SurfaceView surfaceView) {
        // Registers for surface events in the constructor so that a later surfaceCreated is
        // received.
        surfaceView.getHolder().addCallback(this);
    }

    final void start() {
        playWhenReady = true;
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    final boolean isPlaying() {
        // False before onPrepared, even when the MediaPlayer already exists.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (surfaceHolder != null) {
            mp.setDisplay(surfaceHolder);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (playWhenReady) {
            mp.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // MediaPlayer reports 0 by 0 when the size is not known. Such sizes are stored but not
        // passed on.
        if (onVideoSizeChangedListener != null && width > 0 && height > 0) {
            onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // After an error the player counts as unprepared, so start and surfaceCreated leave it
        // alone. Returning false lets MediaPlayer go on to call onCompletion, as the framework
        // does for unhandled errors.
        prepared = false;
        return onErrorListener != null && onErrorListener.onError(mp, what, extra);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
