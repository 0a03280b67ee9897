/*
 * Presenter for video-on-demand playback that links a PlayerController (player), an optional
 * BasicVodPlayerView, a MediaSource (source) and a statistics tracker (stats). Player callbacks
 * such as onOpened, onOpenResult, onPlayerError, onVideoSize and onPlayState arrive here and are
 * turned into view updates, numeric status codes and statistics reports. The nested PlaybackState
 * holds the status, the last position and duration, and the PlayerEventHub that passes events on
 * to observers. Most view calls sit behind a null check, so the presenter keeps running without a
 * view. After release no view remains. When createPlayer runs without a view, openInternal binds
 * the render surface later.
 */
package com.cyvolio.vodplayer.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.basic.playback.PlayerController;
import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.report.PlayReporter;

public class BasicVodPresenter extends BasePlayer {

    private static final String TAG = "a";

    @Nullable
    public BasicVodPlayerView playerView;

    /**
     * Static, so it is shared by every presenter instance. handlePlayerState sets it true only for
     * player states 4 and 5, and onDetach and release clear it.
     */
    public static boolean audioOnly;
    /**
     * Passed as the third argument of source.onProgress. It is set true when playback starts
     * without a resume position and on buffer start, and PlaybackState.seek clears it.
     */
    boolean shouldSeekOnResume = true;
    /**
     * Values seen here: 1 changes single-tap handling, 2 and 3 reset the player on open, 2 reopens
     * the source when onOpenResult finds no playable condition, and only 0 allows the resume
     * toast.
     */
    public int playMode = 0;
    /**
     * bindPlayer sends this as option 209, "1" when true and "0" when false.
     */
    private boolean hardwareDecode = true;
    private PlaybackState state = new PlaybackState();

    public String title;
    public PlayCondition condition;

    public BasicVodPresenter() {
        super(TAG);
        stats.setPlayerType(1);
        released = false;
    }

    /**
     * The title is stored even when no view is attached; the view is updated only when one is
     * present.
     */
    public final void setTitle(String title) {
        this.title = title;
        if (playerView != null) {
            playerView.setTitle(title);
        }
    }

    @Override
    public final boolean isLive() {
        return true;
    }

    @Override
    public final void addListener(PlayerListener listener) {
        // Listeners live in the PlaybackState's hub, so release's clearObservers drops them as
        // well.
        state.statusMachine.getPlayerObservers().registerObserver(listener);
    }

    @Override
    public final void removeListener(PlayerListener listener) {
        state.statusMachine.getPlayerObservers().unregisterObserver(listener);
    }

    /**
     * Does nothing unless both the player and the view exist. It binds the view's render surface
     * to the inner player, then brings the view in line with the player's current state, progress,
     * audio-only layout and buffering flag.
     */
    public final void openInternal() {
        if (player != null && playerView != null) {
            PlayerController controller = player;
            SurfaceView renderView = playerView.getRenderView();
            // Without an inner player the surface binding is skipped, but the options and view
            // updates below still run.
            if (controller.player != null) {
                controller.player.setView(renderView);
            }

            player.setOption(206, "0");
            playerView.finishLoading();
            handlePlayerState(player.getState());

            reportProgress();
            playerView.setTopBarVisible(false);
            if (source != null) playerView.setPlayAudioOnly(source.isSingleItem());
            if (buffering) {
                playerView.showLoading();
            }

            // Status 0 is the initial value and PlaybackState.open sets 1, so the external seek
            // bar is enabled only once the status has moved past both.
            if (state.status != 1 && state.status != 0) {
                playerView.enableExternalSeekBar();
            }
        }
    }

    @Override
    public final void onAction(int action) {
        onActionWithArgs(action, 0, null);
    }

    @Override
    public final void onModeChanged(int mode) {
        state.statusMachine.notifyProgress(mode, 0);
    }

