/*
 * Coordinates the music player's secondary controls: the share icon, the favorite button and its
 * guide popup, the quality label, the playlist dialog and the quality dialog. bindPlayer hooks the
 * player so that a source change restores the plain share icon, passing one third of a track swaps
 * in the first share target's icon, and info code 1 refreshes the favorite and share views.
 * onStateChanged answers codes 100, 104 and 103 by opening the playlist dialog, opening the
 * quality dialog or launching a download. The view fields are package fields assigned from outside
 * and used without null checks, so they must be set before the player reports events.
 */
package com.cyvolio.vodplayer.basic.music;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetix.common.database.model.MediaInfoRecord;
import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.videobox.myfiles.DownloadLauncher;
import com.eltetix.common.datalogic.download.DownloadTask;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.DensityUtils;
import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.x.commonui.view.tip.TipPopupWindow;
import com.xl.share.ShareIntents;
import com.xl.share.ui.ShareTarget;
import com.xl.share.ui.ShareTargets;
import com.cyvolio.snapshot.MediaInfoUtils;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.basic.PlayerListener;
import com.cyvolio.vodplayer.basic.PositionListener;
import com.cyvolio.vodplayer.basic.StateCallback;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.param.VodPlaylist;
import com.cyvolio.vodplayer.prefs.PlayerPrefs;
import com.cyvolio.vodplayer.report.PlayReporter;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.NestedMediaSource;
import com.cyvolio.vodplayer.playlist.PlaylistNavigator;

import java.util.List;

public final class MusicPanel implements StateCallback {

    protected MusicPlayerController player;
    MusicPlayerView playerView;
    View shareView;
    ImageView shareIcon;
    View favoriteView;
    TextView qualityView;
    private QualityDialog qualityDialog;
    /**
     * Guarded by this object's monitor. It is true while a background duration pass runs, which
     * keeps the number of such workers at one.
     */
    boolean loadingTracks = false;

    private MusicListDialog musicListDialog;
    /**
     * Latest playlist handed to setPlaylist. The worker compares against it to notice
     * replacements, and code 100 hands it to the list dialog.
     */
    private PlaylistNavigator currentPlaylist;
    /**
     * True once the share icon has been switched for the current source, so the position observer
     * acts at most once per source.
     */
    boolean favoriteShown;
    /**
     * Shared with FavoriteClickListener, which reads its lastRecycleTime to decide the isGuidance
     * flag.
     */
    FavoriteGuideController favoriteGuide = new FavoriteGuideController();

    /**
     * Each call adds another listener and another position observer and removes none. A null
     * player only clears the field.
     */
    public void bindPlayer(MusicPlayerController player) {
        this.player = player;
        if (this.player != null) {
            this.player.addListener(new PlayerListener() {
                @Override
                public void onPlayerChanged(MediaSource source) {
                    favoriteShown = false;
                    updateShareIcon(false);
                }

                @Override
                public void onPlayerInfo(int what, int arg1, Object extra) {
                    // Info code 1 is the only one acted on here; it rebuilds favorite and share
                    // visibility for the current source.
                    if (what == 1) {
                        updateFavoriteView();
                    }
                }

                @Override
                public void onPlayerProgress(int playbackProgress, int secondaryProgress) {
                }

                @Override
                public void onPlayerStateChanged(int newState) {
                }
            });

            MusicPlayerController controller = this.player;
            PositionListener positionListener = new PositionListener() {
                @Override
                public void onPositionChanged(long position, long duration) {
                    if (favoriteShown) {
                        return;
                    }
                    // Example: for a 180000 ms track, the icon switches on the first update past
                    // 60000 ms. A zero or unknown duration never switches it.
                    if (duration > 0 && position > 0) {
                        if (position > duration / 3) {
                            favoriteShown = true;
                            updateShareIcon(true);
                        }
                    }
                }
            };
            controller.state.observers.positionObservers.registerObserver(positionListener);
        }
    }

    /**
     * A new source starts with the plain share icon until it has played a while.
     */
    final void resetViews() {
        favoriteShown = false;
        updateShareIcon(false);
    }

