/*
 * Keeps the custom RemoteViews for the playback notification in step with the player and reposts
 * it. As a PlayerListener added by bindPlayer, it refreshes the title, cover, singer, play icon
 * and favorite button. It then calls NotificationFactory to rebuild and notify under id 110, with
 * reposts scheduled on a main-thread handler. unbindPlayer removes both listeners and any pending
 * repost.
 */
package com.cyvolio.vodplayer.foreground;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetix.common.datalogic.favorite.FavoriteListener;
import com.eltetix.common.datalogic.favorite.FavoriteManager;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.transform.ResizeTransformation;
import com.eltetix.app.common.util.DensityUtils;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.basic.PlayerListener;
import com.cyvolio.vodplayer.basic.music.FavoriteHelper;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.param.VodParam;

public final class PlayerNotification implements PlayerListener {
  private MusicPlayerController player;
  /**
   * Main-looper handler used only for delayed reposts; clearing all its callbacks cancels any
   * pending one.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private FavoriteListener favoriteObserver = new FavoriteListener() {

  };
  /**
   * Package-private so NotificationFactory can set it as the custom content view; it is replaced
   * on every bindViews.
   */
  RemoteViews remoteViews;

  public PlayerNotification(Context context) {
    this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.vod_music_player_of_notification);
    // No player is bound yet at construction, so refreshViews returns early and only the click
    // intents are set.
    this.bindViews(context);
  }

  /**
   * Wires buttons to broadcasts for PlayerNotiReceiver. Runs again on every build on fresh
   * RemoteViews filled from the player, so the actions of earlier posts don't pile up.
   */
  public final void bindViews(Context context) {
    this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.vod_music_player_of_notification);
    this.remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, NotificationFactory.createActionIntent(context, "com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:play_pause"));
    this.remoteViews.setOnClickPendingIntent(R.id.iv_skip_next, NotificationFactory.createActionIntent(context, "com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:skip_next"));
    this.remoteViews.setOnClickPendingIntent(R.id.iv_favorite, NotificationFactory.createActionIntent(context, "com.eltetix.videobox.ACTION_MINI_PLAYER_CLICK:favorite"));
    this.refreshViews();
  }

  /**
   * Only 0 shows the play drawable; any other status, such as 3, shows the pause drawable.
   */
  private void updatePlayIcon(int playStatus) {
    if (this.remoteViews == null) return;
    if (playStatus == 0) {
      this.remoteViews.setImageViewResource(R.id.iv_play_pause, R.drawable.vod_music_player_noti_play);
    } else {
      this.remoteViews.setImageViewResource(R.id.iv_play_pause, R.drawable.vod_music_player_noti_pause);
    }
  }

  public final void bindPlayer(MusicPlayerController player) {
    // When switching players, it detaches from the old one first so that player no longer drives
    // this notification.
    if (this.player != null && this.player != player) {
      this.player.removeListener(this);
    }
    this.player = player;
    if (this.player != null) {
      this.player.addListener(this);
    }
    this.refreshViews();

    FavoriteManager of = FavoriteManager.getInstance();
    FavoriteListener observer = this.favoriteObserver;
    StringBuilder sb = new StringBuilder("addObserver--observer=");
    sb.append(observer);
    // The contains check keeps repeated binds from adding the favorites observer twice.
    if (observer != null && !of.listeners.contains(observer)) {
      of.listeners.add(observer);
    }
  }

  public final void unbindPlayer() {
    FavoriteManager of = FavoriteManager.getInstance();
    FavoriteListener observer = this.favoriteObserver;
    if (observer != null) {
      of.listeners.remove(observer);
    }
    if (this.player != null) {
      this.player.removeListener(this);
    }
    this.player = null;
    // Cancels any queued repost so a delayed post cannot run after unbinding.
    this.handler.removeCallbacksAndMessages(null);
  }

  private void refreshViews() {
    // Without a bound player nothing is written, and the views stay as bindViews created them.
    if (this.player == null || this.remoteViews == null) return;
    String title = "";
    String coverUrl = "";
    String singer = "";
    if (player.source != null) {
      title = player.source.getSourceName();
      VodParam info = player.source.getInfo();
      if (info != null) {
        coverUrl = info.imageUrl;
        if (!CollectionUtils.isEmpty(info.singers)) {
          // Only the first singer is shown; a null or empty list leaves the singer blank, and the
          // view is hidden below.
          singer = info.singers.get(0);
        }
      }
    }
    this.remoteViews.setTextViewText(R.id.tv_title, title);
    Application application = AppGlobals.InstanceHolder.instance.application;
    RemoteViews rv = this.remoteViews;
    if (rv != null) {
      if (TextUtils.isEmpty(coverUrl)) {
        rv.setImageViewResource(R.id.iv_cover_image,
            R.drawable.vod_music_player_noti_default_cover);
      } else {
        // Both sides are 48dp converted to pixels, which sizes the loaded bitmap for the cover
        // slot.
        int width = DensityUtils.dpToPx(48.0F);
        int height = DensityUtils.dpToPx(48.0F);
        // The load is asynchronous. onResourceReady writes into whatever remoteViews is current
        // when the bitmap arrives, and it appears only after a later post builds a notification
        // from those views.
        Glide.with(application).load(coverUrl).asBitmap().placeholder(R.drawable.vod_music_player_noti_default_cover)
            .error(R.drawable.vod_music_player_noti_default_cover).override(width, height)
            .transform(new BitmapTransformation[] {new ResizeTransformation(application)}).dontAnimate().into(new SimpleTarget<Bitmap>() {
          @Override
          public final void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
            if (remoteViews != null) {
              remoteViews
                  .setImageViewBitmap(R.id.iv_cover_image, bitmap);
            }
          }
        });
      }
    }
    // While the player is opening, the play icon is left unchanged. Otherwise 1 is passed when
    // isPlayingState() is true, 0 when false.
    if(!this.player.opening) this.updatePlayIcon(this.player.isPlayingState() ? 1 : 0);

    this.updateFavorite();


    // singers
    if (TextUtils.isEmpty(singer)) {
      this.remoteViews.setViewVisibility(R.id.tv_singer, View.GONE);
    } else {
      this.remoteViews.setViewVisibility(R.id.tv_singer, View.VISIBLE);
      this.remoteViews.setTextViewText(R.id.tv_singer, singer);
    }
  }

  final void postNotification() {
    // Drops pending delayed posts so only this post is made.
    this.handler.removeCallbacksAndMessages(null);
    Context appContext = AppGlobals.InstanceHolder.instance.application;
    Notification notification1 = NotificationFactory.getInstance().buildNotification(appContext);
    NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if (nm != null) {
      // Uses the same id as the foreground notification, so it replaces that notification in place
      // instead of adding a second one.
      nm.notify(110, notification1);
    }
  }

  /**
   * A delay of zero or less posts at once and cancels pending posts. Otherwise the first scheduled
   * post to fire clears the rest, so three calls with 500 ms each give one post.
   */
  private void postNotificationDelayed(long delay) {
    if (delay <= 0) {
      this.postNotification();
    } else {
      this.handler.postDelayed(new Runnable() {
        @Override
        public final void run() {
          postNotification();
        }
      }, delay);
    }
  }

  @Override
  public final void onPlayerChanged(MediaSource source) {
    this.refreshViews();
    // A source change refreshes the views now and reposts after 500 ms.
    this.postNotificationDelayed(500);
  }

  @Override
  public final void onPlayerStateChanged(int state) {
    this.updatePlayIcon(state);
    // State 0 (play icon) reposts after 100 ms; any other state reposts at once.
    if (state == 0) {
      this.postNotificationDelayed(100);
    } else {
      this.postNotificationDelayed(0);
    }
  }

  @Override
  public final void onPlayerProgress(int current, int duration) {

  }

  @Override
  public final void onPlayerInfo(int what, int extra, Object obj) {
    // Only info code 1 refreshes the favorite button and reposts at once; other codes are ignored.
    if (what == 1) {
      this.updateFavorite();
      this.postNotificationDelayed(0);
    }
  }

  private void updateFavorite() {
    if (this.player == null) return;
    MediaSource source = player.source;
    if (source == null) return;
    VodParam info = source.getInfo();

    // The favorite button is shown only when the source info has a non-empty resId; null info
    // hides it.
    boolean canFavorite = info != null && !TextUtils.isEmpty(info.resId);
    this.remoteViews.setViewVisibility(R.id.iv_favorite, !canFavorite ? View.GONE : View.VISIBLE);

    FavoriteHelper.addFavorite(info);
    this.remoteViews.setImageViewResource(R.id.iv_favorite, R.drawable.vod_music_player_noti_favorite_border);
  }
}
