/*
 * Hosts the video detail screen, with a web-based player on top and a detail fragment below that
 * loads recommendations. It opens with either a full Video or only an id. With a Video, playback
 * starts in onCreate; with only an id, it waits for the fragment's onDataLoaded. Each playVideo2
 * call shows a cover with a rising percentage over the player and sets pendingPlay. Player state
 * callbacks then clear that flag and hide the cover, show an error, or move on to the next
 * recommended item. The fullscreen flag survives recreation through the saved bundle.
 */
package com.eltetix.videobox.xlresource.video.detail;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;

import com.eltetix.common.model.Video;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.crack.player.YTPlayerWebView;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.xlresource.poster.PosterLoader;
import com.eltetix.videobox.xlresource.video.detail.model.ListItem;
import com.eltetix.videobox.xlresource.video.detail.model.RecommendData;
import com.eltetix.videobox.xlresource.video.detail.model.VideoItem;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.app.common.util.ScreenUtils;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.util.CollectionUtils;
import com.xl.share.ShareManager;
import com.cyvolio.vodplayer.basic.BasePlayer;
import com.cyvolio.vodplayer.basic.DelayedProgressNotifier;
import com.cyvolio.vodplayer.basic.view.ErrorView;
import com.cyvolio.vodplayer.basic.widget.FadeViewHelper;
import com.cyvolio.vodplayer.basic.widget.RiseNumberTextView;

