/*
 * Feed card that shows a video's poster, title and duration and, on tap, plays the video inline in
 * a web-based player kept by the shared EmbeddedPlayerManager. playVideo replaces the manager's
 * current player, reuses or creates the web view inside playerContainer and loads the video. The
 * player then drives the card through the PlayerCallback methods, which switch between the poster,
 * a rising loading percentage and the player view. Detaching or scrolling out of view pauses
 * playback, while recycling or binding different content destroys the player; a row of share icons
 * sends the bound video to another app.
 */
package com.eltetix.videobox.main.home.card;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Video;
import com.eltetix.videobox.R;
import com.eltetix.videobox.crack.player.YTPlayerWebView;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.main.home.HomeInfo;
import com.eltetix.videobox.main.home.videoplayer.EmbeddedPlayer;
import com.eltetix.videobox.main.home.videoplayer.EmbeddedPlayerManager;
import com.eltetix.videobox.main.home.videoplayer.EmbeddedPlayer$1;
import com.eltetix.videobox.share.OnTagClickListener;
import com.eltetix.videobox.share.ReportEventBuilder;
import com.eltetix.videobox.share.ShareIconBuilder;
import com.eltetix.videobox.xlresource.poster.PosterLoader;
import com.eltetix.app.common.util.DensityUtils;
import com.xl.share.ShareManager;
import com.xl.share.ShareStats;
import com.xl.share.model.ShareInfo;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.basic.DelayedProgressNotifier;
import com.cyvolio.vodplayer.basic.widget.FadeViewHelper;
import com.cyvolio.vodplayer.basic.widget.RiseNumberTextView;

/**
 * Holds a playable video which loads from poster/title initially then plays with video player.
 */
public class PlayableVideoCardHolder extends BaseCardHolder implements EmbeddedPlayer.PlayerCallback {
    static final String TAG = "f";

    private ViewGroup playerContainer;
    private ImageView posterView;
    private LinearLayout shareLayout;
    private ImageView playIcon;
    private View loadingView;
    private RiseNumberTextView loadingText;
    private View posterLayout;
    private TextView titleView;
    private TextView durationView;
    private final int viewType;
    private FadeViewHelper progressHelper;
    /**
     * Player started by this card, or null; destroyPlayer, onBuffering and onRelease clear it, and
     * the manager may hold the same instance.
     */
    private EmbeddedPlayer player;
    /**
     * Visibility last seen by onAttached, so only a change from visible to hidden pauses;
     * detaching resets it to false.
     */
    private boolean scrolledToVisible = false;

    private PlayableVideoCardHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        posterLayout = itemView.findViewById(R.id.home_item_poster_layout);
        posterView = itemView.findViewById(R.id.home_item_poster);
        titleView = itemView.findViewById(R.id.home_item_title);
        durationView = itemView.findViewById(R.id.home_item_duration);
        playerContainer = itemView.findViewById(R.id.player_view_container);
        playIcon = itemView.findViewById(R.id.home_item_play);
        loadingView = itemView.findViewById(R.id.home_item_play_loading);
        loadingText = itemView.findViewById(R.id.home_item_play_loading_text);
        progressHelper = new FadeViewHelper();

