/*
 * Music player screen that binds its child views once inflated and turns player state into UI:
 * play/pause selection, the seek bar's loading mark, progress text, repeat icon and disc spin.
 * Each button gets a small listener that forwards a numeric action code to the PlayerCommands
 * sender, and does nothing until setPlayerActionSender has run. setViewController gives the same
 * views to a MusicPanel for quality, share, download and favorite. isSeeking is shared with
 * SeekBarChangeListener so that progress updates do not move the thumb while the user drags it.
 */
package com.cyvolio.vodplayer.basic.music;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.PlayerCommands;
import com.cyvolio.vodplayer.basic.view.BaseVodPlayerView;
import com.cyvolio.vodplayer.basic.widget.PlayerSeekBar;

import java.util.List;

/**
 * 音频播放器View，主要用来根据播放状态更新界面
 */
public class MusicPlayerView extends BaseVodPlayerView {
    /**
     * Built in onFinishInflate and null before that, which the listeners check.
     */
    PlayerControls controls;
    PlayerCommands playerActionSender;
    public DiscLayout discLayout;

    /**
     * Optional panel for quality, share and favorite; every panel call is skipped while it is
     * null.
     */
    private MusicPanel viewController;

    private TextView titleView;
    private TextView singerView;

    /**
     * The back button's listener reads this at click time, so it may be set before or after
     * inflation.
     */
    private View.OnClickListener backClickListener;

    public MusicPlayerView(Context context) {
        super(context);
    }

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewController(MusicPanel controller) {
        viewController = controller;
        // Gives the panel views from this layout and wires their clicks; findViewById needs the
        // layout inflated, so call this after onFinishInflate.
        if (viewController != null) {
            MusicPanel panel = viewController;
            panel.playerView = this;
            panel.qualityView = (TextView) findViewById(R.id.tv_quality);
            panel.qualityView.setOnClickListener(new QualityClickListener(panel));
            panel.shareView = findViewById(R.id.btn_download);
            panel.shareView.setOnClickListener(new DownloadClickListener(panel));
            panel.shareIcon = (ImageView) findViewById(R.id.btn_share);
            // The share icon reflects the favorite state the panel already holds.
            panel.updateShareIcon(panel.favoriteShown);
            panel.shareIcon.setOnClickListener(new ShareClickListener(panel));
            panel.favoriteView = findViewById(R.id.btn_favorite);
            panel.favoriteView.setOnClickListener(new FavoriteClickListener(panel));
            panel.updateQualityText();
            panel.updateFavoriteView();
        }
    }

    public void setPlayerActionSender(PlayerCommands sender) {
        playerActionSender = sender;
        // The disc layout exists only after inflation; a sender set earlier is kept here but not
        // passed to the disc.
        if (discLayout != null) {
            discLayout.setPlayerActionSender(sender);
        }
    }

    public void setDiscFirstAnimated(boolean animated) {
        if (discLayout != null) {
            discLayout.setDiscFirstAnimated(animated);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.iv_back).setOnClickListener((v) -> {
            if (backClickListener != null) {
                backClickListener.onClick(v);
            }
        });

        // 标题
        titleView = (TextView) findViewById(R.id.tv_title);
        singerView = (TextView) findViewById(R.id.tv_singer);

        // Controls look up their views from this layout; buttons missing from it stay null and are
        // left unwired.
        controls = new PlayerControls(this);
        PlayPauseClickListener playPause = new PlayPauseClickListener(this);
        if (controls.playPauseButton != null) {
            controls.playPauseButton.setOnClickListener(playPause);
        }
        if (controls.skipPrevButton != null) {
            controls.skipPrevButton.setOnClickListener(new SkipPrevClickListener(this));
        }
        if (controls.skipNextButton != null) {
            controls.skipNextButton.setOnClickListener(new SkipNextClickListener(this));
        }
        if (controls.repeatButton != null) {
            controls.repeatButton.setOnClickListener(new RepeatClickListener(this));
        }
        if (controls.playlistButton != null) {
            controls.playlistButton.setOnClickListener(new PlaylistClickListener(this));
        }
        SeekBarChangeListener onSeekBarChange = new SeekBarChangeListener(this);
        // The seek bar is used without a null check, so the layout must contain it.
        controls.seekBar.setOnSeekBarChangeListener(onSeekBarChange);

        discLayout = (DiscLayout) findViewById(R.id.player_disc_layout);
        discLayout.setPlayerBgView(this);
    }