    /**
     * false restores the default selector. true shows the first default share target's icon, using
     * the WhatsApp icon when the only target is "more". The icon stays unchanged when there are no
     * targets or the looked-up resource id is not positive.
     */
    final void updateShareIcon(boolean video) {
        if (!video) {
            shareIcon.setImageResource(R.drawable.vod_music_player_ic_share_selector);
            return;
        }

        List<ShareTarget> shareTargets = ShareTargets.defaultTargets();
        if (CollectionUtils.isEmpty(shareTargets)) {
            return;
        }

        int shareIconRes;
        if (shareTargets.size() == 1 && "more".equals(shareTargets.get(0).packageName)) {
            //只有系统安排分享的时候，使用whatsapp
            shareIconRes = ShareIntents.getShareIcon("com.whatsapp");
        } else {
            shareIconRes = ShareIntents.getShareIcon(shareTargets.get(0).packageName);
        }
        if (shareIconRes > 0) {
            shareIcon.setImageResource(shareIconRes);
        }
    }

    public void setPlaylist(final PlaylistNavigator playlist) {
        // The playlist is recorded under the lock before anything else. A running worker picks it
        // up after its current pass, so no second worker is started. A null playlist is still
        // stored, so the worker stops at its next check.
        synchronized (this) {
            currentPlaylist = playlist;
            if (playlist == null) {
                return;
            }

            if (loadingTracks) {
                return;
            }

            loadingTracks = true;
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                PlaylistNavigator target = playlist;
                // Each pass fills durations for target, then under the lock either finishes, when
                // the stored playlist is null or still target, or repeats with the newer one.
                // Example: A is set, and B arrives while A is being scanned, so the loop runs
                // again for B before clearing loadingTracks.
                while (true) {
                    VodPlaylist queue = target.queue;
                    if (queue != null && queue.items != null) {
                        // Fill in missing durations of local tracks from their media info
                        for (VodParam param : queue.items) {
                            // Only playType 1 entries with a non-positive duration are probed. The
                            // VodParam is written in place from this worker thread.
                            if (param.playType == 1 && param.duration <= 0) {
                                MediaInfoRecord record = MediaInfoUtils.fetchMediaInfo(param.url);
                                if (record != null && record.getDuration() > 0) {
                                    param.duration = record.getDuration();
                                }
                            }
                        }
                    }

                    synchronized (MusicPanel.this) {
                        if (currentPlaylist == null || currentPlaylist == target) {
                            loadingTracks = false;
                            return;
                        }
                        target = currentPlaylist;
                    }
                }
            }
        });
    }

    /**
     * The label is shown only when the source's getSize() is 3 and isCancelled() is true. A usable
     * NestedMediaSource label is shown through qualityLabel and anything else as the auto string;
     * every other case hides the view.
     */
    final void updateQualityText() {
        MediaSource source = null;
        if (player != null) {
            source = player.source;
        }

        if (source == null) {
            return;
        }

        if (source.getSize() == 3 && source.isCancelled()) {
            String label = "";
            if (source instanceof NestedMediaSource) {
                label = ((NestedMediaSource) source).label;
            }

            qualityView.setVisibility(View.VISIBLE);
            if (PlayerLaunchers.isUsable(label)) {
                qualityView.setText(PlayerLaunchers.qualityLabel(label));
            } else {
                qualityView.setText(R.string.vod_player_quality_auto);
            }
        } else {
            qualityView.setVisibility(View.GONE);
        }
    }

    /**
     * A source without a resId hides the favorite and share controls and disables the guide.
     * Otherwise the source is added through FavoriteHelper, the favorite view is shown unselected,
     * and a guide listener is installed that positions a tip popup above the favorite button.
     */
    final void updateFavoriteView() {
        MediaSource nested = null;
        if (player != null) {
            nested = player.source;
        }

        if (nested == null) {
            return;
        }

        boolean canFavorite = !TextUtils.isEmpty(nested.getInfo().resId);

        if (!canFavorite) {
            favoriteGuide.setCanFavorite(false);
            favoriteView.setSelected(false);
            favoriteView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);

            return;
        }

        if (this.player != null) {
            FavoriteHelper.addFavorite(nested.getInfo());
        }
        favoriteView.setVisibility(View.VISIBLE);
        favoriteView.setSelected(false);
        favoriteGuide.setCanFavorite(true);
        favoriteGuide.guideListener = new FavoriteGuideController.GuideShowListener() {
            @Override
            public void onShowGuide() {
                FavoriteGuideController guide = favoriteGuide;
                View view = favoriteView;
                // A guide that is already on screen is not shown twice.
                if (guide.isGuideShowing) {
                    return;
                }

                guide.isGuideShowing = true;
                // This elapsed-realtime stamp is what FavoriteClickListener compares against for
                // its 5000 ms guidance window. The incremented show count and the wall-clock time
                // are also persisted.
                guide.lastRecycleTime = SystemClock.elapsedRealtime();
                int showCount = PlayerPrefs.getMusicGuideShowCount() + 1;
                PreferenceHelper.getMainPreferences(AppGlobals.InstanceHolder.instance.application)
                        .putInt("vod_player_music_favorite_guide_show_count", showCount);
                long now = System.currentTimeMillis();
                PreferenceHelper.getMainPreferences(AppGlobals.InstanceHolder.instance.application)
                        .putLong("vod_player_music_favorite_guide_show_ts", now);

                PlayReporter.reportGuidanceShow("music_recycle");
                // Any earlier popup is closed before the field is replaced, so at most one guide
                // popup from this controller stays visible.
                if (guide.guideDialog != null && guide.guideDialog.isShowing()) {
                    guide.guideDialog.dismiss();
                }
                guide.guideDialog = new TipPopupWindow(view.getContext(),
                        R.string.vod_player_guide_tip_music_favorite);
                guide.guideDialog.setOnDismissListener(new PopupDismissListener(guide));

                int guideOffsetX = -DensityUtils.dpToPx(60.0f);
                int guideOffsetY = -DensityUtils.dpToPx(80.0f);
                int arrowPadding = DensityUtils.dpToPx(10.0f);
                TipPopupWindow popup = guide.guideDialog;
                // A popup whose context is a finishing Activity is never shown.
                if (!(popup.context instanceof Activity) || !((Activity) popup.context).isFinishing()) {
                    popup.arrowUp.setVisibility(View.GONE);
                    popup.arrowDown.setVisibility(View.VISIBLE);
                    view.getWidth();
                    // Under the -60 dp x offset, the arrow's start is 60 - 8 - 5 = 47 at density
                    // 1. Adding the 10 padding gives leftMargin 57, and the margin never goes
                    // below 0.
                    int arrowStart = -guideOffsetX - DensityUtils.dpToPx(16.0f) / 2 - DensityUtils.dpToPx(5.0f);
                    int arrowStartPadding = Math.max(arrowStart + arrowPadding, 0);
                    RelativeLayout.LayoutParams popupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    popupLayoutParams.leftMargin = arrowStartPadding;
                    // The down arrow sits below the text and the text below the hidden up arrow,
                    // so the tip reads text first with the arrow underneath pointing at the
                    // button.
                    popupLayoutParams.addRule(RelativeLayout.BELOW, popup.tipText.getId());
                    popup.arrowDown.setLayoutParams(popupLayoutParams);

                    RelativeLayout.LayoutParams popupTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    popupTextParams.addRule(RelativeLayout.BELOW, popup.arrowUp.getId());
                    popup.tipText.setLayoutParams(popupTextParams);
                    // The offsets move the popup 60 dp left and 80 dp up from the anchor's lower
                    // left corner, so it appears above the button.
                    popup.showAsDropDown(view, guideOffsetX, guideOffsetY);
                }
            }
        };

        shareView.setVisibility(View.VISIBLE);
        // Share is enabled only when getSize() is 3 and the source has a non-empty URI.
        if (nested.getSize() == 3) {
            boolean hasUrl = !TextUtils.isEmpty(nested.getUri());
            shareView.setEnabled(hasUrl);
        } else {
            shareView.setEnabled(false);
        }
        shareIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The field is cleared only when the dialog was showing. A hidden dialog stays referenced
     * until the next code 104 replaces it.
     */
    final void dismissQualityDialog() {
        if (qualityDialog != null) {
            if (qualityDialog.isShowing()) {
                qualityDialog.dismiss();
                qualityDialog = null;
            }
        }
    }

    @Override
    public void onStateChanged(int stateCode) {
        // Code 100 closes any open list dialog and builds a new one with currentPlaylist. The
        // title count reads, for example, "(12)" for 12 items and is empty for none.
        if (stateCode == 100) {
            if (musicListDialog != null && musicListDialog.isShowing()) {
                musicListDialog.dismiss();
            }
            musicListDialog = new MusicListDialog(playerView.getContext());
            MusicListDialog dialog = musicListDialog;
            dialog.adapter.playlist = currentPlaylist;
            dialog.adapter.notifyDataSetChanged();
            int itemCount = dialog.adapter.getItemCount();
            if (dialog.countView != null) {
                if (itemCount > 0) {
                    dialog.countView.setText("(" + itemCount + ")");
                } else {
                    dialog.countView.setText("");
                }
            }
            musicListDialog.player = player;
            musicListDialog.show();
        } else if (stateCode == 104) {
            if (player == null || playerView == null) {
                return;
            }
            MediaSource source = player.source;
            if (source == null) {
                return;
            }

            List<NestedMediaSource> qualities = source.getChildren();
            if (CollectionUtils.isEmpty(qualities)) {
                return;
            }

            qualityDialog = new QualityDialog(playerView.getContext());
            QualityDialog dialog = qualityDialog;
            dialog.qualities = qualities;
            dialog.populateItems();
            qualityDialog.listener = new QualityDialog.OnQualitySelectedListener() {
                @Override
                public void onQualitySelected(NestedMediaSource nested) {
                    // Choosing the playing source, or one with the same label as the playing
                    // NestedMediaSource, changes nothing and leaves the dialog open.
                    if (nested == player.source) {
                        return;
                    }

                    if (player.source instanceof NestedMediaSource) {
                        String label = ((NestedMediaSource) player.source).label;
                        if (label != null && label.equals(nested.label)) {
                            return;
                        }
                    }

                    // errorCode, stopRequested and failed are set first. While playing or paused,
                    // the controller is stopped, given the new source and shows loading. Otherwise
                    // the new source is set and opened when the controller is not idle.
                    MusicPlayerController controller = player;
                    if (controller.source != null) {
                        controller.errorCode = 2;
                    }
                    controller.stopRequested = true;
                    controller.failed = false;
                    if (!controller.isPlayingState() && !controller.isPausedState()) {
                        if (!controller.isIdle()) {
                            controller.setSource(nested);
                            controller.openSource();
                        }
                    } else {
                        controller.onPrepared();
                        controller.stopPlayback();
                        controller.setSource(nested);
                        if (controller.musicPlayerView != null) {
                            controller.musicPlayerView.showLoading();
                        }
                    }

                    // Only usable labels are remembered as the manually selected bitrate.
                    if (PlayerLaunchers.isUsable(nested.label)) {
                        Context context = playerView.getContext();
                        PreferenceHelper.getMainPreferences(context).putString("vod_player_manual_selected_bitrate", nested.label);
                    }
                    dismissQualityDialog();
                }
            };
            // The current quality is pre-checked so the list opens on what is playing.
            if (source instanceof NestedMediaSource) {
                qualityDialog.selectQuality(((NestedMediaSource) source).label);
            }
            qualityDialog.show();
        } else if (stateCode == 103) {
            if (player == null || player.source == null) {
                return;
            }

            String uri = player.source.getUri();
            VodParam param = player.source.getInfo();
            if (param == null || TextUtils.isEmpty(uri)) {
                return;
            }

            String title = param.title + ".mp3";
            String referUrl = param.refUrl;
            BrowseEvent browseEvent = new BrowseEvent("musicplayer", uri, referUrl);
            DownloadTask taskParams = new DownloadTask();
            taskParams.setImageUrl(param.imageUrl);
            taskParams.setResType(param.resType);
            taskParams.setResId(param.resId);
            taskParams.extras.putStringArrayList("singers", param.singers);
            taskParams.extras.putStringArrayList("singer_id", param.singersIds);
            DownloadLauncher.launch(uri, title, referUrl, browseEvent, taskParams);
        }
    }

}
