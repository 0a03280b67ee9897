/*
 * Drives the on-screen UI of a video-on-demand player view. It binds the inflated layout's top
 * bar, bottom bar, center play button, lock button, gesture layer, loading, error and poster
 * views, and forwards taps, drags and gestures to an externally set PlayerCommands as integer
 * action codes. Playback state arrives through onPlayStateChanged and setPlayerState, which toggle
 * widgets and record the intended visibility in the shared UiParam. Loading and gesture callbacks
 * later restore the center play button and center controls from those flags. Controls hide through
 * a 5000 ms posted runnable that each interaction re-arms, and the lock button runs its own 5000
 * ms timer. onFinishInflate must run before most methods, since they use the bars, loading view
 * and error view it creates.
 */
package com.cyvolio.vodplayer.basic.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltetix.app.common.util.DeviceUtils;
import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.PlayerCommands;
import com.cyvolio.vodplayer.basic.RecordControlPanel;
import com.cyvolio.vodplayer.basic.ResolutionMenuBase;
import com.cyvolio.vodplayer.basic.playback.MediaPlayback;
import com.cyvolio.vodplayer.basic.widget.PlayerSeekBar;
import com.cyvolio.vodplayer.share.VideoScreenshotSaver;

public class BasicVodPlayerView extends BaseVodPlayerView {
    /**
     * Shared UI flags read by the gesture listener, the loading callbacks and the state handlers.
     * The public offsets, source URL and scale size are only stored here; nothing in this class
     * reads them.
     */
    public UiParam uiParam = new UiParam();

    /**
     * Remembers intended visibility and lock flags, so a widget hidden only temporarily (by
     * loading or a gesture) can be restored later. The duration, currentPosition and
     * secondaryPosition fields written by updateProgress come from ViewHolderBase.
     */
    public static final class UiParam extends ViewHolderBase {
        /**
         * Intended visibility of the center play button. A gesture hides the view without clearing
         * this flag, so the button reappears when the gesture ends or loading finishes.
         */
        boolean centerPlayShown = false;
        boolean audioOnly = false;
        /**
         * Intended visibility of the bottom bar's center controls. This is separate from the
         * method controlsVisible(), which checks the bars' root views. hideCenterControls(true)
         * leaves this flag set so the controls can be restored.
         */
        boolean controlsVisible = true;
        /**
         * The caller's choice for move gestures. onPlayStateChanged first disables gestures for
         * every state and re-applies this value only in states 1 and 3.
         */
        boolean gestureEnabled = false;
        /**
         * While true, showControls keeps the bars hidden and the gesture delegate reports the
         * controls as locked.
         */
        public boolean viewLocked = false;
        /**
         * Set by setViewClickLocked. When true, toggleControls returns at once, and gestures treat
         * the view as locked.
         */
        boolean clickLocked = false;
        public int startOffset; 
        public int endOffset; 
        public String sourceUrl; 
        public ScaleSize scaleSize; 
        /**
         * Last value passed to setPlayerState; showUseGuideIfNeeded proceeds only when it is 0.
         */
        int playState;
    }

    /**
     * Queried by the gesture delegate for position and duration, and by setPlayerState for
     * isPlayingState. While it is null, gestures see 0 for both values.
     */
    MediaPlayback mediaPlayback;

    @Nullable
    View centerPlayButton;

    @Nullable
    private GuideView guideView;
    /**
     * Parent searched in onFinishInflate for the bars, the center play button and the view stubs;
     * it must exist in the layout.
     */
    private RelativeLayout controlsContainer;

    @Nullable
    private ImageView posterView;

    @Nullable
    private ImageView lockButton;
    public SurfaceView renderView;

    @Nullable
    private PlayerGestureView gestureView;

    /**
     * Optional extension bound to the top bar root. setTopBarVisible and refreshTopBarControl
     * forward to it only when it is set.
     */
    private ResolutionMenuBase topBarControl;

    @Nullable
    private RecordControlPanel recordShareControl; // 存放录屏、分享控件的面板

    private TopBar topBar;
    BottomBar bottomBar;
    /**
     * Receives every user action as an integer code. Every use checks it for null, so taps made
     * before setPlayerActionSender are dropped.
     */
    PlayerCommands playerActionSender;

    private ErrorView errorView;
    private LoadingView loadingView;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private View.OnClickListener controlClickListener;

    // 正在拖动进度条时不更新进度
    boolean isSeeking = false;
    /**
     * True only when the last setPlayerState value was 0. It starts true, and showLockButton does
     * nothing while it is false.
     */
    private boolean playingState = true;
    /**
     * When false, scheduleAutoHide only removes the pending task and never posts a new one.
     */
    private boolean autoHideEnabled = true;

    /**
     * One shared instance, so removeCallbacks can cancel the pending hide before scheduleAutoHide
     * reposts it with a 5000 ms delay.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public final void run() {
            hideControls();
        }
    };

    /**
     * Posted 5000 ms after the lock button appears or is tapped. It is removed before each repost,
     * so repeated taps extend the timeout instead of stacking several.
     */
    Runnable hideLockTask = new Runnable() {
        @Override
        public final void run() {
            hideLockButton();
        }
    };

    // <editor-fold desc="Lifecycle">

    public BasicVodPlayerView(Context context) {
        super(context);
    }

