/*
 * Runs music playback on top of BasePlayer, moving through the playlist held in sourceWrapper and
 * mirroring results to an optional MusicPlayerView and to observers kept in the StateHandler's
 * PlayerEventHub. Engine callbacks such as onOpened, onOpenResult, onOpenError, onPlayState and
 * onProgress update flags inherited from BasePlayer, such as ready, opening, failed and buffering.
 * They then map engine states to control statuses, toasts and view states. User commands arrive as
 * integer codes through onActionWithArgs: previous and next set pendingSkip and call
 * startPlaySource, and when StateHandler.open runs, its updateUi(true) reads pendingSkip to turn
 * the cover pager and then clears it. When a track ends, onOpenResult saves its progress and
 * starts the next item unless the playlist state is 1.
 */
package com.cyvolio.vodplayer.basic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.datalogic.favorite.FavoriteManager;
import com.eltetix.common.datalogic.favorite.FavoriteTypes;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.DeviceUtils;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.music.DiscCoverView;
import com.cyvolio.vodplayer.basic.music.DiscLayout;
import com.cyvolio.vodplayer.basic.music.FavoriteHelper;
import com.cyvolio.vodplayer.basic.music.FavoriteHelperCallback;
import com.cyvolio.vodplayer.basic.music.MusicPlayerView;
import com.cyvolio.vodplayer.basic.playback.PlayerController;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.report.PlayReporter;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.PlaybackSession;
import com.cyvolio.vodplayer.playlist.SongSource;

/**
 * 音乐播放器，负责播放列表及播放过程
 */
public class MusicPlayerController extends BasePlayer {

    private static final String TAG = "e";
    @Nullable
    public MusicPlayerView musicPlayerView;
    /**
     * Play mode passed to stats. The action handlers send page-click reports only while it is 3,
     * and setRepeatMode reapplies player config for 2 or 3. It is separate from
     * sourceWrapper.state, the 0, 1, 2 playlist cycle that action 101 steps through.
     */
    private int repeatMode = 3;

    public StateHandler state = new StateHandler();
    /**
     * Third argument of source.onProgress in updateProgress. A seek through StateHandler.seek sets
     * it to false, and a fresh start in onOpened sets it back to true.
     */
    public boolean autoPlay = true;
    public FavoriteHelper favoriteController;
    /**
     * Skip direction for the cover animation: 7 for previous, 8 for next, and 0 for none or when
     * arg1 is 1. updateUi reads it once and resets it to 0.
     */
    private int pendingSkip = 0;
    /**
     * When true, the next onOpened leaves playback unstarted and clears the flag instead;
     * onOpenError also clears it.
     */
    private boolean suppressStart = false;

    /**
     * Binds the favorite helper to this controller and seeds stats with player type 2 and the
     * initial play mode 3 before anything is opened.
     */
    public MusicPlayerController() {
        super(TAG);

        this.favoriteController = new FavoriteHelper(this);

        stats.setPlayerType(2);
        stats.setPlayMode(repeatMode);

        this.released = false;
    }

    /**
     * Stats always get the new mode. Player config is reapplied only when a player exists and the
     * mode is 2 or 3.
     */
    public final void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (stats != null) {
            stats.setPlayMode(repeatMode);
        }
        if (player == null) {
            return;
        }

