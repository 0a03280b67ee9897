/*
 * Wraps a core APlayerAndroid, held through a PlayerController, with open, play, pause, seek and
 * close operations, audio focus handling and a one-second progress ticker. Subclasses supply the
 * Controller hooks, player creation, binding and the event callbacks. openSource resets the flags
 * and then either waits for a streamable source's prepare callback or prepares the source
 * synchronously; openInternal then creates the player if needed and opens a file descriptor or a
 * URI. Player results come back through PlayerEventListener, which maps messages and buffer
 * percentages onto the abstract hooks. The ready, opening, focusMode and pausedByUser flags are
 * shared by these paths, and all posted work runs on the main-looper handler.
 */
package com.cyvolio.vodplayer.basic;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.aplayer.APlayerAndroid;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.basic.playback.MediaPlayback;
import com.cyvolio.vodplayer.basic.playback.PlayerController;
import com.cyvolio.vodplayer.util.DeviceControl;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.PlaybackSession;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/**
 * 播放器基类.
 * 功能：对播放器核心API封装（打开、播放、暂停、seek、关闭），处理音频焦点；
 * 提供统计播放数据的信号锚点；
 */
public abstract class BasePlayer implements MediaPlayback, PlayerCommands {

    /**
     * Log tag given by the subclass constructor; PlayerEventListener also logs state changes under
     * it.
     */
    private final String tag;

    //播放源控制
    public MediaSource source;
    /**
     * Null until openInternal creates it through createPlayer, and set back to null by
     * releasePlayer; every accessor here checks it, then checks controller.player, before touching
     * the core player.
     */
    @Nullable public PlayerController player;

    /**
     * Subclass hooks, each run beside the matching core call: open from openSource before the
     * source is prepared, play, pause, seek and close after the player call, and onOpened once
     * openInternal has handed the source to the player.
     */
    abstract class Controller {
        abstract void open();
        abstract void play();
        abstract void close();
        abstract void pause();
        abstract void seek();
        abstract void onOpened();
    }
    @NonNull
    protected abstract Controller getController();

    /**
     * A nonzero errorCode makes hasError true. ready gates start, seek and pause. opening makes
     * openSource ignore repeated calls, and it lets start or pause before readiness record intent
     * in pausedByUser.
     */
    public int errorCode = 0;
    public boolean ready = false;
    public boolean opening = false;
    public boolean failed = false;
    public boolean autoResume = true;
    /**
     * 0 means no audio focus loss is recorded; the focus listener sets 1 through setFocusMode, and
     * startPlayback, tryResume and openSource put it back to 0.
     */
    public int focusMode = 0;
    boolean buffering;
    boolean released = false;
    boolean seeking = false;
    boolean pausedByUser = false;
    public boolean stopRequested = false;

    /**
     * Also hands the source to stats, so the tracker reports against the same object.
     */
    public final void setSource(MediaSource src) {
        source = src;
        stats.source = source;
    }

    @Nullable public PlaybackSession sourceWrapper;

    /**
     * A null wrapper leaves the stats recycle mode unchanged.
     */
    public final void setSourceWrapper(PlaybackSession wrapper) {
        sourceWrapper = wrapper;
        if (wrapper != null)
            stats.setRecycleMode(wrapper.state);
    }