    public BasicVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        renderView = (SurfaceView) findViewById(R.id.player_render_view);

        posterView = (ImageView) findViewById(R.id.player_poster_view);

        controlsContainer = (RelativeLayout) findViewById(R.id.player_controls_container);

        // TopBar accepts a missing bar view. BottomBar needs one, because its constructor looks up
        // children on the root directly.
        topBar = new TopBar(controlsContainer.findViewById(R.id.player_top_bar));
        bottomBar = new BottomBar(controlsContainer.findViewById(R.id.player_bottom_bar));

        errorView = new ErrorView((ViewStub) controlsContainer.findViewById(R.id.player_error_view_stub));
        errorView.retryClickListener = new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (playerActionSender != null) {
                    playerActionSender.onAction(5);
                }
            }
        };

        // The guide stub is optional. Without it guideView stays null, and showUseGuideIfNeeded
        // exits before clearing the stored preference.
        View useGuideStub = controlsContainer.findViewById(R.id.player_use_guide_view_stub);
        if (useGuideStub != null) {
            guideView = new GuideView((ViewStub) useGuideStub);
        }

        // Tapping the top bar itself only restarts the hide timer, so the controls stay up while
        // the user works in it.
        bindClick(topBar.rootView, new OnClickListener() {
            @Override
            public final void onClick(View v) {
                scheduleAutoHide();
            }
        });

        // Shared by both play/pause buttons. The code sent follows bottomBar.playState as last set
        // by setPlayPauseButtonType: PLAY sends 1 and PAUSE sends 2. The hide timer restarts even
        // when no sender is set.
        controlClickListener = new OnClickListener() {
            @Override
            public final void onClick(View v) {
                scheduleAutoHide();
                if (bottomBar == null || playerActionSender == null) return;
                if (bottomBar.playState == BottomBar.PLAY_BTN_STATE_PLAY) {
                    playerActionSender.onAction(1);
                } else if (bottomBar.playState == BottomBar.PLAY_BTN_STATE_PAUSE) {
                    playerActionSender.onAction(2);
                }
            }
        };
        // The skip buttons send their codes without restarting the hide timer, unlike play/pause
        // and fullscreen.
        bindClick(bottomBar.skipPrevButton, new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (playerActionSender == null) return;
                playerActionSender.onAction(7);
            }
        });

        bindClick(bottomBar.skipNextButton, new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (playerActionSender == null) return;
                playerActionSender.onAction(8);
            }
        });

        bindClick(bottomBar.playPauseButton2, controlClickListener);
        bindClick(bottomBar.playPauseButton, controlClickListener);
        // Looked up inside the controls container and may be null. bindClick then skips it, and
        // showCenterPlay and hideCenterPlay only update the flag.
        centerPlayButton = controlsContainer.findViewById(R.id.player_center_play);
        bindClick(centerPlayButton, new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (playerActionSender != null) {
                    playerActionSender.onAction(4);
                }
            }
        });

        // 进度条拖动监听
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            // Only user drags refresh the time label. Programmatic setProgress calls from
            // BottomBar.setProgress pass fromUser false and are ignored here.
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && bottomBar != null) {
                    bottomBar.updatePlayTime(progress);
                }
            }

            // Setting isSeeking stops updateProgress from moving the thumb or the time label
            // during the drag. Cancelling the hide timer keeps the controls from disappearing
            // mid-drag.
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
                cancelAutoHide();
            }

            // The seek is sent once, on release, with the bar's final progress. For example,
            // releasing at 42000 sends code 9 with 42000 and a null extra, then restarts the 5000
            // ms hide timer.
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                scheduleAutoHide();
                if (playerActionSender != null) {
                    playerActionSender.onActionWithArgs(9, seekBar.getProgress(), null);
                }
            }
        };
        // The same listener is attached to any external seek bar by setExternalSeekBar, so both
        // bars feed the same seek path.
        if (bottomBar.progressBar != null) bottomBar.progressBar.setOnSeekBarChangeListener(seekBarListener);

        bindClick(bottomBar.fullscreenButton, new OnClickListener() {
            @Override
            public final void onClick(View view) {
                scheduleAutoHide();
                if (playerActionSender != null) {
                    playerActionSender.onAction(6);
                }
            }
        });

        gestureView = (PlayerGestureView) findViewById(R.id.player_gesture_view);
        if (gestureView != null) {
            gestureView.setViewListener(new PlayerGestureView.GestureViewListener() {
                @Override
                public final void onGestureStateChanged(int gesture) {
                    // 手势状态为0时，隐藏中心播放键和中部控制区
                    if (gesture == 0) {
                        // Passing true keeps uiParam.controlsVisible, so the else branch can bring
                        // the center controls back when the gesture state changes again.
                        hideCenterControls(true);
                        if (centerPlayButton != null && uiParam.centerPlayShown) {
                            centerPlayButton.setVisibility(GONE);
                        }
                    }
                    // 否则按之前的状态重新显示中心播放键和中部控制区
                    else {
                        if (centerPlayButton != null && uiParam.centerPlayShown) {
                            showCenterPlay();
                        }
                        if (uiParam.controlsVisible) {
                            showCenterControls();
                        }
                    }
                }
            });
            // Lets the gesture layer read progress and seek through the same code 9 path as the
            // seek bar. The long position is narrowed to int for the action argument.
            gestureView.setDelegate(new PlayerGestureView.GestureDelegate() {
                @Override
                public final int getCurrentPosition() {
                    return mediaPlayback != null ? mediaPlayback.getCurrentPosition() : 0;
                }

                @Override
                public final int getDuration() {
                    return mediaPlayback != null ? mediaPlayback.getDuration() : 0;
                }

                @Override
                public final void seekTo(long progress) {
                    if (playerActionSender != null) {
                        playerActionSender.onActionWithArgs(9, (int) progress, null);
                    }
                }

                @Override
                public final boolean isControlLocked() {
                    // Gestures are blocked by either the full view lock or the click lock.
                    return uiParam.viewLocked || uiParam.clickLocked;
                }
            });
        }

        loadingView = new LoadingView(findViewById(R.id.player_loading_indicator_view));

        lockButton = (ImageView) findViewById(R.id.btn_lock);
        // The lock button starts hidden. Its listener hides the controls before locking and
        // unlocks before showing them, because showControls returns early while the view is
        // locked.
        if (lockButton != null) {
            lockButton.setVisibility(GONE);
            lockButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (!uiParam.viewLocked) {
                        // Lock the view
                        hideControls();
                        setViewLock(true);
                        String str = getResources().getString(
                                R.string.vod_player_toast_play_lock);
                        ToastUtil.showTextWithDuration(getContext(), str, 1);
                    } else {
                        // Unlock the view
                        setViewLock(false);
                        showControls();
                        String str = getResources().getString(
                                R.string.vod_player_toast_play_unlock);
                        ToastUtil.showTextWithDuration(getContext(), str, 1);
                    }
                    // Each tap restarts the 5000 ms timer that slides the lock button out.
                    removeCallbacks(hideLockTask);
                    postDelayed(hideLockTask, 5000);
                }
            });
        }
    }

    /**
     * Null-tolerant so optional layout views can be passed without checks.
     */
    private static void bindClick(@Nullable View view, OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public BasicVodPlayerView.UiParam getUiParam() {
        return uiParam;
    }

    public SurfaceView getRenderView() {
        return renderView;
    }

    //播放源
    public MediaPlayback getMediaPlayback() {
        return mediaPlayback;
    }

    public void setMediaPlayback(MediaPlayback mediaPlayback) {
        this.mediaPlayback = mediaPlayback;
    }

    // 设置返回按钮的监听
    public void setOnBackClickListener(OnClickListener listener) {
        // The back button lives inside the top bar. When the bar or the button is missing, the
        // listener is dropped without effect.
        if (topBar == null) return;

        if (topBar.rootView != null) {
            View backButton = topBar.rootView.findViewById(R.id.iv_back);
            if (backButton != null) {
                backButton.setOnClickListener(listener);
            }
        }
    }

    // <editor-fold desc="Controller">

    // Binds commands used by controllers: play, pause, stop...
    public void setPlayerActionSender(PlayerCommands playerActionSender) {
        this.playerActionSender = playerActionSender;
    }

    public void setOnGestureListener(PlayerGestureView.GestureListener listener) {
        // Forwarded only when the layout has a gesture layer; otherwise the listener is ignored.
        if (gestureView != null) {
            gestureView.setListener(listener);
        }
    }

    // <editor-fold desc="PlayerGestureView">

    public void setGestureControlEnable(boolean enable) {
        // Stored so onPlayStateChanged can reapply it. The immediate effect lasts only until the
        // next state change, which first turns gestures off.
        uiParam.gestureEnabled = enable;
        setGestureControlEnableInternal(enable);
    }

    private void setGestureControlEnableInternal(boolean enable) {
        if (gestureView != null) {
            gestureView.setEnableMoveGesture(enable);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Share, Record, Snapshot">

    public RecordControlPanel getRecordShareControl() {
        return recordShareControl;
    }

    public void setRecordShareControl(RecordControlPanel recordControlPanel) {
        // Wires the panel to this view's layout. It looks up the record bar and share layouts and
        // their children, hides both panels, and registers the panel itself as click listener for
        // the snapshot, cancel and done views. The share and record layouts and their children
        // must exist, since they are dereferenced directly.
        this.recordShareControl = recordControlPanel;
        if (recordShareControl != null) {
            RecordControlPanel panel = recordShareControl;
            panel.playerView = this;
            panel.recordPanel = (ViewGroup) panel.playerView.findViewById(R.id.layout_record_bar);
            panel.controlsPanel = (ViewGroup) panel.playerView.findViewById(R.id.layout_share);
            panel.bottomPanel = (LinearLayout) panel.playerView.findViewById(R.id.layout_share_guide);
            // Built from panel.player, so the panel's player must be assigned before this call.
            panel.shareHelper = new VideoScreenshotSaver(panel.player);
            panel.controlsPanel.setVisibility(GONE);
            panel.snapshotLayout = (LinearLayout) panel.controlsPanel.findViewById(R.id.layout_snapshot);
            panel.snapshotImage = (ImageView) panel.controlsPanel.findViewById(R.id.image_snapshot);
            panel.snapshotLayout.setOnClickListener(panel);
            panel.snapshotButton = (ImageButton) panel.controlsPanel.findViewById(R.id.btn_snapshot);
            panel.recordButton = (ImageButton) panel.controlsPanel.findViewById(R.id.btn_record);
            panel.hideRecordButtons();
            panel.recordPanel.setVisibility(GONE);
            panel.progressMarker = panel.recordPanel.findViewById(R.id.view_line);
            panel.recordProgress = (ProgressBar) panel.recordPanel.findViewById(R.id.pbr_record_progress);
            // Range 0..10000, reset to empty each time a panel is attached.
            panel.recordProgress.setMax(10000);
            panel.recordProgress.setProgress(0);
            panel.recordTimeText = (TextView) panel.recordPanel.findViewById(R.id.tv_recording_tip);
            panel.recordHint = (TextView) panel.recordPanel.findViewById(R.id.tv_record_cancel);
            panel.recordHint.setOnClickListener(panel);
            panel.recordIcon = (ImageView) panel.recordPanel.findViewById(R.id.iv_record_done);
            panel.recordIcon.setOnClickListener(panel);
        }
    }

    /**
     * 设置录屏按钮是否可用
     */
    public void setRecordBtnEnable(boolean booleanValue) {
        // Needs a panel attached through setRecordShareControl, which has already looked up
        // recordButton.
        if (recordShareControl != null) {
            recordShareControl.recordButton.setEnabled(booleanValue);
        }
    }

    // </editor-fold>

    @Override
    public final void onPlayStateChanged(int i) {
        // Base handling runs first. Gestures are then turned off for every state and re-enabled
        // from uiParam.gestureEnabled only in states 1 and 3. Codes outside -2, -1, 0, 1, 3 and 4
        // change only the gesture switch and run the recording check.
        super.onPlayStateChanged(i);
        setGestureControlEnableInternal(false);
        switch (i) {
            // Resets the view: it unlocks, shows the center play button and the full controls,
            // clears any error, and dismisses loading at once instead of after a delay.
            case -2: {
                setViewLock(false);
                showCenterPlay();
                showControls();
                hideError();
                finishLoading();
            }
                break;
            case -1: {
                // Dismisses loading after 400 ms, and only if loading is currently visible.
                finishLoadingDelayed();
            }
                break;
            // States 0 and 4 run the same steps: the play icon, no center play button, and center
            // controls hidden with their flag cleared.
            case 0: 
            {
                setPlayPauseButtonType(BottomBar.PLAY_BTN_STATE_PLAY);
                hideCenterPlay();
                hideCenterControls(false);
            }
                break;
            case 1: {
                setGestureControlEnableInternal(uiParam.gestureEnabled);

                setPlayPauseButtonType(BottomBar.PLAY_BTN_STATE_PLAY);

                // While loading is visible only the flags are set, and finishLoading later shows
                // both widgets from them. This break leaves the switch, not the method, so the
                // recording check below still runs.
                if (isLoadingVisible()) {
                    uiParam.centerPlayShown = true;
                    uiParam.controlsVisible = true;
                    break;
                }
                showCenterPlay();
                showCenterControls();
            }
                break;
            case 3: {
                // Shows the pause icon and hides the center play button, the error, the bars and
                // the poster. The center controls are shown now or, during loading, deferred
                // through the flag.
                setGestureControlEnableInternal(uiParam.gestureEnabled);

                setPlayPauseButtonType(BottomBar.PLAY_BTN_STATE_PAUSE);

                hideCenterPlay();
                hideError();
                hideControls();
                if (posterView != null) {
                    posterView.setVisibility(GONE);
                }
                if (isLoadingVisible()) {
                    uiParam.controlsVisible = true;
                } else {
                    showCenterControls();
                }

                showUseGuideIfNeeded();
            }
                break;
            case 4: {
                setPlayPauseButtonType(BottomBar.PLAY_BTN_STATE_PLAY);
                hideCenterPlay();
                hideCenterControls(false);
            }
                break;
        }

        // 播放状态变化时若正在录屏，取消录屏
        if (recordShareControl != null) {
            RecordControlPanel rec = recordShareControl;
            if (rec.player.isRecording()) {
                rec.cancelRecording();
            }
        }
    }

    /**
     * Shows the guide once per stored flag. The preference is cleared as the guide is shown; when
     * the guide view is absent, the flag stays set for a later call.
     */
    private void showUseGuideIfNeeded() {
        // 仅在正常状态下显示
        if (uiParam.playState != 0) return;

        // The default of true means the guide can show when the key has never been written.
        if (!PreferenceHelper.getMainPreferences(getContext()).getBoolean(
                "vod_player_use_guide_can_show", true)) return;

        if (guideView != null) {
            PreferenceHelper.getMainPreferences(getContext()).putBoolean("vod_player_use_guide_can_show",
                    false);
            guideView.setVisibility(VISIBLE);
        }
    }

    public final void setPlayerState(int state) {
        // Stored first so showUseGuideIfNeeded, called below, sees the new value.
        uiParam.playState = state;

        if (bottomBar != null) {
            bottomBar.setState(state);
        }
        if (topBar != null) {
            topBar.setState(state);
        }
        // Any state other than 0 hides the lock button and clears the lock. State 0 brings the
        // button in with its timer, unless it is already visible.
        playingState = state == 0;
        if (lockButton != null && !playingState) {
            lockButton.setVisibility(GONE);
            setViewLock(false);
        } else if (lockButton != null
                && !(lockButton != null && lockButton.getVisibility() == VISIBLE)) {
            // Passing false limits the unlock toast to the case where the button was hidden while
            // the view was locked.
            showLockButton(false);
        }

        if (state == 0) {
            // 正在播放时，显示使用指引
            if (mediaPlayback == null || !mediaPlayback.isPlayingState()) {
                return;
            }
            // Reached only for state 0 with mediaPlayback reporting playing; any other state hides
            // the guide.
            showUseGuideIfNeeded();
        } else if (guideView != null) {
            guideView.setVisibility(GONE);
        }
    }

    // 通知顶部控制栏的附加控件
    public void setTopBarVisible(boolean visible) {
        // Forwarded to the top bar extension only when one is set.
        if (topBarControl != null) {
            topBarControl.update(visible);
        }
    }

    // 重新设置顶部控制栏后面的信息
    public final void refreshTopBarControl() {
        if (topBarControl != null) {
            topBarControl.refresh();
        }
    }

    public void setTopBarControl(ResolutionMenuBase topBarControl) {
        // Ignored entirely until onFinishInflate has created the top bar. A null control is stored
        // and stops later forwarding.
        if (topBar == null) {
            return;
        }
        this.topBarControl = topBarControl;
        // Binding needs the top bar root view; without it the control is stored but not bound.
        if (topBarControl != null && topBar.rootView != null) {
            this.topBarControl.bindView(this, topBar.rootView);
        }
    }

    // Shows the center play button
    public final void showCenterPlay() {
        // The flag is set even when the button is absent, so the remembered state stays consistent
        // for finishLoading and gestures.
        uiParam.centerPlayShown = true;
        if (centerPlayButton != null) {
            centerPlayButton.setVisibility(VISIBLE);
        }
    }

    public final void hideCenterPlay() {
        uiParam.centerPlayShown = false;
        if (centerPlayButton != null) {
            centerPlayButton.setVisibility(GONE);
        }
    }

    public final void showCenterControls() {
        uiParam.controlsVisible = true;
        if (bottomBar != null) {
            bottomBar.setCenterControlsVisibility(VISIBLE);
        }
    }

    public final void hideCenterControls(boolean fromGestureView) {
        // true hides only for now: the flag stays so finishLoading and gesture end can restore the
        // controls. false also clears the intent, so nothing brings them back until
        // showCenterControls.
        if (!fromGestureView) {
            uiParam.controlsVisible = false;
        }
        if (bottomBar != null) {
            bottomBar.setCenterControlsVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        if (topBar == null) {
            return;
        }
        topBar.setTitle(title);
    }

    public void setExternalSeekBar(@Nullable SeekBar seekBar) {
        // Shares seekBarListener with the built-in bar. Passing null stops progress updates to the
        // old bar, but its listener is left in place.
        if (bottomBar == null) {
            return;
        }
        bottomBar.externalSeekBar = seekBar;
        if (seekBar != null) {
            bottomBar.externalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    public final void enableExternalSeekBar() {
        if (bottomBar != null && bottomBar.externalSeekBar != null) {
            bottomBar.externalSeekBar.setEnabled(true);
        }
    }

    public void setExternalSeekBarThumbeVisible(boolean visible) {
        // Only PlayerSeekBar supports hiding the thumb; other SeekBar types are left unchanged.
        // BottomBar.setVisibility drives the same thumb as the bars show and hide.
        if (bottomBar != null && bottomBar.externalSeekBar != null) {
            if (bottomBar.externalSeekBar instanceof PlayerSeekBar) {
                ((PlayerSeekBar) bottomBar.externalSeekBar).setThumbVisible(visible);
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Loading, Errors, Poster">

    public final void showErrorResource(@StringRes int messageRes, boolean allowRetry) {
        // Resolves the string resource and delegates to showError.
        showError(getResources().getString(messageRes), allowRetry);
    }

    /**
     * Shows error message
     */
    public final void showError(String message, boolean allowRetry) {
        // The error replaces loading, turns gestures off regardless of uiParam.gestureEnabled, and
        // stops auto-hide so the controls stay as they are.
        errorView.setVisibility(VISIBLE);
        errorView.showMessage(message, allowRetry);
        loadingView.setVisibility(GONE);
        setGestureControlEnableInternal(false);
        cancelAutoHide();
    }

    public final void hideError() {
        errorView.setVisibility(GONE);
    }

    public final void showPoster() {
        if (posterView != null) {
            posterView.setVisibility(VISIBLE);
        }
    }

    public final void loadPoster(String url) {
        // Returns before touching Glide when the hosting activity is already destroyed.
        if (DeviceUtils.isActivityDestroyed(getContext())) {
            return;
        }
        if (posterView != null) {
            // A null or empty URL clears the image instead of starting a load.
            if (TextUtils.isEmpty(url)) {
                posterView.setImageDrawable(null);
            } else {
                Glide.with(getContext()).load(url).centerCrop().dontAnimate().into(posterView);
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Utils: time, progress, layout, title">

    public final void resetPlayer() {
        // Returns the view to a blank state: unlocked, zero progress, gestures off, and the
        // gesture layer's type, hint views and accumulated offset cleared.
        setViewLock(false);
        // Zeroed here as well because updateProgress returns early, without storing anything, when
        // bottomBar is null.
        uiParam.duration = 0;
        uiParam.currentPosition = 0;
        uiParam.secondaryPosition = 0;
        updateProgress(0, 0, 0);

        setGestureControlEnableInternal(false);
        if (gestureView != null) {
            PlayerGestureView view = gestureView;
            view.gestureType = 0;
            view.progressHintView.setVisibility(GONE);
            view.volumeHintView.setVisibility(GONE);
            view.brightnessHintView.setVisibility(GONE);
            view.gestureOffset = 0;
        }
    }

    public final void updateProgress(int duration, int currentPosition, int secondaryPosition) {
        if (bottomBar == null) {
            return;
        }

        uiParam.duration = duration;
        uiParam.currentPosition = currentPosition;
        uiParam.secondaryPosition = secondaryPosition;
        // Passing isSeeking lets a drag in progress keep its thumb and time label, while the max,
        // duration text and buffer still update.
        bottomBar.setProgress(duration, currentPosition, secondaryPosition, isSeeking);
    }

    private void setPlayPauseButtonType(int type) {
        // The selected state picks the drawable: PLAY unselects both buttons and PAUSE selects
        // them. The stored playState decides what controlClickListener sends. Other values change
        // nothing.
        if (bottomBar != null) {
            if (type == BottomBar.PLAY_BTN_STATE_PLAY) {
                bottomBar.playState = BottomBar.PLAY_BTN_STATE_PLAY;
                if (bottomBar.playPauseButton != null) {
                    bottomBar.playPauseButton.setSelected(false);
                }
                if (bottomBar.playPauseButton2 != null) {
                    bottomBar.playPauseButton2.setSelected(false);
                }
            } else if (type == BottomBar.PLAY_BTN_STATE_PAUSE) {
                bottomBar.playState = BottomBar.PLAY_BTN_STATE_PAUSE;
                if (bottomBar.playPauseButton != null) {
                    bottomBar.playPauseButton.setSelected(true);
                }
                if (bottomBar.playPauseButton2 != null) {
                    bottomBar.playPauseButton2.setSelected(true);
                }
            }
        }
    }

    public void setViewLock(boolean lock) {
        // Only updates the flag and the icon. Hiding or showing the bars is left to the caller, as
        // the lock button listener does.
        if (lock) {
            uiParam.viewLocked = true;

            if (lockButton != null) {
                lockButton.setImageResource(R.drawable.vod_player_btn_lock);
            }
        } else {
            uiParam.viewLocked = false;

            if (lockButton != null) {
                lockButton.setImageResource(R.drawable.vod_player_btn_lock_open);
            }
        }
    }

    // 设置互斥UI点击开关
    public void setViewClickLocked(boolean lock) {
        // Only stores the flag; toggleControls and the gesture delegate read it.
        uiParam.clickLocked = lock;
    }

    private void showLockButton(boolean show) {
        // Does nothing unless the last player state was 0. A hidden button slides in, with an
        // unlock hint toast when the view is locked. For a visible button the toast appears only
        // when show is true. Either way the 5000 ms hide timer restarts.
        if (lockButton != null && playingState) {
            // Lock button is hidden
            if (lockButton.getVisibility() != VISIBLE) {
                lockButton.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.vod_control_bar_left_in));
                lockButton.setVisibility(VISIBLE);
                if (uiParam.viewLocked) {
                    String str = getResources().getString(
                            R.string.vod_player_toast_play_unlock_tips);
                    ToastUtil.showTextWithDuration(getContext(), str, 1);
                }
            } else if (show && uiParam.viewLocked) {
                String str = getResources().getString(
                        R.string.vod_player_toast_play_unlock_tips);
                ToastUtil.showTextWithDuration(getContext(), str, 1);
            }
            removeCallbacks(hideLockTask);
            postDelayed(hideLockTask, 5000);
        }
    }

    public final void hideLockButton() {
        if (lockButton == null) {
            return;
        }
        // The slide-out runs only when the button is visible, so repeated calls do not replay it.
        if (lockButton.getVisibility() == VISIBLE) {
            lockButton.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_control_bar_left_out));
            lockButton.setVisibility(GONE);
        }
    }

    public final void hideControls() {
        // Also hides the lock button, removes any pending auto-hide, notifies observers with mode
        // 4 and hides the share panel. It relies on topBar and bottomBar from onFinishInflate.
        hideLockButton();
        topBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        removeCallbacks(hideControlsTask);

        // Tells observers
        if (playerActionSender != null) {
            playerActionSender.onModeChanged(4);
        }
        if (getRecordShareControl() != null) {
            getRecordShareControl().controlsPanel.setVisibility(GONE);
        }
    }

    public final void showControls() {
        // The lock button is offered first so a locked user still sees it; the lock then keeps the
        // bars hidden and skips the observer notice. The share panel refreshes only while no
        // recording is running.
        showLockButton(false);
        if (uiParam.viewLocked) {
            return;
        }
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        // Tells observers
        if (playerActionSender != null) {
            playerActionSender.onModeChanged(3);
        }
        if (getRecordShareControl() != null && !getRecordShareControl().recording) {
            getRecordShareControl().refresh();
        }
    }

    // ------------ Listeners, events ------------

    /**
     * Shows controls and add/refreshes the controls visibility timeout
     */
    public final void showControlsAutoHide() {
        // Shows the controls, then starts the 5000 ms timer; the timer posts only if the bars
        // actually became visible.
        showControls();
        scheduleAutoHide();
    }

    // Toggles controls
    public final void toggleControls(boolean showLockButton) {
        // When showLockButton is true, the call never hides: it only shows hidden bars
        // (showControls still offers the lock button), and while locked it does nothing. When
        // false, it toggles the bars, and on show it restarts the hide timer and lock button.
        if (uiParam.clickLocked) {
            return;
        }
        // 锁定状态下，隐藏控制条并显示锁按钮
        if (uiParam.viewLocked) {
            if (!showLockButton) {
                if (controlsVisible()) {
                    hideControls();
                }
                showLockButton(true);
            }
            return;
        }

        if (!controlsVisible()) {
            showControls();
            if (!showLockButton) {
                scheduleAutoHide();
                showLockButton(false);
            }
        } else {
            if (!showLockButton) {
                hideControls();
            }
        }
    }

    // Returns a value indicating whether controls are shown
    private boolean controlsVisible() {
        // Judges visibility from the top bar root and falls back to the bottom bar only when the
        // top bar view is missing. With neither view it reports hidden, so scheduleAutoHide never
        // posts.
        if (topBar.rootView != null) {
            return topBar.rootView.getVisibility() == VISIBLE;
        } else if (bottomBar.rootView != null) {
            return bottomBar.rootView.getVisibility() == VISIBLE;
        } else {
            return false;
        }
    }

    // Hides the controls after a timeout
    public final void scheduleAutoHide() {
        // Removing first keeps a single pending task, so each interaction restarts the full 5000
        // ms instead of adding another.
        removeCallbacks(hideControlsTask);
        if (controlsVisible() && autoHideEnabled) {
            postDelayed(hideControlsTask, 5000);
        }
    }

    // Cancels the auto-hide task
    public final void cancelAutoHide() {
        removeCallbacks(hideControlsTask);
    }

    public void setAutoHideControlsEnable(boolean enable) {
        // Enabling schedules a hide right away if the controls are showing; disabling removes the
        // pending one.
        autoHideEnabled = enable;
        if (autoHideEnabled) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }
    }

    public final void showLoading() {
        // Cancels a pending delayed finish so an older timer cannot dismiss this load. The center
        // controls hide temporarily with their flag kept.
        removeCallbacks(resetLoadingTask);
        loadingView.setVisibility(VISIBLE);

        hideCenterControls(true);
    }

    public final void finishLoading() {
        // Resets the loading text to its default for the next load, then re-shows the center play
        // button and center controls from the remembered flags.
        removeCallbacks(resetLoadingTask);
        loadingView.setVisibility(GONE);
        loadingView.loadingText.setText(R.string.vod_player_default_loading_text);
        if (centerPlayButton != null && uiParam.centerPlayShown) {
            showCenterPlay();
        }
        if (uiParam.controlsVisible) {
            showCenterControls();
        }
    }

    public final void finishLoadingDelayed() {
        // Posts only while loading is visible. showLoading and finishLoading both remove the
        // pending task.
        if (isLoadingVisible()) {
            postDelayed(resetLoadingTask, 400);
        }
    }

    // Only used in a callback, it will finish after 400ms
    private Runnable resetLoadingTask = new Runnable() {
        @Override
        public final void run() {
            finishLoading();
        }
    };

    public void setLoadingText(CharSequence text) {
        // The text stays until finishLoading resets it to the default.
        loadingView.loadingText.setText(text);
    }

    public final boolean isLoadingVisible() {
        // Reads the loading root directly; state handlers defer the center widgets while this is
        // true.
        return loadingView.rootView.getVisibility() == VISIBLE;
    }

    public void setPlayAudioOnly(boolean playAudioOnly) {
        // Audio-only mode paints the music background and disables the fullscreen button; video
        // mode clears the background to transparent and re-enables it.
        uiParam.audioOnly = playAudioOnly;
        int backgroundColor;
        if (playAudioOnly) {
            backgroundColor = getResources().getColor(R.color.vod_music_player_bg_default_color);
        } else {
            backgroundColor = Color.TRANSPARENT;
        }
        setBackgroundColor(backgroundColor);
        bottomBar.setFullscreenEnable(!playAudioOnly);
    }

    /**
     * Holds the bottom bar widgets. Most are nullable so layouts may omit them, but durationText
     * must exist because setProgress writes it whenever the duration is non-negative.
     */
    static final class BottomBar extends BarHolder {
        /**
         * These values only distinguish which icon state the play/pause buttons show and which
         * action a tap sends.
         */
        private static final int PLAY_BTN_STATE_PLAY = 0;
        private static final int PLAY_BTN_STATE_PAUSE = 1;
        
        int playState = PLAY_BTN_STATE_PLAY;

        @Nullable
        ImageView playPauseButton;

        @Nullable
        ImageView playPauseButton2;

        @Nullable
        private View centerControlsLayout;

        @Nullable
        View skipPrevButton;
        @Nullable
        View skipNextButton;

        @Nullable
        SeekBar progressBar;

        TextView durationText; // 总时间

        TextView playTimeText; // 当前播放时间

        @Nullable
        View fullscreenButton;

        @Nullable
        SeekBar externalSeekBar;

        BottomBar(View root) {
            super(root);
            playPauseButton = (ImageView) root.findViewById(R.id.btn_play_pause);
            playPauseButton2 = (ImageView) root.findViewById(R.id.btn_play_pause_2);

            centerControlsLayout = root.findViewById(R.id.center_controls_layout);

            skipPrevButton = root.findViewById(R.id.btn_skip_prev);
            skipNextButton = root.findViewById(R.id.btn_skip_next);

            progressBar = (SeekBar) root.findViewById(R.id.skb_progress);
            durationText = (TextView) root.findViewById(R.id.tv_duration);
            playTimeText = (TextView) root.findViewById(R.id.play_time);

            fullscreenButton = root.findViewById(R.id.btn_fullscreen);
        }

        public void setFullscreenEnable(boolean enable) {
            if (fullscreenButton != null) {
                fullscreenButton.setEnabled(enable);
            }
        }

        /**
         * 设置中部控制区的可见性
         */
        public final void setCenterControlsVisibility(int visibility) {
            if (centerControlsLayout != null) {
                centerControlsLayout.setVisibility(visibility);
            }
        }
        
        @Override
        public final void setVisibility(int visibility) {
            // The root visibility is applied first; the external thumb then follows it, as the
            // comment below explains.
            super.setVisibility(visibility);
            // 控制条显示时显示外部进度条小球，隐藏时隐藏
            if (externalSeekBar != null && externalSeekBar instanceof PlayerSeekBar) {
                ((PlayerSeekBar)externalSeekBar).setThumbVisible(visibility == VISIBLE);
            }
        }

        public final void setState(int state) {
            // State 0 shows the built-in progress bar and hides the external one, and state 1
            // swaps them. Other states leave both bars as they are. The fullscreen button is
            // selected only for state 0.
            if (state == 0) {
                if (progressBar != null) {
                    progressBar.setVisibility(VISIBLE);
                }

                if (externalSeekBar != null) {
                    // INVISIBLE keeps the bar's layout space, unlike GONE.
                    externalSeekBar.setVisibility(INVISIBLE);
                }
            } else if (state == 1) {
                if (progressBar != null) {
                    progressBar.setVisibility(INVISIBLE);
                }
                if (externalSeekBar != null) {
                    externalSeekBar.setVisibility(VISIBLE);
                }
            }

            if (fullscreenButton != null) {
                fullscreenButton.setSelected(state == 0);
            }
        }

        public final void setProgress(int duration, int position, int secondaryPosition, boolean seeking) {
            // Negative position or buffer values skip those updates, and a drag in progress skips
            // the position, but the max is set on every call. For example, (60000, 15000, 30000,
            // false) sets max 60000, thumb 15000 and buffer 30000 on both bars and formats both
            // labels.
            if (duration >= 0) {
                //将时长秒数转换成可读格式
                durationText.setText(PlayerLaunchers.formatDuration(duration, false));
            }

            if (position >= 0 && !seeking) {
                updatePlayTime(position);
            }

            if (progressBar != null) {
                progressBar.setMax(duration);
                //拖动和缓冲进度条
                if (position >= 0 && !seeking) {
                    progressBar.setProgress(position);
                }
                if (secondaryPosition >= 0) {
                    progressBar.setSecondaryProgress(secondaryPosition);
                }
            }
            if (externalSeekBar != null) {
                //进度条总时长
                externalSeekBar.setMax(duration);
                //拖动和缓冲进度条
                if (position >= 0 && !seeking) {
                    externalSeekBar.setProgress(position);
                }
                if (secondaryPosition >= 0) {
                    externalSeekBar.setSecondaryProgress(secondaryPosition);
                }
            }
        }

        public final void updatePlayTime(int progress) {
            // Also called from onProgressChanged during drags, so the label follows the thumb
            // before the seek is sent.
            if (playTimeText != null) {
                playTimeText.setText(PlayerLaunchers.formatDuration(progress, false));
            }
        }
    }

    /**
     * Accepts a missing bar view: titleText then stays null, and setTitle and setState do nothing.
     */
    static final class TopBar extends BarHolder {

        @Nullable
        TextView titleText;

        TopBar(@Nullable View root) {
            super(root);
            if (root == null) {
                return;
            }
            titleText = (TextView) root.findViewById(R.id.tv_title);
        }

        public void setTitle(String title) {
            if (titleText != null) {
                titleText.setText(title);
            }
        }

        public final void setState(int state) {
            // Uses the same 0/1 split as BottomBar.setState. INVISIBLE keeps the title's space,
            // and other states leave it unchanged.
            if (titleText != null) {
                if (state == 0) {
                    titleText.setVisibility(VISIBLE);
                } else if (state == 1) {
                    titleText.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Common base whose setVisibility does nothing when there is no root view.
     */
    abstract static class BarHolder {
        @Nullable
        View rootView;

        public BarHolder(@Nullable View root) {
            rootView = root;
        }

        public void setVisibility(int visibility) {
            if (rootView != null) {
                rootView.setVisibility(visibility);
            }
        }
    }

    /**
     * Three fixed factors, 1.0, 0.75 and 0.5, stored in UiParam.scaleSize; nothing in this class
     * reads them.
     */
    public enum ScaleSize {
        SIZE_100(1f), SIZE_75(0.75f), SIZE_50(0.5f);
        public float scale;

        ScaleSize(float scale) {
            this.scale = scale;
        }
    }

}