        // A tap is ignored while this card's player has awaitingResume set, which playVideo sets
        // just before loading; otherwise a new player is started.
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (player != null) {
                    if (player.awaitingResume) {
                        return;
                    }
                    // Ignore clicks while the web player is in state 16 or 17
                    YTPlayerWebView webView = player.webView;
                    if (webView != null && (webView.playerState == 16 || webView.playerState == 17)) {
                        return;
                    }
                }
                playVideo();
            }
        });

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public final void onViewAttachedToWindow(View v) {

            }

            @Override
            public final void onViewDetachedFromWindow(View v) {
                // Resetting here makes the next visibility check in onAttached compare against
                // hidden.
                scrolledToVisible = false;
                pausePlayer();
            }
        });

        shareLayout = itemView.findViewById(R.id.share_btn_layout);
        setupShareButton(shareLayout);
    }

    public static PlayableVideoCardHolder create(ViewGroup parent, int viewType) {
        View itemView = inflateItemView(parent, R.layout.home_video_playable_card_2);
        return new PlayableVideoCardHolder(itemView, viewType);
    }

    // Prepare views and data to display on screen.
    @Override
    public final void bind(int position, HomeInfo item) {
        // Read before super.bind replaces item, so the old content can be compared with the new
        // one at the end.
        Video video = getVideoContent();
        super.bind(position, item);
        MediaItem mediaItem = item.getTopic();
        // getTopic is used without a null check, so bind expects every item to carry a topic.
        titleView.setText(mediaItem.getTitle());
        // Only Video items show the duration; other items hide it.
        if (mediaItem instanceof Video) {
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(PlayerLaunchers.formatDuration(((Video) mediaItem).runtime, false));
        } else {
            durationView.setVisibility(View.GONE);
        }
        PosterLoader.loadPoster(mediaItem, posterView);

        // A reference comparison: a rebind that yields the same Video object keeps the player
        // running, while any other object or null destroys it.
        if (getVideoContent() != video) {
            destroyPlayer();
        }
    }

    @Override
    public final void onRecycle() {
        super.onRecycle();
        // Restores the idle layout: the player is hidden and emptied, the play icon shows and the
        // poster is fully opaque.
        playerContainer.setVisibility(View.GONE);
        playerContainer.removeAllViews();
        playIcon.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        progressHelper.cancelAnimation();
        titleView.setVisibility(View.VISIBLE);
        posterLayout.setVisibility(View.VISIBLE);
        posterLayout.setAlpha(1f);
        destroyPlayer();
        if (shareLayout != null) {
            // The share row is cleared before setupShareButton builds the icons again.
            shareLayout.removeAllViews();
            setupShareButton(shareLayout);
        }
    }

    @Override
    public final void onAttached(RecyclerView recyclerView) {
        super.onAttached(recyclerView);
        Rect localVisibleRect = new Rect();
        // getLocalVisibleRect returns false when no part of the card is on screen.
        boolean visible = itemView.getLocalVisibleRect(localVisibleRect);
        // Acts only on a change; becoming visible again does not resume playback, only becoming
        // hidden pauses it.
        if (visible == scrolledToVisible) {
            return;
        }
        scrolledToVisible = visible;
        if (!visible) {
            pausePlayer();
        }
    }

    private void pausePlayer() {
        if (player != null) {
            EmbeddedPlayer current = player;
            if (current.webView != null) {
                // Pauses through a script call in the web view and keeps the player, unlike
                // destroyPlayer.
                current.webView.evaluate("pauseVideo();");
            }
        }
    }

    private void destroyPlayer() {
        if (player != null) {
            // Clearing the field stops later pause calls and the poster tap check from seeing the
            // destroyed player.
            player.destroy();
            player = null;
        }
    }

    @Nullable
    private Video getVideoContent() {
        // Before the first bind there is no item, so there is no video.
        if (item != null) {
            return item.getDataAs(Video.class);
        }
        return null;
    }

    // Sets up a fresh embedded player in the container and starts loading the video.
    private void playVideo() {
        // Data that is not a Video returns before anything is reported.
        Video video = item.getDataAs(Video.class);
        if (video == null) {
            return;
        }

        HomeReporter.reportTopicClick(item, "play");

        EmbeddedPlayerManager manager = EmbeddedPlayerManager.getInstance();
        ViewGroup container = playerContainer;
        // The manager keeps a single player field, so a player started by any other card is
        // destroyed before this one takes its place.
        manager.clearIfDestroyed();
        if (manager.player != null) {
            manager.player.destroy();
        }
        manager.player = new EmbeddedPlayer();
        EmbeddedPlayer newPlayer = manager.player;
        newPlayer.listener = this;
        // The web view is reused only while it is still in this container; onRecycle and
        // resetPlayerViews remove all its views, so a new one is built and loadPlayer runs again.
        View existing = container.findViewWithTag("EmbeddedPlayerView");
        YTPlayerWebView webView;
        if (existing instanceof YTPlayerWebView) {
            webView = (YTPlayerWebView) existing;
        } else {
            webView = new YTPlayerWebView(container.getContext());
            webView.setTag("EmbeddedPlayerView");
            container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            webView.loadPlayer();
        }
        newPlayer.webView = webView;
        // Status changes from the web view reach EmbeddedPlayer$1 through a
        // DelayedProgressNotifier posting on the player's handler.
        EmbeddedPlayer$1 statusListener = new EmbeddedPlayer$1(newPlayer);
        newPlayer.webView.setPlayerControlStatusChangeListener(
                new DelayedProgressNotifier(newPlayer.handler, statusListener));

        // current is the player just created; awaitingResume is set and onReady shows the loading
        // state before loadVideo starts.
        EmbeddedPlayer current = manager.player;
        if (current.webView != null) {
            current.awaitingResume = true;
            if (current.listener != null) {
                current.listener.onReady();
            }
            current.webView.loadVideo(video.slate);
        }
        // The card and the manager now refer to the same player, and the card's tracker becomes
        // the manager's sender.
        player = manager.player;
        EmbeddedPlayerManager.getInstance().sender = tracker;
    }

    @Override
    public void onReady() {
        // Loading state: the play icon hides, the poster stays fully opaque and the percentage
        // counter restarts from reset.
        playIcon.setVisibility(View.GONE);
        progressHelper.cancelAnimation();
        titleView.setVisibility(View.VISIBLE);
        posterLayout.setVisibility(View.VISIBLE);
        posterLayout.setAlpha(1f);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.reset();
        loadingText.setSuffix("%").useLongDuration().startRise();
    }

    @Override
    public void onPlayStart() {
        // The player is shown beneath the poster; once the loading counter ends, showPoster fades
        // the poster out to reveal it.
        playerContainer.setVisibility(View.VISIBLE);
        startLoading(true, new Runnable() {
            @Override
            public void run() {
                showPoster();
            }
        });
    }

    @Override
    public void onBuffering() {
        // Buffering returns the card to its idle poster layout and drops this card's reference to
        // the player.
        resetPlayerViews();
        player = null;
    }

    @Override
    public void onEnded() {
        // At the end the counter is cancelled at once rather than finished, and the poster fades
        // over the visible container.
        startLoading(false, null);
        playerContainer.setVisibility(View.VISIBLE);
        showPoster();
    }

    @Override
    public void onRelease() {
        // Same idle reset as onBuffering, for a released player.
        resetPlayerViews();
        player = null;
    }

    private void startLoading(boolean withProg, final Runnable onDone) {
        // With the counter visible and withProg true, it runs to its end before hiding and calling
        // onDone; otherwise it is cancelled and onDone runs right away. For example, onPlayStart
        // at 60% finishes the count first, then fades the poster.
        if (loadingView.getVisibility() == View.VISIBLE && withProg) {
            loadingText.setOnEndListener(new RiseNumberTextView.EndListener() {
                @Override
                public void onEnd() {
                    loadingView.setVisibility(View.GONE);
                    if (onDone != null) {
                        onDone.run();
                    }
                }
            });
            loadingText.finishAnimation();
        } else {
            loadingText.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    private void showPoster() {
        // Fades only a visible poster and never restarts a fade already running, so repeated calls
        // are harmless.
        if (posterLayout.getVisibility() == View.VISIBLE) {
            if (!progressHelper.isAnimating()) {
                progressHelper.hide(posterLayout);
            }
        }
    }

    /**
     * Same view reset as onRecycle, without destroying the player or rebuilding the share row.
     */
    private void resetPlayerViews() {
        progressHelper.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        loadingText.cancelAnimation();
        playIcon.setVisibility(View.VISIBLE);
        playerContainer.setVisibility(View.GONE);
        playerContainer.removeAllViews();
        titleView.setVisibility(View.VISIBLE);
        posterLayout.setVisibility(View.VISIBLE);
        posterLayout.setAlpha(1f);
    }

    /*
     * Builds the share buttons.
     */
    private void setupShareButton(LinearLayout layout) {
        // findViewById returns null when the layout has no share_btn_layout, and then no buttons
        // are built.
        if (layout == null) {
            return;
        }
        ShareIconBuilder shareIconBuilder = new ShareIconBuilder();
        // The tapped icon passes the package name of the target app.
        shareIconBuilder.listener = new OnTagClickListener() {
            @Override
            public void onTagClick(String packageName) {
                shareTo(itemView.getContext(), packageName);
            }
        };

        shareIconBuilder.titleRes = R.string.home_card_video_share_to;
        // 4 dp of padding on the left and right of each icon.
        final int margin = DensityUtils.dpToPx(4.0f);
        shareIconBuilder.setIconPadding(margin, 0, margin, 0);
        shareIconBuilder.buildIconViews(layout.getContext(), layout);
    }

    private void shareTo(Context context, String packageName) {
        Video video = getVideoContent();
        // With no Video bound, nothing is shared or reported.
        if (video == null) {
            return;
        }

        HomeReporter.reportTopicClick(item, "share");

        // The share content is built from the video and sourceTag, and reported before the share
        // opens.
        ShareInfo shareInfo = ReportEventBuilder.newVideoEvent(video, sourceTag);
        ShareStats.reportShareTo(shareInfo.getContent(), packageName);

        ShareManager.getInstance().shareToPackage(context, packageName, shareInfo, new ShareManager.DismissListener() {
            @Override
            public void onDismiss() {
                // Nothing to do once the share dialog is gone
            }
        });
    }

}