public class VideoDetailPageActivity extends FragmentActivity
    implements VideoDetailFragment.OnVideoFragmentListener, BasePlayer.StateListener {

  private static final String KEY_VIDEO_INFO = "video_info";
  private static final String KEY_VIDEO_ID = "video_id";
  private static final String KEY_FROM = "from";
  private static final String KEY_FULLSCREEN = "extra_save_key_is_fullscreen";
  private static final String KEY_PLAYER_HEIGHT = "extra_save_key_player_height";
  private static final String BACK_TO_HOME = "back_to_home_page";

  private View coverView;
  private ImageView posterView;
  private View loadingView;
  private RiseNumberTextView loadingText;
  private ErrorView errorView;
  private FadeViewHelper coverAnimator;

  private boolean fullscreen = false;
  /**
   * Set in onPause and cleared in onResume, so state callbacks know to pause a player that starts
   * while the page is in the background.
   */
  private boolean paused = false;
  private boolean backToHome = false;
  /**
   * True from playVideo2 until a play-start, error or end callback arrives. onResume uses it to
   * issue play again.
   */
  private boolean pendingPlay = false;
  private boolean firstLoad = true;

  private VideoDetailFragment detailFragment;

  private View playerContainer;
  /**
   * 0 means "not known yet", and updatePlayerHeight then computes a height from the screen.
   */
  private int playerHeight;

  @Nullable
  Video videoInfo;
  @Nullable
  private String videoId;
  private String from;

  private RecommendData detailData;

  @Nullable
  private YTPlayerWebView playerWebView;

  /**
   * FLAG_ACTIVITY_NEW_TASK is added only for a context that is not an Activity, because Android
   * needs a new task to start an activity from such a context.
   */
  public static void openDetailWithInfo(Context ctx,Video info, String from) {
    Intent intent = new Intent(ctx, VideoDetailPageActivity.class);
    intent.putExtra(KEY_VIDEO_INFO, info);
    intent.putExtra(KEY_FROM, from);

    if(!(ctx instanceof Activity)){
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    ctx.startActivity(intent);
  }

  /**
   * Id-only variant. The page has no Video yet, so it waits for the fragment's data before
   * playing.
   */
  public static void openDetailWithId(Context ctx,String videoId, String from) {
    Intent intent = new Intent(ctx, VideoDetailPageActivity.class);
    intent.putExtra(KEY_VIDEO_ID, videoId);
    intent.putExtra(KEY_FROM, from);

    if(!(ctx instanceof Activity)){
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    ctx.startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // Back first leaves fullscreen: it drops the flag, forces portrait and restores the small
    // player height. Only a back press outside fullscreen closes the page.
    if (fullscreen) {
      fullscreen = false;
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      updatePlayerHeight();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // A missing key gives 0, which makes updatePlayerHeight compute the height from the screen.
    if (savedInstanceState != null) {
      playerHeight = savedInstanceState.getInt(KEY_PLAYER_HEIGHT, 0);
    }

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_video_detail_page);

    parseIntent(getIntent(), false);

    // When a full Video came in, its id replaces any id the intent carried.
    if (videoInfo != null) {
      videoId = videoInfo.id;
    }



    View.OnClickListener backClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    };

    findViewById(R.id.cover_back_btn).setOnClickListener(backClick);
    findViewById(R.id.player_back).setOnClickListener(backClick);

    coverView = findViewById(R.id.crack_cover);

    coverAnimator = new FadeViewHelper();
    coverAnimator.show(coverView);

    loadingView = findViewById(R.id.crack_loading);

    loadingText = (RiseNumberTextView) findViewById(R.id.crack_loading_text);

    posterView = (ImageView) findViewById(R.id.video_poster);

    errorView = new ErrorView((ViewStub) findViewById(R.id.player_error_view_stub));
    // Retry replays the current videoInfo. With no Video yet, it does nothing.
    errorView.retryClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (videoInfo != null) {
          playVideo2(videoInfo);
        }
      }
    };

    playerContainer = findViewById(R.id.fl_player_container);
    playerWebView = (YTPlayerWebView) findViewById(R.id.player_view);
    if (playerWebView != null) {
      // Player state changes reach onPlayStateChange through a notifier built on a main-looper
      // Handler.
      playerWebView.setPlayerControlStatusChangeListener(
          new DelayedProgressNotifier(new Handler(Looper.getMainLooper()), this));
      playerWebView.loadPlayer();
    }

    // Must come after playerContainer is looked up, since it resizes that view.
    updatePlayerHeight();

    // The fragment gets whatever is known, a Video or only an id. It reports loaded data back
    // through onDataLoaded.
    detailFragment = VideoDetailFragment.newInstance(videoInfo, videoId, from);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.fl_video_container, detailFragment);
    transaction.commit();

    // Playback starts here only when the intent carried a full Video. Otherwise it starts in
    // onDataLoaded.
    if (videoInfo != null) {
      playVideo2(videoInfo);
    }

    // This runs after updatePlayerHeight, so a restored fullscreen replaces the small height with
    // MATCH_PARENT. Setting playerHeight to 0 makes the next back press recompute the small
    // height.
    if (savedInstanceState != null) {
      fullscreen = savedInstanceState.getBoolean(KEY_FULLSCREEN);
      if (fullscreen) {
        fullscreen = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerContainer.setLayoutParams(params);
        playerHeight = 0;
      }
    }

    String  exposureFrom=from;
    // The Video's id is preferred when present, otherwise the id from the intent is used.
    String detailId = videoInfo != null ? videoInfo.id : videoId;

    // 记录详情页的展现信息
    StatEvent builder = EventBuilder.create("videobox_videoDetail", "videodetail_show");
    builder.add("from", exposureFrom);
    builder.add("detailid", detailId);

    ClickReporter.sendEvent(builder);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    parseIntent(intent, true);

    // parseIntent has already played a Video carried by the intent. Here the fragment is reset to
    // the id and asked for recommendations again. With an id-only intent, videoInfo is now null,
    // so onDataLoaded starts playback.
    if (!TextUtils.isEmpty(videoId)) {
      detailFragment.videoInfo = null;
      detailFragment.videoId = videoId;
      detailFragment.dataFetcher.requestRecommend(detailFragment.videoId);
    }
  }

  private void parseIntent(Intent caller, boolean isNewIntent) {
    // Both fields are overwritten on every call, so an id-only intent clears the Video from an
    // earlier intent.
    videoInfo = caller.getParcelableExtra(KEY_VIDEO_INFO);
    videoId = caller.getStringExtra(KEY_VIDEO_ID);

    if (videoInfo != null) {
      if (TextUtils.isEmpty(videoId)) {
        videoId = videoInfo.id;
      }
      // Only a new intent plays here. In onCreate the views used by playVideo2 are not yet looked
      // up when parseIntent runs, so onCreate plays later itself.
      if (isNewIntent) {
        playVideo2(videoInfo);
      }
    }
    from = caller.getStringExtra(KEY_FROM);

    backToHome = caller.getBooleanExtra(BACK_TO_HOME, false);
  }

  @Override
  protected void onDestroy() {
    if (playerWebView != null) {
      playerWebView.destroy();
    }

    // Stops the rising percentage so its animation does not keep running past destroy.
    if (loadingText.isAnimating()) {
      loadingText.finishAnimation();
    }

    super.onDestroy();
  }

  @Override
  public void finish() {
    // When opened with back_to_home_page and this page is alone in its task (base equals top), the
    // main activity is started before finishing, so leaving the page lands on home. This is
    // skipped when ipForbidden is set.
    if (backToHome) {
      ActivityManager am = (ActivityManager) ThunderApplication.getAppContext()
          .getSystemService(Context.ACTIVITY_SERVICE);
      if (am != null) {
        ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);
        if (rti.baseActivity.equals(rti.topActivity) && !ThunderApplication.ipForbidden) {
          MainActivity.startMainActivity(this);
        }
      }
    }

    super.finish();
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (playerWebView != null) {
      playerWebView.onResume();
      // If the last load has not reported a state yet, play is requested again in the player page.
      if (pendingPlay) {
        playerWebView.evaluate("playVideo();");
      }
    }

    paused = false;
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(KEY_FULLSCREEN, fullscreen);
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (playerWebView != null) {
      playerWebView.onPause();
      // The player is paused through its page script. The paused flag lets a later start callback
      // pause it again.
      playerWebView.evaluate("pauseVideo();");
    }

    paused = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Hides the cover when the page stops, including a cover left up because playback started
    // while paused.
    hideCover();
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Passes results to ShareManager so share flows started from this page can finish.
    ShareManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  // Fades out the cover over the player if it is showing and not already animating
  final void hideCover() {
    if (coverView.getVisibility() != View.VISIBLE) {
      return;
    }
    if (coverView.getVisibility() == View.VISIBLE && !coverAnimator.isAnimating()) {
      coverAnimator.hide(coverView);
    }
  }

  private void showPlayError() {
    errorView.setVisibility(View.VISIBLE);
    errorView.showMessage(getString(R.string.vod_player_error_cannot_play), true);
  }

  /**
   * A known height is reused. Otherwise the height is 16:9 of the shorter screen side, but never
   * below the small-player dimension. For example, on a 1080×1920 screen it is 1080*9/16 = 607
   * with integer division, unless the dimension is larger.
   */
  private void updatePlayerHeight() {
    ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
    if (playerHeight > 0) {
      params.height = playerHeight;
    } else {
      int defHeight = getResources().getDimensionPixelSize(R.dimen.video_detail_small_player_height);
      int width = Math.min(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
      playerHeight = width > 0
          ? Math.max(width * 9 / 16, defHeight)
          : defHeight;
      params.height = playerHeight;
    }
    playerContainer.setLayoutParams(params);
  }

  /**
   * Puts up the cover and loading progress, then loads the video's slate into the player. Without
   * network, the cover is dropped and the error shown at once.
   */
  private void playVideo2(@NonNull Video info) {
    if (playerWebView == null) {
      return;
    }

    pendingPlay = true;

    // The cover resets only when it is hidden or tagged with a different Video object (identity
    // compare). Replaying the same object while the cover is up keeps the running progress.
    if (coverView.getVisibility() != View.VISIBLE || info == null || info != coverView.getTag()) {
      coverView.setVisibility(View.VISIBLE);
      coverAnimator.show(coverView);
      coverView.setTag(info);

      loadingView.setVisibility(View.VISIBLE);
      loadingText.setVisibility(View.VISIBLE);
      loadingText.reset();
      loadingText.setSuffix("%");
      loadingText.useLongDuration().startRise();

      posterView.setImageDrawable(null);
      if (info != null) {
        PosterLoader.loadVodBackground(info, posterView);
      }
    }

    firstLoad = false;

    playerWebView.loadVideo(info.slate);
    if (!NetworkUtils.isNetworkAvailable(this)) {
      hideCover();
      showPlayError();
    }
  }

  @Override
  public final void onItemSelected(int position, ListItem item) {
    // Only type 2 items are treated as videos. from becomes "video_detail" even when the selected
    // id is the one already playing, and that case returns without replaying.
    if (item.type == 2) {
      from = "video_detail";
      Video info = ((VideoItem) item).video;
      if (TextUtils.equals(videoId, info.id)) {
        return;
      }
      videoInfo = info;
      playVideo2(info);
    }
  }

  /**
   * detailData and videoId are always updated, but playback starts here only when no Video was
   * known yet, as with an id-only open.
   */
  @Override
  public final void onDataLoaded(RecommendData input) {
    detailData = input;
    videoId = detailData.resource.id;
    if (videoInfo == null) {
      videoInfo = input.resource;
      playVideo2(videoInfo);
    }
  }

  @Override
  public final void onPlayStateChange(int type, int cur) {
    switch (type) {
      // The first start callback after a load clears the error view. When paused, only the loading
      // text is hidden and onStop hides the cover. Otherwise the rise animation is finished first,
      // so the cover fades after the percentage completes.
      case 16:
      case 17:
        if (pendingPlay) {
          pendingPlay = false;
          errorView.setVisibility(View.GONE);
          if (paused) {
            if (loadingText.isAnimating()) {
              loadingText.setVisibility(View.INVISIBLE);
            }
          } else {
            if (loadingText.isAnimating()) {
              loadingText.setOnEndListener(new RiseNumberTextView.EndListener() {
                @Override
                public void onEnd() {
                  hideCover();
                }
              });
              loadingText.finishAnimation();
            } else {
              hideCover();
            }
          }
        }
        // This runs on every such callback, so a player that starts while the page is paused is
        // paused again.
        if (paused && playerWebView != null) {
          playerWebView.evaluate("pauseVideo();");
        }
        break;
      // Error: loading ends and the error view offers a retry of videoInfo.
      case 34:
        pendingPlay = false;
        hideCover();
        showPlayError();
        break;
      // End of a video: the next recommended item is played.
      case 33:
        pendingPlay = false;
        hideCover();
        if (detailData != null) {
          RecommendData data = detailData;
          VideoItem item = null;
          if (!CollectionUtils.isEmpty(data.items)) {
            // Finds the current resource in the list and takes the one after it, wrapping to the
            // first at the end. Every miss sets item to the first entry, so an unlisted resource
            // also falls back to it. With items [A,B,C], B leads to C, C to A, and an unlisted D
            // to A.
            for (int i = 0; i < data.items.size(); i++) {
              if (TextUtils.equals(data.items.get(i).video.id, data.resource.id)) {
                item = data.items.get(i != data.items.size() - 1 ? i + 1 : 0);
                break;
              }
              item = data.items.get(0);
            }
          }
          if (item != null) {
            videoInfo = item.video;
            // Updating resource makes the next end advance from this video rather than the
            // original one.
            detailData.resource = videoInfo;
            if (videoInfo != null) {
              playVideo2(videoInfo);
              detailFragment.showTitle(videoInfo);
              detailFragment.onVideoSelected(item);
            }
          }
        }
    }
  }
}
