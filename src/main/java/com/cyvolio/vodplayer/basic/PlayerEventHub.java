/*
 * Fans player events out to listener lists and one callback. StatusObservers carry control-status
 * changes, PositionObservers carry position ticks, PlayerObservers carry source, progress, state
 * and info events, and listener receives action codes. PlayerObservers is created on first use and
 * itself implements PlayerListener, so one call reaches every registered listener. Each observable
 * catches failures from registering or unregistering.
 */
package com.cyvolio.vodplayer.basic;

import android.database.Observable;

import com.cyvolio.vodplayer.playback.MediaSource;

//集中处理播放器状态通知分发
public final class PlayerEventHub {

    public StatusObservers statusObservers = new StatusObservers();
    public PositionObservers positionObservers = new PositionObservers();
    /**
     * Single callback set through MusicPlayerController.setPlayerListener; clearObservers does not
     * touch it.
     */
    StateCallback listener;
    private PlayerObservers playerObservers;

    public final void notifyProgress(int type, int value) {
        getPlayerObservers().onPlayerInfo(type, value, null);
    }

    /**
     * Created on first request, so callers never receive null.
     */
    final PlayerObservers getPlayerObservers() {
        if (this.playerObservers == null) {
            this.playerObservers = new PlayerObservers();
        }

        return this.playerObservers;
    }

    /**
     * Empties all three lists, the player list only if it was ever created.
     */
    final void clearObservers() {
        if (this.playerObservers != null) {
            this.playerObservers.unregisterAll();
        }

        this.statusObservers.unregisterAll();
        this.positionObservers.unregisterAll();
    }

    final void notifyStatus(int current, int previous) {
        statusObservers.notifyStatus(current, previous);
    }

    final void notifyPosition(long currentPos, long totalDuration) {
        positionObservers.notifyPosition(currentPos, totalDuration);
    }

    /**
     * Does nothing when no callback is set.
     */
    final void notifyListener(int type) {
        if (this.listener != null) {
            this.listener.onStateChanged(type);
        }
    }

    public static final class PositionObservers extends SafeObservable<PositionListener> {

        final void notifyPosition(long currentPos, long duration) {
            for (PositionListener listener : mObservers) {
                listener.onPositionChanged(currentPos, duration);
            }
        }
    }

    public static final class PlayerObservers extends SafeObservable<PlayerListener> implements PlayerListener {

        @Override
        public final void onPlayerChanged(MediaSource source) {
            for (PlayerListener listener : mObservers) {
                listener.onPlayerChanged(source);
            }
        }

        @Override
        public final void onPlayerProgress(int currentPos, int totalDuration) {
            for (PlayerListener listener : mObservers) {
                listener.onPlayerProgress(currentPos, totalDuration);
            }
        }

        @Override
        public final void onPlayerStateChanged(int state) {
            for (PlayerListener listener : mObservers) {
                listener.onPlayerStateChanged(state);
            }
        }

        @Override
        public final void onPlayerInfo(int event, int arg1, Object obj) {
            for (PlayerListener listener : mObservers) {
                listener.onPlayerInfo(event, arg1, obj);
            }
        }
    }

    public static final class StatusObservers extends SafeObservable<BasePlayer.StateListener> {

        final void notifyStatus(int current, int previous) {
            for (BasePlayer.StateListener listener : mObservers) {
                listener.onPlayStateChange(current, previous);
            }
        }
    }

    /**
     * android.database.Observable throws on a null observer, on registering one twice, and on
     * removing one that is not registered. These overrides catch and drop such exceptions, so a
     * duplicate registration is simply ignored.
     */
    public static class SafeObservable<T> extends Observable<T> {

        @Override
        public void registerObserver(T observer) {
            try {
                super.registerObserver(observer);
            } catch (Throwable e) {
            }
        }

        @Override
        public void unregisterObserver(T observer) {
            try {
                super.unregisterObserver(observer);
            } catch (Throwable e) {
            }
        }
    }
}