        if (repeatMode == 2 || repeatMode == 3) {
            player.applyConfig();
        }
    }

    /**
     * Brings a newly attached view in line with a player that already exists: state, progress,
     * title, covers and repeat mode. refreshCover is false, so the covers update without the skip
     * animation. Does nothing unless both the player and the view exist.
     */
    public final void openInternal() {
        if (player != null && musicPlayerView != null) {
            updatePlayerState(player.getState());
            updateProgress();
            updateUi(false);
            if (sourceWrapper != null) {
                applyRepeatMode(sourceWrapper.state);
            }
        }
    }

    public final void startPlaySource(MediaSource next) {
        new StringBuilder("startPlaySource: ")
                .append(next.getPath());

        // errorCode becomes 1 when a source is being replaced. The restart branch of onOpenResult
        // compares errorCode with 2 to decide whether the view's progress is zeroed.
        if (source != null) {
            errorCode = 1;
        }

        // In the paused, playing or idle states, the current playback is stopped, the new source
        // is only set, and the view is reset. In any other state, the flags are cleared and the
        // new source is opened at once.
        if (isPausedState() || isPlayingState() || isIdle()) {
            stopPlayback();
            setSource(next);

            if (musicPlayerView != null) {
                musicPlayerView.resetPlayback(true);
            }
        } else {
            setSource(next);
            resetFlags();
            openSource();
        }

        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
            }
        });
    }

    /**
     * Writes the playlist mode to sourceWrapper, stats and the view, then broadcasts it as player
     * info event 2 with the mode as its value. Nothing happens without sourceWrapper.
     */
    private void applyRepeatMode(int repeatMode) {
        if (sourceWrapper == null) {
            return;
        }
        sourceWrapper.setState(repeatMode);
        stats.setRecycleMode(repeatMode);

        if (musicPlayerView != null) {
            musicPlayerView.setRepeatType(repeatMode);
        }

        state.observers.notifyProgress(2, repeatMode);
    }

    /**
     * Uses the view's context while a view is attached and falls back to the application context
     * otherwise.
     */
    @Override
    public final Context getContext() {
        if (this.musicPlayerView != null) {
            return this.musicPlayerView.getContext();
        }

        return AppGlobals.InstanceHolder.instance.application;
    }

    @Override
    @NonNull
    protected final Controller getController() {
        return state;
    }

    /**
     * Reports end code 1. The current position is then saved through onPrepared into the source
     * and StateHandler before closeResources runs.
     */
    @Override
    public final void onDetach() {
        super.onDetach();

        stats.reportPlayEnd(1, "");

        onPrepared();

        if (source != null) {
            source.closeResources();
        }
    }

    /**
     * After the base release, audio focus is given up and the player is released. Every observer
     * and the state callback are then cleared, and all messages queued on handler are removed.
     */
    @Override
    public final void release() {
        super.release();

        abandonAudioFocus();
        releasePlayer();
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends one position and duration pair to the source (only on the throttled tick), to player
     * listeners, to position listeners and to the view, so all of them receive the same pair.
     */
    private void updateProgress() {
        int progress = getCurrentPosition();
        int duration = getDuration();
        // The source gets a progress save only while playing, on one tick in five: elapsedSeconds
        // 4, 9, 14 and so on.
        if (source != null && isPlayingState() && elapsedSeconds % 5 == 4) {
            source.onProgress(progress, duration, this.autoPlay);
        }
        state.observers.getPlayerObservers().onPlayerProgress(progress, duration);
        state.observers.notifyPosition(progress, duration);
        updateProgressView(progress, duration);
    }

    /**
     * The view takes the duration first and the progress value twice.
     */
    private void updateProgressView(int progress, int duration) {
        if (musicPlayerView != null) {
            musicPlayerView.updateProgress(duration, progress, progress);
        }
    }

    @Override
    protected final void onProgress() {
        // Ticks are dropped while idle, seeking or buffering; updateProgress runs only outside
        // those states.
        if (isIdle()) {
            return;
        }

        if (isSeekingNow() || buffering) {
            return;
        }

        updateProgress();
    }

    @Override
    protected final void onOpenError(String error) {
        // A failed open leaves the controller neither ready nor opening, marks it failed and
        // clears suppressStart. A later play command therefore reopens the source through
        // playOrResume, which opens whenever ready is false.
        ready = false;
        opening = false;
        failed = true;
        suppressStart = false;

        if (source != null) {
            source.onStop();
        }

        // Status 34 is also what onPlayerError sets.
        setControlStatus(34);
        hideSpinner();

        if (musicPlayerView != null) {

            // Toast choice: the source's own error message when it is non-empty; otherwise the
            // network tip when no network is available; otherwise the generic cannot-open message.
            // The view then shows player state 4.
            String errorMsg = "";
            if (source != null && source.getError() != null) {
                errorMsg = source.getError().getLocalizedMessage();
                source.getError();
            }

            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.showText(musicPlayerView.getContext(), errorMsg);
            } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtil.showResId(musicPlayerView.getContext(), R.string.network_unavailable_tips);
            } else {
                ToastUtil.showResId(musicPlayerView.getContext(), R.string.vod_player_error_cannot_open_music_play);
            }

            musicPlayerView.setPlayerState(4);
        }

        stats.reportPlayFail(error);
    }

    @Override
    protected final void onOpened() {
        // Callbacks arriving after release are ignored.
        if (released) return;

        opening = false;
        ready = true;
        failed = false;
        hideSpinner();

        // With audio focus lost, autoResume is set and playback is not started here.
        if (isAudioFocusLost()) {
            autoResume = true;
        } else {
            // position stays -1 unless stopRequested was set. In that case the request flag is
            // consumed and the source's saved position is used.
            int position = -1;
            if (stopRequested) {
                stopRequested = false;
                if (source != null) {
                    position = source.getPosition();
                }
            }

            if (!suppressStart) {
                // Resuming at a saved position such as 42000: playback starts, play state 2 is
                // set, the seek goes to 42000, and only the view is refreshed. With no saved
                // position (-1 or 0), play state 0 is set, playback starts, autoPlay returns to
                // true, and updateProgress notifies every listener.
                if (position > 0) {
                    startPlayback();
                    setPlayState(2);
                    seekTo(position);
                    updateProgressView(getCurrentPosition(), getDuration());
                } else {
                    setPlayState(0);
                    startPlayback();
                    this.autoPlay = true;
                    updateProgress();
                }
            } else {
                suppressStart = false;
            }
        }

        // Position and duration are stored whether or not playback started, and the duration
        // reaches stats before the start report.
        if (state != null) {
            state.setPosition(getCurrentPosition(), getDuration());
        }

        stats.duration = getDuration();
        stats.reportPlayStart();
    }

    @Override
    protected final void onOpenResult(boolean restart) {
        // Ignored after release; otherwise the spinner is hidden and end code 0 is reported first.
        if (released) return;

        hideSpinner();
        stats.reportPlayEnd(0, "");

        // A restart with a pending error reopens the same source. Flags and errorCode are cleared
        // and the view's seek position is dropped; the view's progress is also zeroed unless
        // errorCode was 2.
        if (restart && hasError()) {
            resetFlags();
            if (musicPlayerView != null) {
                if (errorCode == 2) {
                    musicPlayerView.setSeekPosition(-1, false);
                } else {
                    musicPlayerView.updateProgress(0, 0, 0);
                    musicPlayerView.setSeekPosition(-1, false);
                }
            }
            errorCode = 0;
            openSource();
            return;
        }

        // Saves the final progress. When the player reports 0 or less, startPosition, which holds
        // the last positive duration, is used instead. For example, a player position of 0 after a
        // track of 240000 saves onProgress(240000, 240000, true). Nothing is saved when both are
        // 0.
        if (player != null && source != null) {
            int progress = player.getPosition();
            if (progress <= 0 && state != null) {
                progress = state.startPosition;
            }
            if (progress > 0) {
                this.source.onProgress(progress, progress, true);
            }
        }

        if (source != null) {
            source.closeResources();
        }

        setControlStatus(33);

        // Playlist state 1 keeps the current source, which is reopened. Otherwise the session
        // moves to its next index. If that gives no item, or gives the same source back as in a
        // one-item list, the source is also reopened.
        MediaSource item = sourceWrapper != null && sourceWrapper.state != 1
                ? sourceWrapper.getItem(sourceWrapper.moveToNext()) : null;
        if (item != null && item != source) {
            startPlaySource(item);
        } else {
            openSource();
        }
    }

    /**
     * Unlike onOpenError, this shows no toast and leaves the flags untouched. It closes the
     * source, sets status 34 and reports end code 2 with the message.
     */
    @Override
    protected final void onPlayerError(String error) {
        hideSpinner();

        if (source != null) {
            source.closeResources();
        }

        setControlStatus(34);
        stats.reportPlayEnd(2, error);
    }

    @Override
    protected final void onVideoSize(int width, int height) {
        // width carries an event code here. Code 2 shows the spinner, and code 3 hides it and
        // refreshes progress unless seeking or idle. Other values are ignored.
        switch (width) {
            case 2:
                this.showSpinner();
                break;
            case 3:
                this.hideSpinner();
                if (!isSeekingNow() && !isIdle()) {
                    updateProgress();
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onPlayState(int playState) {
        updatePlayerState(playState);
    }

    /**
     * Maps the engine state to control status, stats timer, view state and listener state. States
     * 2 or 3 give status 17, view state 1 and listener state 0, and play time is accumulated.
     * States 4 or 5 give status 16, view state 3 and listener state 1, and the timer is resumed.
     * State 6 gives status 32, and every other value only accumulates play time.
     */
    private void updatePlayerState(int state) {
        if (state != 3 && state != 2) {
            if (state == 4 || state == 5) {
                setControlStatus(16);
                stats.resumePlayTimer();

                if (musicPlayerView != null) {
                    musicPlayerView.setPlayerState(3);
                }

                this.state.observers.getPlayerObservers().onPlayerStateChanged(1);
            } else {
                if (state == 6) {
                    setControlStatus(32);
                }

                stats.accumulatePlayTime();
            }
        } else {
            setControlStatus(17);
            stats.accumulatePlayTime();

            if (musicPlayerView != null) {
                musicPlayerView.setPlayerState(1);
            }

            this.state.observers.getPlayerObservers().onPlayerStateChanged(0);
        }
    }

    @Override
    protected final PlayerController createPlayer() {
        PlayerController controller = new PlayerController();
        controller.init(null);
        bindPlayer(controller);

        controller.eventListener = new PlayerEventListener() {
        };

        return controller;
    }

    @Override
    protected final void bindPlayer(PlayerController player) {
        // Four numeric engine options are set and then applyConfig is called. setRepeatMode and
        // StateHandler.open call applyConfig again.
        player.setOption(209, "1");
        player.setOption(504, "0");
        player.setOption(503, "");
        player.setOption(1111, "1");
        player.applyConfig();
    }

    /**
     * Stores the player's position into the source, only when it is positive and with autoPlay
     * false, and stores position and duration into StateHandler. Does nothing without both a
     * player and a source; onDetach uses it to save progress.
     */
    @Override
    public final void onPrepared() {
        if (player == null || source == null) {
            return;
        }
        int position = player.getPosition();
        int duration = player.getDuration();
        if (position > 0) {
            source.onProgress(position, duration, false);
        }
        if (state != null) {
            state.setPosition(position, duration);
        }
    }

    /**
     * Removes every registered observer and the single StateCallback; release calls it.
     */
    public final void reset() {
        state.observers.clearObservers();
        setPlayerListener(null);
    }

    @Override
    public final void addListener(PlayerListener listener) {
        state.observers.getPlayerObservers().registerObserver(listener);
    }

    @Override
    public final void removeListener(PlayerListener listener) {
        state.observers.getPlayerObservers().unregisterObserver(listener);
    }

    /**
     * Only a change is broadcast. The notifying flag blocks re-entry: if a status listener
     * reacting to 33 sets 34, status becomes 34 without a second broadcast while the outer call
     * finishes its own.
     */
    private void setControlStatus(int status) {
        StateHandler stateHandler = state;
        if (stateHandler.status != status) {
            int old = stateHandler.status;
            stateHandler.status = status;

            if (!stateHandler.notifying) {
                stateHandler.notifying = true;
                stateHandler.observers.notifyStatus(stateHandler.status, old);
                stateHandler.notifying = false;
            }
        }
    }

    /**
     * Same as onActionWithArgs with arg1 0 and no bundle.
     */
    @Override
    public final void onAction(int action) {
        onActionWithArgs(action, 0, null);
    }

    /**
     * Runs the favorite action 102, whose bundle may carry extra_from and isGuidance.
     */
    public final void sendBundleCommand(Bundle args) {
        onActionWithArgs(102, 0, args);
    }

    /**
     * Broadcasts mode as the type of a player info event, with value 0.
     */
    @Override
    public final void onModeChanged(int mode) {
        state.observers.notifyProgress(mode, 0);
    }

    @Override
    public final void onActionWithArgs(int action, int arg1, Bundle args) {
        // Action codes: 1 plays or resumes, 2 pauses, 3 toggles, 9 seeks to arg1, 7 goes to the
        // previous item, 8 to the next, and 101 cycles the playlist mode. Code 102 runs a favorite
        // check, while 100, 103 and 104 only forward to the StateCallback. Unknown codes are
        // ignored, and page-click reports are sent only while repeatMode is 3.
        switch (action) {
            case 1:
                playOrResume();
                return;
            case 2:
                pausePlayback3();
                return;
            case 3:
                if (isPlayingState()) {
                    pausePlayback3();
                    return;
                } else {
                    playOrResume();
                    return;
                }

            case 9:
                // Play state 1 is set before the seek to position arg1.
                setPlayState(1);
                seekTo(arg1);
                return;

            case 7:
                if (repeatMode == 3) {
                    PlayReporter.reportMusicPageClick("last");
                }

                // An arg1 of 1 skips the cover animation. pendingSkip is cleared again when no
                // different item exists, so a stale direction does not animate a later updateUi.
                pendingSkip = (arg1 != 1) ? 7 : 0;

                // moveToPrevious runs on every press that has a session, even when the item it
                // yields is the current source.
                MediaSource previousItem = sourceWrapper != null ? sourceWrapper.getItem(sourceWrapper.moveToPrevious()) : null;
                if (previousItem != null && previousItem != source) {
                    startPlaySource(previousItem);
                } else {
                    pendingSkip = 0;
                }
                return;

            case 8:
                if (repeatMode == 3) {
                    PlayReporter.reportMusicPageClick("next");
                }
                pendingSkip = (arg1 != 1) ? 8 : 0;

                MediaSource nextItem = sourceWrapper != null ? sourceWrapper.getItem(sourceWrapper.moveToNext()) : null;
                if (nextItem != null && nextItem != source) {
                    startPlaySource(nextItem);
                } else {
                    pendingSkip = 0;
                }
                return;

            case 101:
                if (repeatMode == 3) {
                    PlayReporter.reportMusicPageClick("recycle");
                }
                if (sourceWrapper != null) {
                    // Cycles 0 to 1, 1 to 2 and 2 to 0; any other value is left as it is. The
                    // result is saved under vod_player_repeat_mode in the main preferences before
                    // it is applied.
                    int state = sourceWrapper.state;
                    if (state == 0) {
                        state = 1;
                    } else if (state == 1) {
                        state = 2;
                    } else if (state == 2) {
                        state = 0;
                    }

                    PreferenceHelper.getMainPreferences(AppGlobals.InstanceHolder.instance.application).putInt("vod_player_repeat_mode", state);
                    applyRepeatMode(state);
                }
                return;

            case 100:
                state.observers.notifyListener(action);
                if (repeatMode == 3) {
                    PlayReporter.reportMusicPageClick("list");
                }
                return;

            case 102:
                state.observers.notifyListener(action);
                if (repeatMode == 3) {
                    PlayReporter.reportMusicPageClick("favorite");
                }

                FavoriteHelperCallback callback = null;
                String from = "";
                boolean isGuidance = false;
                // Without a bundle, from stays empty and isGuidance false.
                if (args != null) {
                    from = args.getString("extra_from");
                    isGuidance = args.getBoolean("isGuidance");
                }

                FavoriteHelper helper = this.favoriteController;
                // The check needs a current source whose VodParam has a non-empty resId; otherwise
                // nothing is sent.
                if (helper.player == null || helper.player.source == null) {
                    return;
                }

                VodParam resource = helper.player.source.getInfo();
                if (resource == null || TextUtils.isEmpty(resource.resId)) {
                    return;
                }

                String resId = resource.resType;
                String videoId = resource.resId;
                FavoriteManager manager = FavoriteManager.getInstance();
                helper.player.getContext();
                callback = new FavoriteHelperCallback(helper);
                // The request passes resType and then resId, three empty strings, 0 and the origin
                // type; FavoriteHelperCallback, built on the helper, is passed as its callback.
                manager.checkFavorite(new FavoriteManager.FavoriteRequest(resId, videoId, "", "", "", 0L, new FavoriteTypes.FavoriteType(from, isGuidance), callback));
                return;

            case 103:
                state.observers.notifyListener(action);
                if (repeatMode == 3) {
                    PlayReporter.reportMusicPageClick("download");
                }
                return;

            case 104:
                state.observers.notifyListener(action);
                return;

            default:
                return;
        }
    }

    /**
     * Before the source is ready, this opens it, and playback starts in onOpened. Once ready,
     * playback starts at once and stats get a play-again report.
     */
    private void playOrResume() {
        if (!ready) {
            openSource();
        } else {
            startPlayback();
            stats.reportPlayAgain();
        }

        if (repeatMode == 3) {
            PlayReporter.reportMusicPageClick("play");
        }
    }

    /**
     * Sets seeking before pausing, then records the pause click in stats and, while repeatMode is
     * 3, sends a page-click report.
     */
    private void pausePlayback3() {
        seeking = true;
        pausePlayback();
        stats.reportPauseClick();

        if (repeatMode == 3) {
            PlayReporter.reportMusicPageClick("pause");
        }
    }

    /**
     * Refreshes title, singers, playlist mode and the three-page cover pager, returning early
     * without a view or with a destroyed activity. refreshCover lets a pending skip turn the
     * pager. pendingSkip is cleared on the last line, which the early returns skip.
     */
    private void updateUi(boolean refreshCover) {
        if (this.musicPlayerView == null || DeviceUtils.isActivityDestroyed(this.musicPlayerView.getContext())) {
            return;
        }

        if (this.sourceWrapper != null) {
            applyRepeatMode(this.sourceWrapper.state);
        }

        if (musicPlayerView == null || source == null) {
            return;
        }

        musicPlayerView.setTitle(source.getSourceName());

        VodParam item = source.getInfo();
        if (item != null) {
            musicPlayerView.setSingers(item.singers);
        } else {
            musicPlayerView.setSingers(null);
        }

        MusicPlayerView musicView = this.musicPlayerView;
        PlaybackSession session = this.sourceWrapper;
        int skip = this.pendingSkip;
        DiscLayout discLayout = musicView.discLayout;
        if (discLayout != null && !DeviceUtils.isActivityDestroyed(discLayout.getContext())) {
            discLayout.session = session;
            // Pages hold the previous, current and next image URLs; a missing item or VodParam
            // leaves an empty string.
            String prevImg = "";
            String nextImg = "";
            String curImg = item != null ? item.imageUrl : "";

            if (discLayout.session != null) {
                // Swiping between covers is enabled only when the session's getItemCount() exceeds
                // 1.
                discLayout.coverPager.setCanScroll(discLayout.session.getItemCount() > 1);
                MediaSource prevSource = discLayout.session.getItem(discLayout.session.getPreviousIndex());
                if (prevSource != null) {
                    prevImg = prevSource.getInfo() != null ? prevSource.getInfo().imageUrl : "";
                }

                MediaSource nextSource = discLayout.session.getItem(discLayout.session.getNextIndex());
                if (nextSource != null) {
                    nextImg = nextSource.getInfo() != null ? nextSource.getInfo().imageUrl : "";
                }
            }

            DiscLayout.CoverPagerAdapter adapter = discLayout.pagerAdapter;
            adapter.pendingCovers[0] = prevImg;
            adapter.pendingCovers[1] = curImg;
            adapter.pendingCovers[2] = nextImg;

            // With a pending skip and refreshCover, the pager turns one page in the skip direction
            // on its ring of three. Next from page 2 gives (2 + 1) % 3 = 0, and previous from page
            // 0 gives (0 - 1 + 3) % 3 = 2. The current cover is placed on the target page, its
            // rotation is stopped, the pager scrolls and the covers are reset. While the user
            // drags, nothing is updated.
            if (skip != 0 && refreshCover) {
                DiscLayout.CoverPagerAdapter pagerAdapter = discLayout.pagerAdapter;
                if (!pagerAdapter.dragging) {
                    int current = pagerAdapter.pager.getCurrentItem();
                    int target = -1;
                    if (skip == 8) {
                        target = (current + 1) % 3;
                    } else if (skip == 7) {
                        target = (current - 1 + 3) % 3;
                    }

                    if (target != -1) {
                        pagerAdapter.currentCovers[target] = pagerAdapter.pendingCovers[1];
                        DiscCoverView currentDisc = pagerAdapter.getPageView(target);
                        if (currentDisc != null) {
                            currentDisc.setRotating(false);
                            currentDisc.stopRotation();
                        }

                        pagerAdapter.pager.setCurrentItem(target, true);
                        pagerAdapter.resetCovers();
                    } else {
                        pagerAdapter.updateCovers(false);
                    }
                }
            } else {
                // Without a skip or refreshCover, the covers are updated in place.
                discLayout.pagerAdapter.updateCovers(false);
            }
        }

        this.pendingSkip = 0;
    }

    /**
     * After a seek: the spinner goes unless the engine is still buffering.
     */
    @Override
    protected final void onBufferStart() {
        if (!buffering) {
            hideSpinner();
        }
    }

    /**
     * Skipped when no view is attached or its activity is destroyed.
     */
    private void showSpinner() {
        if (musicPlayerView == null || DeviceUtils.isActivityDestroyed(musicPlayerView.getContext())) {
            return;
        }

        if (musicPlayerView != null) {
            musicPlayerView.showLoading();
        }
    }

    /**
     * Skipped when no view is attached or its activity is destroyed.
     */
    private void hideSpinner() {
        if (musicPlayerView == null || DeviceUtils.isActivityDestroyed(musicPlayerView.getContext())) {
            return;
        }

        if (musicPlayerView != null) {
            musicPlayerView.hideLoading();
        }
    }

    /**
     * Clears the open, play, buffer and seek flags and focusMode before a source is opened afresh;
     * startPlaySource and the restart path of onOpenResult call it.
     */
    private void resetFlags() {
        failed = false;
        ready = false;
        opening = false;
        buffering = false;
        seeking = false;
        focusMode = 0;
    }

    /**
     * Holds a single callback, and null removes it. It receives codes 100, 102, 103 and 104 from
     * onActionWithArgs.
     */
    public final void setPlayerListener(StateCallback listener) {
        state.observers.listener = listener;
    }

    @Override
    public final boolean isLive() {
        return false;
    }

    protected final void onSurfaceChanged() {
    }

    /**
     * Controller returned by getController. It holds the event hub, the last stored position and
     * duration, and the current control status with its re-entry guard.
     */
    public final class StateHandler extends Controller {
        public final PlayerEventHub observers = new PlayerEventHub();
        int position;
        /**
         * Holds the last positive duration given to setPosition; onOpenResult uses it as the
         * fallback final position.
         */
        int startPosition;
        int status = 0;
        /**
         * Re-entry guard read and set only by setControlStatus.
         */
        boolean notifying = false;

        StateHandler() {
            super();
        }

        /**
         * Resets positions and stats for a new source, reports the file open and refreshes the UI
         * with refreshCover true so a pending skip animates. It then announces the source to
         * player listeners and shows the spinner, which hideSpinner in onOpened, onOpenError or
         * onOpenResult removes.
         */
        @Override
        final void open() {
            startPosition = position = 0;

            if (MusicPlayerController.this.player != null) {
                MusicPlayerController.this.player.applyConfig();
            }

            MusicPlayerController.this.stats.reset();
            MusicPlayerController.this.stats.reportFileOpen();
            MusicPlayerController.this.updateUi(true);
            MusicPlayerController.this.state.observers.getPlayerObservers().onPlayerChanged(MusicPlayerController.this.source);
            MusicPlayerController.this.showSpinner();
        }

        @Override
        final void play() {
        }

        @Override
        final void pause() {
        }

        /**
         * A seek clears autoPlay, so progress saves pass false until a fresh start in onOpened
         * sets it back.
         */
        @Override
        final void seek() {
            MusicPlayerController.this.autoPlay = false;
        }

        @Override
        final void close() {
        }

        /**
         * Only a SongSource with detailsLoaded triggers a second UI refresh and a second
         * announcement to player listeners.
         */
        @Override
        final void onOpened() {
            if (MusicPlayerController.this.source != null && MusicPlayerController.this.source instanceof SongSource && ((SongSource) MusicPlayerController.this.source).detailsLoaded) {
                MusicPlayerController.this.updateUi(true);
                MusicPlayerController.this.state.observers.getPlayerObservers().onPlayerChanged(MusicPlayerController.this.source);
            }
        }

        /**
         * duration is stored only when positive: setPosition(5000, 0) keeps the previous value in
         * startPosition.
         */
        final void setPosition(int currentPos, int duration) {
            this.position = currentPos;
            if (duration > 0) {
                this.startPosition = duration;
            }
        }
    }
}