    /**
     * Unknown action codes are ignored. Action 3 pauses while playing and plays otherwise, and
     * is what a double tap sends. Action 5 always reopens after clearing all
     * flags. Action 9 seeks to value with play state 1.
     */
    @Override
    public final void onActionWithArgs(int action, int value, Bundle extra) {
        switch (action) {
            case 1:
                stopPlayback2();
                break;
            case 2:
                pausePlayback2();
                break;
            case 3:
                if (isPlayingState()) {
                    pausePlayback2();
                } else {
                    stopPlayback2();
                }
                break;
            case 4:
                // while ready or opening this is handled like action 1
                if (ready || opening) {
                    stopPlayback2();
                } else {
                    // Otherwise only the seeking flag is cleared before reopening. The other flags
                    // stay as they are, unlike action 5.
                    this.seeking = false;
                    openSource();
                }
                break;
            case 5:
                this.seeking = false;
                resetFlags();
                openSource();
                break;
            case 6:
                hideLoadingView();
                break;
            // Actions 7 and 8 only pass their own code on to the hub's listener.
            case 7: {
                this.state.statusMachine.notifyListener(action);
                break;
            }
            case 8: {
                this.state.statusMachine.notifyListener(action);
                break;
            }
            case 9: {
                setPlayState(1);
                seekTo(value);
                break;
            }
        }
    }

    /**
     * Starts playback, schedules the view's auto-hide and reports a play-again event. Action 1
     * uses it, as do action 3 when not playing and action 4 while ready or opening.
     */
    private void stopPlayback2() {
        startPlayback();
        hideLoadingView();
        stats.reportPlayAgain();
    }

    /**
     * Sets the seeking flag before pausing, then reports a pause click. Action 2 uses it, and so
     * does action 3 while playing.
     */
    private void pausePlayback2() {
        this.seeking = true;
        pausePlayback();
        stats.reportPauseClick();
    }

    @Override
    public final Context getContext() {
        // Falls back to the application held by AppGlobals when no view is attached.
        if (playerView != null) {
            return playerView.getContext();
        }
        return AppGlobals.InstanceHolder.instance.application;
    }

    public final boolean isRecording() {
        // False unless both the controller and its inner player exist.
        return player != null && player.player != null && player.player.isRecording();
    }

    public final void stopRecording() {
        if (player != null && player.player != null) {
            player.player.endRecord();
        }
    }

    @Override
    @NonNull
    protected final Controller getController() {
        return state;
    }

    /**
     * The base detach runs first. onPrepared then pushes the current position into the source
     * before the source's resources are closed, and play end is reported with code 1.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        audioOnly = false;
        stats.reportPlayEnd(1, "");
        onPrepared();
        if (source != null) {
            source.closeResources();
        }
    }

    /**
     * The source is updated only when the duration is positive. The PlaybackState always takes the
     * position and keeps its old duration when the new one is not positive. Example: position 1200
     * with duration 0 leaves the source untouched and sets state.position to 1200.
     */
    @Override
    public final void onPrepared() {
        if (player != null && source != null) {
            int duration = player.getDuration();
            int position = player.getPosition();
            if (duration > 0) {
                source.onProgress(position, duration, false);
            }

            if (state != null) {
                state.updatePosition(position, duration);
            }
        }
    }

    /**
     * Returned by getController. It holds the status code used by setPlayerStatus, the last known
     * position and duration, and the event hub.
     */
    final class PlaybackState extends Controller {

        int status = 0;
        int position;
        int duration;
        final PlayerEventHub statusMachine = new PlayerEventHub();

        /**
         * True while notifyStatus runs. A status change made from inside a status listener is
         * stored, but no nested notification is sent.
         */
        boolean notifying = false;

        /**
         * A non-positive duration keeps the previous value; the position is always replaced.
         */
        final void updatePosition(int position, int duration) {
            this.position = position;
            if (duration > 0) {
                this.duration = duration;
            }
        }

        /**
         * Starts a new opening: status 1, position and duration zeroed, and the view switched to
         * loading with error and center controls hidden. With a view attached, source must already
         * be set because it is dereferenced here.
         */
        @Override
        final void open() {
            BasicVodPresenter.this.setPlayerStatus(1);
            duration = 0;
            position = 0;

            if (playerView != null) {
                playerView.setPlayAudioOnly(BasicVodPresenter.this.source.isSingleItem());
                playerView.hideError();
                playerView.hideCenterPlay();
                playerView.hideCenterControls(false);
                playerView.showLoading();
            }

            if ((playMode == 2 || playMode == 3) && player != null) {
                player.reset();
            }

            stats.reset();
            stats.reportFileOpen();

            if (playerView != null) {
                BasicVodPresenter.this.source.attachView(playerView);
                playerView.setTopBarVisible(true);
            }

            // Observers receive the new source even when no view is attached.
            BasicVodPresenter.this.state.statusMachine.getPlayerObservers().onPlayerChanged(BasicVodPresenter.this.source);
        }