    @Override
    protected final void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);

        // Only state 3 spins the disc; every other state, unknown ones included, stops it.
        boolean isRotating = false;

        switch (playState) {
            // Only -2 and 4 clear the seek bar's loading mark; 1 and 3 leave it as it was.
            case -2:
                setPlayPauseButtonType(0);
                hideLoading();
                break;

            case 0:
                showLoading();
                setPlayPauseButtonType(0);
                break;

            case 1:
                setPlayPauseButtonType(0);
                break;

            // Shows loading without touching the play/pause button.
            case 2:
                showLoading();
                break;

            case 3:
                isRotating = true;
                setPlayPauseButtonType(1);
                break;

            case 4:
                setPlayPauseButtonType(0);
                hideLoading();
                break;

            default:
                break;
        }

        if (discLayout != null) {
            discLayout.setPlaying(isRotating);
        }

        // Quality and favorite are refreshed on every state change.
        if (viewController != null) {
            viewController.updateQualityText();
            viewController.updateFavoriteView();
        }
    }

    public final void resetPlayback(boolean isForSource) {
        if (viewController != null) {
            MusicPanel panel = viewController;
            // A new source clears the panel views and the favorite guide state, and removes every
            // pending message on the guide's handler, including a delayed repeat-one check.
            if (isForSource) {
                panel.resetViews();
                FavoriteGuideController guide = panel.favoriteGuide;
                guide.canFavorite = false;
                guide.isRepeatOne = false;
                guide.lastRecycleTime = -1L;
                guide.handler.removeCallbacksAndMessages(null);
            }
            // Quality and favorite are refreshed whether or not the source changed.
            panel.updateQualityText();
            panel.updateFavoriteView();
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            // Skips setText when the text is unchanged; a null title is always set, which clears
            // the view.
            if (!(title != null && title.equals(titleView.getText()))) {
                titleView.setText(title);
            }
        }
    }

    public void setSingers(List<String> singers) {
        String strSingers = PlayerLaunchers.joinNames(singers);
        if (singerView != null) {
            // Empty joined names hide the singer line instead of leaving a blank row.
            if (TextUtils.isEmpty(strSingers)) {
                singerView.setVisibility(GONE);
            } else {
                singerView.setVisibility(VISIBLE);
                singerView.setText(strSingers);
            }
        }
    }

    /**
     * True while the user drags the seek bar; set and cleared by SeekBarChangeListener.
     */
    boolean isSeeking = false;

    public final void updateProgress(int duration, int position, int buffered) {
        PlayerControls playerControls = controls;
        boolean seeking = isSeeking;
        // Max is set first so the new position is measured against the new range.
        playerControls.seekBar.setMax(duration);
        if (duration >= 0) {
            playerControls.durationText.setText(PlayerLaunchers.formatDuration(duration, false));
        }

        // Negative values skip their part of the update; while dragging, the thumb and time text
        // follow the finger, not the player.
        if (position >= 0 && !seeking) {
            playerControls.setPlayTime(position);
            playerControls.seekBar.setProgress(position);
        }

        if (buffered >= 0) {
            playerControls.seekBar.setSecondaryProgress(buffered);
        }
    }

    public void setRepeatType(int repeatType) {
        if (controls != null && controls.repeatButton != null) {
            ImageView repeatButton = controls.repeatButton;
            // Values other than 0, 1 and 2 keep the current icon.
            switch (repeatType) {
                case 0:
                    repeatButton.setImageResource(R.drawable.vod_music_player_repeat_loop_selector);
                    break;

                case 1:
                    repeatButton.setImageResource(R.drawable.vod_music_player_repeat_one_selector);
                    break;

                case 2:
                    repeatButton.setImageResource(R.drawable.vod_music_player_repeat_rnd_selector);
                    break;

                default:
                    break;
            }

            if (viewController != null) {
                // 单曲循环时延迟检查是否展示收藏引导
                if (repeatType == 1) {
                    // The check runs 2 seconds later and sees the flags as they are then;
                    // resetPlayback can cancel it.
                    FavoriteGuideController guide = viewController.favoriteGuide;
                    guide.isRepeatOne = true;
                    if (guide.isRepeatOne) {
                        guide.handler.postDelayed(guide.checkGuideRunnable, 2000L);
                    }
                }
            }
        }
    }

    public void setOnBackClickListener(OnClickListener clickListener) {
        backClickListener = clickListener;
    }

    public final void showLoading() {
        // Only a PlayerSeekBar can show loading; a plain SeekBar is left alone.
        if (this.controls != null && this.controls.seekBar instanceof PlayerSeekBar) {
            ((PlayerSeekBar) this.controls.seekBar).setLoading(true);
        }
    }

    public final void hideLoading() {
        if (this.controls != null && this.controls.seekBar instanceof PlayerSeekBar) {
            ((PlayerSeekBar) this.controls.seekBar).setLoading(false);
        }
    }

    /**
     * State 0 unselects the button and 1 selects it; playState mirrors this so
     * PlayPauseClickListener knows which command to send. Other values change nothing.
     */
    private void setPlayPauseButtonType(int state) {
        if (controls != null) {
            PlayerControls playerControls = controls;
            if (state == 0) {
                playerControls.playState = 0;
                if (playerControls.playPauseButton != null) {
                    playerControls.playPauseButton.setSelected(false);
                }
            } else if (state == 1) {
                playerControls.playState = 1;
                if (playerControls.playPauseButton != null) {
                    playerControls.playPauseButton.setSelected(true);
                }
            }
        }
    }

    /**
     * Holds the control views found in the parent layout; a lookup that finds nothing leaves its
     * field null.
     */
    static final class PlayerControls {
        SeekBar seekBar;

        @Nullable
        ImageView playPauseButton;

        ImageView skipPrevButton;

        ImageView skipNextButton;

        ImageView repeatButton;

        ImageView playlistButton;

        TextView durationText;

        TextView playTimeText;

        /**
         * 0 or 1, kept in step with the play/pause button's selection.
         */
        int playState = 0;

        PlayerControls(View parentView) {
            seekBar = (SeekBar) parentView.findViewById(R.id.skb_progress);
            durationText = (TextView) parentView.findViewById(R.id.tv_duration);
            playTimeText = (TextView) parentView.findViewById(R.id.play_time);
            skipPrevButton = (ImageView) parentView.findViewById(R.id.btn_skip_prev);
            skipNextButton = (ImageView) parentView.findViewById(R.id.btn_skip_next);
            repeatButton = (ImageView) parentView.findViewById(R.id.btn_repeat);
            playlistButton = (ImageView) parentView.findViewById(R.id.btn_playlist);
            playPauseButton = (ImageView) parentView.findViewById(R.id.btn_play_pause);
            playPauseButton = (ImageView) parentView.findViewById(R.id.btn_play_pause);
        }

        /**
         * Elapsed realtime of the last accepted skip click, shared by skip previous and skip next.
         */
        private long lastClickTime = 0;

        final boolean isRapidClick() {
            // A click within 1.5 s of the last accepted one is rejected without moving the mark.
            // Example: accepted at 10000, then 11000 is rejected and 11600 is accepted.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500 * 3) {
                return true;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }

        public final void setPlayTime(int position) {
            // The time text is optional in the layout.
            if (playTimeText != null) {
                playTimeText.setText(PlayerLaunchers.formatDuration(position, false));
            }
        }
    }
}