    /**
     * Bound to the main looper, so the ticker, the buffer timeout and the deferred open all run on
     * the UI thread whatever thread posts them.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });
    public final PlayStatTracker stats = new PlayStatTracker();

    protected BasePlayer(String tag) {
        this.tag = tag;
    }

    public interface StateListener {
        /**
         * @param state 当前状态
         * @param oldState 之前的状态
         */
        void onPlayStateChange(int state, int oldState);
    }

    public abstract void addListener(PlayerListener listener);
    public abstract void removeListener(PlayerListener listener);

    /**
     * 播放器处于打开中状态
     */
    public final boolean isIdle() {
        // True only when the core player reports state 1; false when there is no controller or no
        // core player.
        if (player != null) {
            PlayerController controller = player;
            if (controller.player != null && controller.player.getState() == 1) {
                return true;
            }
        }
        return false;
    }

    /// playing ///
    @Override
    public final int getDuration() {
        // 0 when no controller exists.
        if (player != null)
            return player.getDuration();
        return 0;
    }
    @Override
    public final int getCurrentPosition() {
        if (player != null)
            return player.getPosition();
        return 0;
    }

    /**
     * Reads the controller's flag, which seekTo sets; this is separate from this class's own
     * seeking field, which startPlayback clears.
     */
    public final boolean isSeekingNow() {
        return player != null && player.seeking;
    }

    public abstract boolean isLive();
    /**
     * 当前播放状态之暂停
     * @see #isPlayingState()
     */
    public final boolean isPausedState() {
        // States 2 and 3 count as paused. isPlayingState uses 4 and 5, and isIdle uses 1, so the
        // three checks never overlap.
        if (player != null) {
            PlayerController controller = player;
            boolean paused = false;
            if (controller.player != null) {
                int state = controller.player.getState();
                paused = state == 3 || state == 2;
            }
            if (paused) {
                return true;
            }
        }
        return false;
    }
    /**
     * 当前播放状态之播放
     */
    @Override
    public final boolean isPlayingState() {
        if (player != null) {
            PlayerController controller = player;
            boolean playing = false;
            if (controller.player != null) {
                int state = controller.player.getState();
                playing = state == 5 || state == 4;
            }
            if (playing) {
                return true;
            }
        }
        return false;
    }

    //秒级计时器
    long elapsedSeconds = 0;
    /**
     * Adds one to elapsedSeconds each second and calls onProgress only while ready. It reposts
     * itself until stopProgressTimer removes it, and startPlayback removes any pending run before
     * posting, so repeated starts do not stack tickers.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds ++;
            if (ready) {
                onProgress();
            }
            handler.postDelayed(progressTicker, 1000);
        }
    };
    protected abstract void onProgress();

    /**
     * Cancels a pending bufferTimeout, so a state set after a seek keeps the 3-second fallback
     * from overwriting it with 0.
     */
    final void setPlayState(int state) {
        handler.removeCallbacks(bufferTimeout);
        stats.viewMode = state;
    }
    protected abstract void onPlayState(int playState);

    protected abstract void onPlayerError(String error);

    protected abstract void onOpened();
    protected abstract void onOpenError(String error);

    @CallSuper public void onDetach() {
        released = true;
    }

    /**
     * autoResume is reset on each call. When already paused it becomes false, so a later tryResume
     * leaves that pause alone. When playing, playback is paused and onPrepared runs, with
     * autoResume left true.
     */
    public final void setFocusMode(int focusMode) {
        this.focusMode = focusMode;
        autoResume = true;
        if (isPausedState()) {
            //已暂停，焦点恢复后不自动播放
            autoResume = false;
            return;
        }
        if (isPlayingState()) {
            //播放中，暂停播放
            pausePlayback();
            onPrepared();
        }
    }

    public abstract void onPrepared();

    /**
     * seek完成后回调
     */
    protected abstract void onBufferStart();

    /**
     * 缓冲状态变化
     *
     * @param status 1 缓冲中，2 开始缓冲，3 缓冲完成
     * @param num 缓冲百分比
     */
    protected abstract void onVideoSize(int status, int num);

    /**
     * Clears the loss and restarts only when ready, autoResume and no seeking hold. Example:
     * playing, focus lost, setFocusMode(1) pauses with autoResume true, then tryResume restarts
     * playback.
     */
    public final void tryResume() {
        focusMode = 0;
        if (ready && autoResume && !seeking) {
            startPlayback();
        }
    }

    /**
     * transientLoss and lossTime live inside the listener, so they persist across callbacks.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        private boolean transientLoss = false;

        private long lossTime = 0;

        @Override
        public void onAudioFocusChange(int focusState) {
            switch (focusState) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 重新获得焦点：仅在短暂丢失后1.5秒内恢复时才自动恢复播放
                    hasAudioFocus = true;
                    // Example: a duck loss at 10000 ms and a gain at 11200 give 1200 < 1500, so
                    // playback resumes; a gain at 12000 gives 2000, so it stays paused. Plain
                    // transient or full losses never set transientLoss, so they never auto-resume
                    // here.
                    if (transientLoss) {
                        transientLoss = lossTime > 0 && (SystemClock.elapsedRealtime() - lossTime) < 1500;
                    }
                    if (isPausedState() && isAudioFocusLost() && focusMode == 1 && transientLoss) {
                        tryResume();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    hasAudioFocus = false;
                    // A duck loss pauses only non-live content that is playing and has no loss
                    // already recorded; live streams keep playing.
                    if (!isAudioFocusLost() && isPlayingState() && !isLive()) {
                        setFocusMode(1);
                        transientLoss = true;
                        lossTime = SystemClock.elapsedRealtime();
                        return;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    hasAudioFocus = false;
                    // Unlike ducking, these losses pause live streams too.
                    if (!isAudioFocusLost() && isPlayingState()) {
                        setFocusMode(1);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    public final boolean isAudioFocusLost() {
        return focusMode != 0;
    }
    /**
     * Posted 3 seconds after a seek completes; it sets state 0 unless a setPlayState call removes
     * it first.
     */
    private Runnable bufferTimeout = new Runnable() {
        @Override
        public void run() {
            setPlayState(0);
        }
    };

    /**
     * 播放器事件处理
     */
    public class PlayerEventListener implements PlayerController.PlayerCallback {
        @Override
        @CallSuper public final void onPlayStateChange(int state, int oldState) {
            Log.i(tag, "APlayerAndroid - onPlayStateChange currentState = " + state + " from oldState = " + oldState);
            // After release or onDetach, state changes are still logged but are not forwarded.
            if (released) return;

            onPlayState(state);
        }

        /**
         * 播放完成
         */
        @Override
        public final void onPlayComplete() {
        }

        @Override
        @CallSuper public final void onBufferPercent(int percent) {
            if (released) return;
            // Status 1 means still buffering, 2 means the first report after not buffering, and 3
            // means 100 was reached. Example: 20 gives 2 and sets buffering, 60 gives 1, 100 gives
            // 3 and clears buffering, and a later 30 gives 2 again.
            int s = 1;
            if (percent == 100) {
                buffering = false;
                s = 3;
            }
            else if (!buffering) {
                buffering = true;
                s = 2;
            }

            onVideoSize(s, percent);
        }

        @Override
        @CallSuper public final void onPlayerMessage(String message) {
            // "0x0" gives a failed open result, "0x1" a successful one, "0x80000001" is dropped,
            // and any other text goes to onPlayerError.
            if ("0x0".contentEquals(message)) {
                onOpenResult(false);
            } else if ("0x1".contentEquals(message)) {
                onOpenResult(true);
            } else if ("0x80000001".contentEquals(message)) {
                // 该消息不做处理
            } else {
                onPlayerError(message);
            }
        }

        @Override
        @CallSuper public final void onOpenComplete(boolean ret) {
            // Success is posted so onOpened runs on the main thread; failure calls onOpenError
            // directly on the calling thread.
            if (ret) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onOpened();
                    }
                });
            }
            else {
                onOpenError("PlayerOpenFailException");
            }
        }

        @Override
        public final void onSeekComplete() {
            // The timeout is scheduled before onBufferStart, so a setPlayState made inside that
            // hook already cancels it.
            handler.postDelayed(bufferTimeout, 3000);
            onBufferStart();
        }

        @Override
        public final void onFirstFrame() {
        }

        @Override
        public void onPlayerEvent() {
        }
    }

    private boolean hasAudioFocus;

    public abstract Context getContext();

    public final void startPlayback() {
        // Before ready, this only records the intent to play (when opening) by clearing
        // pausedByUser, and returns.
        if (!ready) {
            if (opening) {
                pausedByUser = false;
            }
            return;
        }
        if (player == null) {
            return;
        }
        pausedByUser = false;
        seeking = false;
        PlayerController controller = player;
        if (controller.player != null) {
            controller.player.play();
        }
        focusMode = 0;
        getController().play();
        // audioFocusListener is null after release, which skips the request.
        if (!hasAudioFocus && audioFocusListener != null) {
            DeviceControl.getInstance();
            hasAudioFocus = DeviceControl.getAudioManager().requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            Log.e(tag, "requestAudioFocus--mHasAudioFocus=" + hasAudioFocus);
        }
        // Restarts the second counter and the ticker from zero on every start.
        elapsedSeconds = 0;
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, 1000);
    }

    public final void seekTo(int msec) {
        // Ignored until ready. controller.seeking is marked before setPosition, and
        // getController().seek() runs whenever a controller exists, even without a core player.
        if (!ready) {
            return;
        }
        Log.i(tag, "seek: " + msec + "=" + PlayerLaunchers.formatDuration(msec, false));

        if (player != null) {
            PlayerController controller = player;
            if (controller.player != null) {
                controller.seeking = true;
                controller.player.setPosition(msec);
            }
            getController().seek();
        }
    }

    public final void stopPlayback() {
        if (player != null) {
            PlayerController controller = player;
            if (controller.player != null) {
                controller.player.close();
            }
        }
        // Closes the player but does not clear ready or release it; stats records the end with
        // code 1 and an empty reason.
        getController().close();
        stats.reportPlayEnd(1, "");
        stopProgressTimer();
    }

    /**
     * 暂停播放
     */
    public final void pausePlayback() {
        // Before ready, only a pause during opening is recorded, so the pending open can honor it.
        if (!ready) {
            if (opening)
                pausedByUser = true;
            return;
        }
        if (player != null) {
            PlayerController controller = player;
            if (controller.player != null) {
                controller.player.pause();
            }
            getController().pause();
        }
    }

    public final void openSource() {
        if (source == null) {
            return;
        }
        // Repeated calls while opening are ignored; the flags are reset before controller.open.
        if (opening) {
            return;
        }
        opening = true;
        ready = false;
        failed = false;
        buffering = false;
        pausedByUser = false;
        focusMode = 0;
        getController().open();
        // Streamable sources open later. The callback checks source identity both when called and
        // when the posted runnable runs, so if setSource has since replaced the source, the stale
        // prepare does not open it.
        if (source.isStreamable()) {
            source.setPrepareCallback(new MediaSource.SourceCallback() {
                @Override
                public void onPrepared(final MediaSource prepared) {
                    if (prepared == source) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (prepared == source) {
                                    openInternal();
                                }
                            }
                        });
                    }
                }
            });
            return;
        }
        final Context context = getContext();
        // Other sources are prepared synchronously. FileNotFoundException and SecurityException go
        // to onOpenError and skip openInternal; other exceptions propagate to the caller.
        try {
            source.prepare(context);
            openInternal();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onOpenError("FileNotFoundException");
        } catch (SecurityException e) {
            e.printStackTrace();
            onOpenError("SecurityException");
        }
    }

    /**
     * 创建播放器并打开播放源
     */
    private void openInternal() {
        // The controller is reused across opens and is created only the first time.
        if (player == null) {
            player = createPlayer();
        }
        assert player != null;

        boolean isSuccess = false;
        stats.playStage = "open";
        PlayStatTracker.LoadingTrace loading = stats.loadTrace;
        // When the trace is finished, the fetch time is the gap from startTime to now. Example:
        // startTime 1000 and open at 1800 give fetchDuration and duration 800.
        if (loading.finished) {
            loading.openStartTime = SystemClock.elapsedRealtime();
            loading.fetchDuration = loading.openStartTime - loading.startTime;
            loading.duration = loading.fetchDuration;
        }

        // 如果fileDescriptor不为空，则直接使用fd进行文件播放，否则使用Url
        if (source.getFileDescriptor() != null) {
            FileDescriptor fd = source.getFileDescriptor();
            if (fd == null) {
                onOpenError("SourceUriEmptyException");
            } else {
                Log.i(tag, "openPlayer fileDescriptor = "
                        + fd);
                if (player == null) {
                    onOpenError("PlayerNotCreateException");
                } else {
                    // bindPlayer runs before open, so the subclass is attached before any open
                    // result can arrive.
                    bindPlayer(player);
                    PlayerController controller = player;
                    if (controller.player != null) {
                        Log.i(tag, "open--fileDescriptor=" + fd);
                        controller.player.open(fd);
                    }
                    isSuccess = true;
                }
            }
        } else {
            Log.i(tag,
                    "openDataSource--url=" + source.getUri());
            if (source != null && player != null) {
                String title = source.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    // A non-empty title is passed to the player as option 1107.
                    player.setOption(1107, title);
                }
            }

            String uri = source.getUri();
            if (TextUtils.isEmpty(uri)) {
                onOpenError("SourceUriEmptyException");
            } else if (player == null) {
                onOpenError("PlayerNotCreateException");
            } else {
                if (player != null) {
                    // Only the URI path resets the player before binding; the descriptor path does
                    // not.
                    player.reset();
                    bindPlayer(player);
                    // URIs with the loopback prefix get option 1109 set to "0".
                    if (uri.startsWith("http://127.0.0.1")) {
                        player.setOption(1109, "0");
                    }
                }
                PlayerController controller = player;
                if (controller.player != null) {
                    controller.player.open(uri);
                }
                isSuccess = true;
            }
        }
        // controller.onOpened runs only when an open was issued; the error branches report through
        // onOpenError instead.
        if (isSuccess) {
            getController().onOpened();
        }
    }

    protected abstract void onOpenResult(boolean ret);

    protected final boolean hasError() {
        return errorCode != 0;
    }

    @CallSuper
    public void release() {
        // The listener is nulled after abandoning focus, so later startPlayback calls and repeated
        // releases make no focus calls. The player and the ticker are left as they are.
        released = true;
        if (audioFocusListener != null) {
            abandonAudioFocus();
            audioFocusListener = null;
        }
    }

    protected final void stopProgressTimer() {
        handler.removeCallbacks(progressTicker);
    }

    protected final void abandonAudioFocus() {
        DeviceControl.getInstance();
        DeviceControl.getAudioManager().abandonAudioFocus(audioFocusListener);
    }

    protected abstract void bindPlayer(PlayerController player);

    protected final void releasePlayer() {
        // The field is nulled first so other methods see no player. All listeners are cleared
        // before destroy so no callbacks reach this object during teardown, and then two of the
        // player's view fields are cleared by name.
        PlayerController player = this.player;
        this.player = null;
        if (player != null) {
            APlayerAndroid aPlayer = player.player;
            player.player = null;
            player.eventListener = null;
            if (aPlayer != null) {
                aPlayer.setOnOpenCompleteListener(null);
                aPlayer.setOnPlayCompleteListener(null);
                aPlayer.setOnPlayStateChangeListener(null);
                aPlayer.setOnSeekCompleteListener(null);
                aPlayer.setOnBufferListener(null);
                aPlayer.setOnShowSubtitleListener(null);
                aPlayer.setOnReCreateHwDecoderListener(null);
                aPlayer.setOnFirstFrameRenderListener(null);

                aPlayer.destroy();
                PlayerController.clearField(aPlayer, "mSubtilteview");
                PlayerController.clearField(aPlayer, "mSurfaceview");
            }
        }
    }

    /**
     * Called lazily from openInternal when no controller exists.
     */
    protected abstract PlayerController createPlayer();

}