        @Override
        final void play() {
            // The screen is kept on only while playing; close and pause clear the flag again.
            setKeepScreenOn(true);
            hideLoadingView();
        }

        @Override
        final void close() {
            if (playerView != null) {
                playerView.cancelAutoHide();
            }
            setKeepScreenOn(false);
        }

        @Override
        final void pause() {
            setKeepScreenOn(false);
        }

        @Override
        final void seek() {
            // After a seek, saved progress passes false to the source until a buffer start or a
            // fresh start sets the flag again.
            shouldSeekOnResume = false;
        }

        @Override
        final void onOpened() {
            if (playerView != null) {
                playerView.setTopBarVisible(false);
            }
        }
    }

    /**
     * Only schedules the view's auto-hide, and does nothing without a view.
     */
    public final void hideLoadingView() {
        if (playerView != null) {
            playerView.scheduleAutoHide();
        }
    }

    /**
     * The base release runs first. The view is then detached from every listener and dropped, the
     * observers are cleared, and all pending handler callbacks and messages are removed (a null
     * token matches all of them). Later callbacks therefore find no view to update.
     */
    @Override
    public final void release() {
        super.release();

        audioOnly = false;
        abandonAudioFocus();
        releasePlayer();
        stopProgressTimer();

        if (playerView != null) {
            BasicVodPlayerView view = playerView;
            view.setPlayerActionSender(null);
            view.setOnClickListener(null);
            view.setMediaPlayback(null);
            view.setOnGestureListener(null);
        }
        playerView = null;

        state.statusMachine.clearObservers();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Progress is skipped while idle, seeking or buffering.
     */
    @Override
    protected final void onProgress() {
        if (!isIdle()
                && !isSeekingNow()
                && !buffering)
            reportProgress();
    }

    /**
     * Marks the open as failed and clears opening and ready before setting status 34. The source's
     * localized error message is shown when it is non-empty, and its recoverable flag decides
     * whether a retry is offered. Otherwise a generic string resource is shown as retryable.
     */
    @Override
    protected final void onOpenError(String errorCode) {
        failed = true;
        opening = false;
        ready = false;
        if (source != null) {
            source.onStop();
        }
        setPlayerStatus(34);

        if (playerView != null) {
            String message = "";
            boolean retryable = true;
            if (source != null && source.getError() != null) {
                message = source.getError().getLocalizedMessage();
                retryable = source.getError().recoverable;
            }

            if (!TextUtils.isEmpty(message)) {
                playerView.showError(message, retryable);
            } else {
                playerView.showErrorResource(R.string.vod_player_error_cannot_open_play, retryable);
            }
            if (playerView.getRecordShareControl() != null) {
                playerView.getRecordShareControl().refresh();
            }

            playerView.refreshTopBarControl();
        }

        stats.reportPlayFail(errorCode);
    }

    /**
     * Runs once the player has opened the media, and does nothing after release. Every path ends
     * with the shared view refresh, the state update and the play-start report below.
     */
    @Override
    protected final void onOpened() {
        if (released) return;

        opening = false;
        ready = true;
        failed = false;

        // With audio focus lost, playback is not started. autoResume is set and the poster is
        // shown instead.
        if (isAudioFocusLost()) {
            autoResume = true;

            if (playerView != null) {
                String imageUrl = "";
                if (source != null) {
                    VodParam param = source.getInfo();
                    // A missing info object gives an empty poster URL.
                    imageUrl = param != null ? param.imageUrl : "";
                }
                playerView.finishLoading();
                playerView.showPoster();
                playerView.loadPoster(imageUrl);
            }

            reportProgress();

        } else {
            // -1 means there is no resume position. A position is taken from the source only when
            // a stop was requested, and that request is consumed here.
            int startAt = -1;
            if (stopRequested) {
                stopRequested = false;
                if (source != null) startAt = source.getPosition();

                // Example: a saved position of 2500 ms still seeks but shows no toast. A position
                // of 45000 ms in playMode 0 with errorCode other than 2 shows the toast with the
                // formatted position.
                if (startAt > 0 && startAt > 3000 && playMode == 0 && errorCode != 2) {
                    Context context = AppGlobals.InstanceHolder.instance.application;
                    ToastUtil.showText(context, context.getResources().getString(R.string.vod_player_toast_play_pos, PlayerLaunchers.formatDuration(startAt, false)));
                }
            }

            // A user pause keeps the player stopped. With a resume position it seeks there under
            // play state 2 and shows the poster. Without one it uses play state 0, the poster and
            // auto-hide.
            if (pausedByUser) {
                String imageUrl = "";
                if (source != null) {
                    VodParam param = source.getInfo();
                    imageUrl = param != null ? param.imageUrl : "";
                }
                if (startAt > 0) {
                    setPlayState(2);
                    seekTo(startAt);

                    if (playerView != null) {
                        playerView.finishLoading();
                        playerView.showPoster();
                        playerView.loadPoster(imageUrl);
                    }

                    // The view shows the resume position at once, without waiting for the next
                    // progress tick.
                    updateProgressView(getCurrentPosition(), getDuration());

                } else {
                    setPlayState(0);

                    shouldSeekOnResume = true;

                    reportProgress();
                    if (playerView != null) {
                        playerView.finishLoading();
                        playerView.scheduleAutoHide();
                        playerView.showPoster();
                        playerView.loadPoster(imageUrl);
                    }
                }
            } else {
                // Playback starts before the seek, and the view shows loading instead of finishing
                // it.
                if (startAt > 0) {

                    startPlayback();

                    setPlayState(2);
                    seekTo(startAt);

                    if (playerView != null) {
                        playerView.showLoading();
                    }

                    updateProgressView(getCurrentPosition(), getDuration());

                } else {
                    setPlayState(0);
                    startPlayback();

                    shouldSeekOnResume = true;

                    reportProgress();

                    if (playerView != null) {
                        playerView.finishLoading();
                        playerView.scheduleAutoHide();
                    }
                }
            }
        }

        // Shared by every path that was not cut short by release: the seek bar is enabled, the
        // record-share control is refreshed and the state's position is stored.
        if (playerView != null) {
            playerView.enableExternalSeekBar();
            if (playerView.getRecordShareControl() != null) {
                playerView.getRecordShareControl().refresh();
            }
        }

        if (state != null) {
            state.updatePosition(getCurrentPosition(), getDuration());
        }

        stats.duration = getDuration();
        stats.reportPlayStart();
    }

    /**
     * Returns at once after release. Otherwise it reports play end with code 0, unlocks the view,
     * shows the controls and cancels their auto-hide.
     */
    @Override
    protected final void onOpenResult(boolean ok) {
        if (released) return;

        stats.reportPlayEnd(0, "");

        if (playerView != null) {
            playerView.setViewLock(false);
            playerView.showControls();
            playerView.cancelAutoHide();
        }

        // An ok result while an error is recorded triggers a clean reopen: flags and errorCode are
        // reset, the seek position is cleared, and the whole view is reset unless errorCode is 2.
        if (ok && hasError()) {
            resetFlags();
            if (playerView != null) {
                if (errorCode == 2) {
                    playerView.setSeekPosition(-1, false);
                } else {
                    playerView.resetPlayer();
                    playerView.setSeekPosition(-1, false);
                }
            }
            errorCode = 0;
            openSource();
            return;
        }

        if (playerView != null) {
            playerView.finishLoadingDelayed();
        }
        if (player != null && source != null) {
            int duration = player.getDuration();
            // When the player reports no duration, the last stored duration is used, and the
            // source is told the position equals the duration. Example: a player duration of 0
            // with state duration 60000 gives onProgress(60000, 60000, true).
            if (duration <= 0 && state != null) {
                duration = state.duration;
            }
            if (duration > 0) {
                source.onProgress(duration, duration, true);
            }
        }

        if (source != null) {
            source.closeResources();
        }

        setPlayerStatus(33);

        // The default PlayCondition returns false, so this branch runs unless a subclass allows
        // play. playMode 2 reopens the source; other modes reset the flags and put the view into
        // state -2.
        if (condition == null || !condition.canPlay()) {
            if (playMode == 2) {
                openSource();
            } else {
                resetFlags();
                if (playerView != null) {
                    playerView.resetPlayer();
                    playerView.finishLoading();
                    playerView.onPlayStateChanged(-2);
                }
            }
        }
    }

    /**
     * Closes the source's resources, unlocks the view and shows an error, then sets status 34 and
     * reports play end with code 2 and the error code.
     */
    @Override
    protected final void onPlayerError(String errorCode) {
        if (source != null) {
            source.closeResources();
        }

        if (playerView != null) {
            playerView.setViewLock(false);
            playerView.showControls();
            playerView.finishLoading();
            playerView.cancelAutoHide();
            // One specific error code gets its own message: not retryable when the source's
            // playType is 1, retryable otherwise. Every other code shows a generic retryable
            // error.
            if ("0x80000007".equals(errorCode)) {
                if (source != null && source.getInfo() != null && source.getInfo().playType == 1) {
                    playerView.showErrorResource(R.string.vod_player_error_cannot_play_data_corrupted, false);
                } else {
                    playerView.showErrorResource(R.string.vod_player_error_cannot_play_no_data, true);
                }
            } else {
                playerView.showErrorResource(R.string.vod_player_error_cannot_play, true);
            }
            playerView.refreshTopBarControl();
        }

        setPlayerStatus(34);
        stats.reportPlayEnd(2, errorCode);
    }

    /**
     * Dispatches on what: 1 puts a percentage from extra into the loading text, 2 begins an
     * interruption and 3 ends it. Other values are ignored.
     */
    @Override
    protected final void onVideoSize(int what, int extra) {
        switch (what) {
            case 1: {
                if (playerView != null && playerView.isLoadingVisible()) {
                    // extra is clamped to 0..100: -5 shows "0%", 140 shows "100%" and 37 shows
                    // "37%".
                    int progress = Math.min(extra < 0 ? 0 : extra, 100);
                    String percent = String.valueOf(progress) + "%";
                    playerView.setLoadingText(percent);
                }
                break;
            }
            case 2: {
                if (playerView != null) {
                    playerView.showLoading();
                }

                // report the beginning of a playback interruption
                PlayStatTracker playStats = stats;
                int seekFlags = stats.viewMode;
                // Reported only while the tracker is in its interrupting state. Each report
                // increments interruptCount and replaces currentRecord.
                if (playStats.interruptStat.interrupting) {
                    playStats.fillFileInfo();
                    PlayStatTracker.InterruptStat tracker = playStats.interruptStat;
                    if (tracker.interrupting) {
                        tracker.interruptCount++;
                        tracker.currentRecord = new PlayStatTracker.InterruptRecord(tracker.interruptCount, tracker.startTime, seekFlags);
                        PlayStatTracker.InterruptRecord current = tracker.currentRecord;
                        // Elapsed milliseconds since the tracked start, measured with
                        // elapsedRealtime so wall-clock changes do not affect it. The record's
                        // start time is zeroed afterwards.
                        current.stat.endTime = SystemClock.elapsedRealtime() - current.startTime;
                        current.stat.startTime = 0L;
                        PlayReporter.PlaybackStat record = tracker.currentRecord.stat;
                        PlayReporter.ReportEvent info = playStats.stats;
                        String from = playStats.getFrom();
                        String openUrl = playStats.getOpenUrl();
                        StatEvent event = EventBuilder.create("videobox_play", "play_interrupt_begin")
                                .add("filename", info.tag)
                                .add("filetype", info.content)
                                .add("filetime", info.fileTime)
                                .add("from", from)
                                .add("type", info.kind)
                                .add("openurl", openUrl)
                                .add("domain", PlayReporter.getHost2(openUrl))
                                .add("playmode", info.source)
                                .add("player_type", info.version)
                                .add("recycle_mode", info.name);
                        event.add("interrupt_index", record.mode)
                                .add("interrupt_time", record.endTime)
                                .add("seek_flags", record.errorCode);
                        PlayReporter.report(event);
                    }
                }
                break;
            }
            case 3: {
                if (playerView != null) {
                    playerView.finishLoading();
                }
                // Progress is pushed only when neither seeking nor idle. The interruption end is
                // reported afterwards, if one is open.
                if (!isSeekingNow() && !isIdle()) {
                    reportProgress();
                }
                PlayStatTracker playStats = stats;
                if (playStats.interruptStat.interrupting) {
                    playStats.fillFileInfo();
                    playStats.interruptStat.reportInterruptEnd();
                }
                break;
            }
        }
    }

    @Override
    protected final void onPlayState(int playerState) {
        handlePlayerState(playerState);
    }

    /**
     * Sets shouldSeekOnResume so the next saved progress passes true. The delayed finish-loading
     * runs only when the buffering flag is not set.
     */
    @Override
    protected final void onBufferStart() {
        shouldSeekOnResume = true;

        if (playerView != null) {
            if (!buffering) {
                playerView.finishLoadingDelayed();
            }
        }
    }

    /**
     * The render surface is null without a view, and openInternal binds it later. bindPlayer
     * applies the options before the event listener is installed.
     */
    @Override
    protected final PlayerController createPlayer() {
        PlayerController player = new PlayerController();
        SurfaceView surfaceView = playerView != null ? playerView.getRenderView() : null;
        player.init(surfaceView);
        bindPlayer(player);
        player.eventListener = new BasicVodPresenter$3(this);
        return player;
    }

    @Override
    protected final void bindPlayer(PlayerController player) {
        // Option 209 follows hardwareDecode; the other option values are fixed.
        player.setOption(209, hardwareDecode ? "1" : "0");
        player.setOption(504, "0");
        player.setOption(503, "");
        player.setOption(1111, "1");
    }

    /**
     * Maps a player state code to a status, a view state and an observer state. audioOnly is
     * cleared first, so it ends true only for states 4 and 5. Example: state 3 gives status 17,
     * view state 1, observer state 0 and accumulated play time. State 6 gives status 32, and
     * unlisted states only accumulate play time.
     */
    private void handlePlayerState(int playerState) {
        audioOnly = false;
        switch (playerState) {
            case 2:
            case 3: {
                setPlayerStatus(17);
                stats.accumulatePlayTime();
                if (playerView != null) {
                    playerView.onPlayStateChanged(1);
                }
                state.statusMachine.getPlayerObservers().onPlayerStateChanged(0);
                break;
            }
            case 4:
            case 5: {
                setPlayerStatus(16);
                audioOnly = true;
                stats.resumePlayTimer();
                if (playerView != null) {
                    playerView.onPlayStateChanged(3);
                }
                state.statusMachine.getPlayerObservers().onPlayerStateChanged(1);
                break;
            }
            case 6: {
                setPlayerStatus(32);
                stats.accumulatePlayTime();
                break;
            }
            default: {
                stats.accumulatePlayTime();
                break;
            }
        }
    }

    /**
     * Does nothing when the status is unchanged. Example: while status 17 is being announced, a
     * listener that sets 34 stores 34, but no event is sent for that change.
     */
    private void setPlayerStatus(int status) {
        if (state.status != status) {
            int oldStatus = state.status;
            state.status = status;
            if (!state.notifying) {
                state.notifying = true;
                state.statusMachine.notifyStatus(state.status, oldStatus);
                state.notifying = false;
            }
        }
    }

    /**
     * The source is saved only while playing and when elapsedSeconds % 5 == 4 (4, 9, 14 ...), so at
     * most once per five ticks. Observers and the view get every call.
     */
    private void reportProgress() {
        int position = getCurrentPosition();
        int duration = getDuration();

        if (source != null) {
            if (isPlayingState()) {
                if ((elapsedSeconds % 5) == 4) {
                    source.onProgress(position, duration, shouldSeekOnResume);
                }
            }
        }

        state.statusMachine.getPlayerObservers().onPlayerProgress(position, duration);
        state.statusMachine.notifyPosition(position, duration);

        updateProgressView(position, duration);
    }

    /**
     * The view receives the duration first and the position twice. The record button is disabled
     * when less than 3000 ms remain and no recording runs. Example: duration 60000 and position
     * 58000 leave 2000 ms, so the button is disabled unless recording.
     */
    private void updateProgressView(int position, int duration) {
        if (playerView != null) {
            playerView.updateProgress(duration, position, position);
            if (!isRecording() && (duration - position < 3000)) {
                playerView.setRecordBtnEnable(false);
            } else {
                playerView.setRecordBtnEnable(true);
            }
        }
    }

    /**
     * Only an Activity context has a window to flag; with any other context nothing changes.
     */
    public final void setKeepScreenOn(boolean keepScreenOn) {
        if (playerView != null && playerView.getContext() instanceof Activity) {
            Window window = ((Activity) playerView.getContext()).getWindow();

            if (keepScreenOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Clears every playback flag and the focus mode; errorCode is left as it is.
     */
    public final void resetFlags() {
        failed = false;
        ready = false;
        opening = false;
        buffering = false;
        seeking = false;
        pausedByUser = false;
        autoResume = false;
        focusMode = 0;
    }

    /**
     * The default canPlay returns false, and onOpenResult treats a null condition the same way.
     */
    public static class PlayCondition {
        public boolean canPlay() {
            return false;
        }
    }
}
