/*
 * Drives the snapshot and short-clip recording controls over a BasicVodPlayerView. A snapshot
 * click asks VideoScreenshotSaver for a frame, shows it through SnapshotCallback and
 * SnapshotShowTask, and opens VodShareActivity when the preview is tapped. A record click checks
 * free space, starts recording into a timestamped mp4 through the presenter's PlayerController,
 * locks the player view and starts progressHandler, which polls every 200 ms and stops the clip at
 * 10 s. stopRecording acts only when both recording and the presenter's isRecording are true.
 */
package com.cyvolio.vodplayer.basic;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.playback.PlayerController;
import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.report.PlayReporter;
import com.cyvolio.vodplayer.share.VideoScreenshotSaver;
import com.cyvolio.vodplayer.share.VodShareActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RecordControlPanel implements View.OnClickListener {

    public BasicVodPlayerView playerView;

    public ImageView recordIcon;

    public ImageButton recordButton;

    public ImageButton snapshotButton;

    public ViewGroup recordPanel;

    public ProgressBar recordProgress;

    public TextView recordTimeText;

    public TextView recordHint;

    public View progressMarker;

    public LinearLayout snapshotLayout;

    public ImageView snapshotImage;
    public LinearLayout bottomPanel;
    public ViewGroup controlsPanel;
    public VideoScreenshotSaver shareHelper;
    public BasicVodPresenter player;

    /**
     * Local flag for an active clip, checked together with the presenter's isRecording.
     */
    public boolean recording;

    /**
     * Playback position in ms when recording began; lowered if playback moves behind it.
     */
    private int startPosition;
    /**
     * Clip length so far in ms, capped at 10000 and passed to the share screen.
     */
    private int recordedTime;
    /**
     * Output file of the current recording; cancelRecording deletes it.
     */
    private String recordPath;

    /**
     * Last value given to setRecordEnabled, so the pulse plays only on a false-to-true change.
     */
    private boolean recordEnabled = false;

    public final void hideRecordButtons() {
        this.snapshotButton.setVisibility(View.GONE);
        this.snapshotButton.setVisibility(View.GONE);
        this.recordButton.setVisibility(View.GONE);
    }

    /**
     * Shows the share panel with the snapshot and record buttons once a video is open,
     * and wires their clicks.
     */
    public final void refresh() {
        // Buttons show only when the presenter is ready, the view is not locked, and the source is
        // absent or not a single item.
        boolean usable = player != null && player.ready && !playerView.getUiParam().viewLocked
                && (player.source == null || !player.source.isSingleItem());
        snapshotButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        controlsPanel.setVisibility(usable ? View.VISIBLE : View.GONE);
        snapshotButton.setVisibility(usable ? View.VISIBLE : View.GONE);
        recordButton.setVisibility(usable ? View.VISIBLE : View.GONE);
    }

    private void removeTask(Runnable task) {
        playerView.removeCallbacks(task);
    }

    public final void postTask(Runnable task) {
        playerView.post(task);
    }

    private void setRecordEnabled(boolean enabled) {
        // The pulse runs 800 ms, scaling 1 to 1.25 and back while alpha dips to 0.7.
        if ((enabled != recordEnabled) && enabled) {
            ObjectAnimator animX = ObjectAnimator.ofFloat(recordIcon, "scaleX",
                    1.0F, 1.25F, 1.0F);
            animX.setDuration(800);
            ObjectAnimator animY = ObjectAnimator.ofFloat(recordIcon, "scaleY",
                    1.0F, 1.25F, 1.0F);
            animY.setDuration(800);
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(recordIcon, "alpha",
                    1.0F, 0.7F, 1.0F);
            animAlpha.setDuration(800);
            AnimatorSet anim = new AnimatorSet();
            anim.play(animX).with(animY).with(animAlpha);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();
        }
        this.recordEnabled = enabled;
        recordIcon.setEnabled(enabled);
    }

    /**
     * true unlocks clicks and shows the controls; false locks clicks and hides them while
     * recording.
     */
    private void setRecordingState(boolean hide) {
        if (hide) {
            playerView.setViewClickLocked(false);
            playerView.showControls();
        } else {
            playerView.setViewClickLocked(true);
            playerView.hideControls();
        }
    }

    @Override
    public final void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.btn_snapshot) {
            // Cancels a pending auto-hide so the previous preview's 5 s timer cannot clear the new
            // snapshot.
            removeTask(this.hideSnapshotTask);
            shareHelper.captureScreenshot(playerView.getContext(), getRecordSourceUrl(), player.getCurrentPosition(), false, new SnapshotCallback(this));
            reportClickEvent(clickId);
        } else if (clickId == R.id.btn_record) {
            // The frame is captured before any recording checks, so this happens on every record
            // click.
            shareHelper.captureScreenshot(playerView.getContext(), getRecordSourceUrl(), player.getCurrentPosition(), true, new RecordCallback(this));
            // Starts only when either flag shows no recording in progress.
            if (!recording || !player.isRecording()) {
                recording = true;
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String fileName = "record" + timestamp + ".mp4";
                File parentFile = new File(VideoScreenshotSaver.getRecordPath(playerView.getContext()));
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                recordPath = parentFile.getPath() + File.separator + fileName;
                // Needs at least 209715200 bytes (200 MiB) free on the target volume.
                if (new File(recordPath).getParentFile().getUsableSpace() < 209715200) {
                    ToastUtil.showResId(playerView.getContext(), R.string.vod_player_record_storage_not_enough);
                } else {
                    BasicVodPresenter presenter = this.player;
                    String path = this.recordPath;
                    boolean started;
                    // Recording starts only if the presenter's and the controller's players both
                    // exist and startRecord returns true.
                    if (presenter.player != null) {
                        PlayerController controller = presenter.player;
                        started = controller.player != null && controller.player.startRecord(path);
                    } else {
                        started = false;
                    }
                    recording = started;
                    if (!recording) {
                        ToastUtil.showResId(playerView.getContext(), R.string.vod_player_record_fail);
                    } else {
                        recording = true;
                        recordPanel.setVisibility(View.VISIBLE);
                        recordButton.setSelected(true);
                        playerView.hideControls();
                        if (recording) {
                            recordProgress.setProgress(0);
                            recordProgress.setSecondaryProgress(0);
                            // The task leaves the marker where it is while the bar's width is
                            // still 0.
                            postTask(new RecordProgressTask(this));
                        }
                        setRecordingState(false);
                        controlsPanel.setVisibility(View.GONE);
                        // Starts the 200 ms progress polling loop.
                        this.progressHandler.sendEmptyMessage(77892);
                        // Baseline for recordedTime.
                        startPosition = player.getCurrentPosition();
                    }
                }
            }
            // Reported for every record click, whether or not recording started.
            reportClickEvent(clickId);
        } else if (clickId == R.id.iv_record_done) {
            stopRecording();
        } else if (clickId == R.id.tv_record_cancel) {
            cancelRecording();
        } else if (clickId == R.id.layout_snapshot) {
            // Tapping the preview closes it and opens the share screen with the saved snapshot;
            // the download and ref URLs stay empty when the source has no info.
            removeTask(this.hideSnapshotTask);
            snapshotImage.setImageBitmap(null);
            snapshotLayout.setVisibility(View.GONE);
            playerView.showControls();
            String downloadUrl = "";
            String refUrl = "";
            if (player.source.getInfo() != null) {
                downloadUrl = player.source.getInfo().downloadUrl;
                refUrl = player.source.getInfo().refUrl;
            }
            VodShareActivity.start(playerView.getContext(), shareHelper.snapshotPath, downloadUrl, refUrl, "type_snapshot");
        }
    }

    private String getRecordSourceUrl() {
        return player.source.getUri();
    }

    private int getUiParamType() {
        return playerView.getUiParam().type;
    }

    /**
     * Snapshot clicks report play_pic_click; every other id reports play_part_click.
     */
    private static void reportClickEvent(int clickId) {
        if (clickId == R.id.btn_snapshot) {
            PlayReporter.report(EventBuilder.create("videobox_play", "play_pic_click"));
        } else {
            PlayReporter.report(EventBuilder.create("videobox_play", "play_part_click"));
        }
    }

    public final void stopRecording() {
        // Stops and hides the panel at once, then after 200 ms hides the controls and opens the
        // share screen with the cover snapshot, the clip path and recordedTime.
        if (recording && player.isRecording()) {
            recording = false;
            player.stopRecording();
            hideRecordPanel();
            progressHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (playerView != null) {
                        playerView.hideControls();
                    }
                    String downloadUrl = "";
                    String refUrl = "";
                    if (player.source.getInfo() != null) {
                        downloadUrl = player.source.getInfo().downloadUrl;
                        refUrl = player.source.getInfo().refUrl;
                    }
                    VodShareActivity.start(playerView.getContext(), 2, shareHelper.lastSnapshotPath, recordPath, downloadUrl, refUrl, "type_record", recordedTime);
                }

            }, 200);
        }
    }

    /**
     * Clears the flag even if the presenter is not recording; the partial file is deleted only
     * when a recording was actually stopped, and the panel is hidden either way.
     */
    public final void cancelRecording() {
        recording = false;
        if (player.isRecording()) {
            player.stopRecording();
            if (!TextUtils.isEmpty(recordPath)) {
                File recordFile = new File(recordPath);
                if (recordFile.exists()) {
                    recordFile.delete();
                }
            }
        }
        hideRecordPanel();
    }

    private void hideRecordPanel() {
        recordPanel.setVisibility(View.GONE);
        recordButton.setSelected(false);
        setRecordingState(true);
        hideRecordButtons();
    }

    /**
     * Runs on the main looper; 77892 is the progress tick and other messages are left unhandled.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 77892) {
                // The loop reschedules only while both flags hold, so it ends on the first tick
                // after recording stops.
                if (player != null && player.isRecording() && recording) {
                    int progress;
                    if (recording && player.isRecording()) {
                        int playPosition = player.getCurrentPosition();
                        // A seek behind the start moves the baseline back so recordedTime never
                        // goes negative.
                        if (playPosition < startPosition) {
                            startPosition = playPosition;
                        }
                        recordedTime = playPosition - startPosition;
                        // Reaching 10 s caps the value and stops recording, which opens the share
                        // screen.
                        if (recordedTime >= 10000) {
                            recordedTime = 10000;
                            stopRecording();
                        }
                        progress = recordedTime;
                        Resources resources = playerView.getContext().getResources();
                        // From 3000 ms the clip is long enough: marker hidden, done icon enabled,
                        // normal drawables; below that the invalid variants are used. E.g.
                        // position 45200 with start 40000 gives 5200 ms, shown as 5 of 10 seconds.
                        if (progress >= 3000) {
                            progressMarker.setVisibility(View.GONE);
                            setRecordEnabled(true);
                            recordProgress.setProgressDrawable(resources.getDrawable(R.drawable.vod_player_record_progressbar_progress));
                            recordProgress.setProgress(progress);
                            Drawable dot = resources.getDrawable(R.drawable.vod_player_record_dot);
                            dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
                            recordTimeText.setCompoundDrawables(dot, null, null, null);
                        } else {
                            setRecordEnabled(false);
                            recordProgress.setProgressDrawable(resources.getDrawable(R.drawable.vod_player_record_progressbar_progress_invalid));
                            recordProgress.setProgress(progress);
                            Drawable dot = resources.getDrawable(R.drawable.vod_player_record_invalid_dot);
                            dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
                            recordTimeText.setCompoundDrawables(dot, null, null, null);
                        }
                        String timeStr = resources.getString(R.string.vod_player_record_progress_time_format, "" + progress / 1000, "10");
                        recordTimeText.setText(timeStr);
                    }
                    progressHandler.sendEmptyMessageDelayed(77892, 200);
                }
                return true;
            }
            return false;
        }
    });

    /**
     * SnapshotShowTask posts this 5 s after showing a snapshot.
     */
    Runnable hideSnapshotTask = new Runnable() {
        @Override
        public void run() {
            snapshotImage.setImageBitmap(null);
            snapshotLayout.setVisibility(View.GONE);
        }
    };

}
