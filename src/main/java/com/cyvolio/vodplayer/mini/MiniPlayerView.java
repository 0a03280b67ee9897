/*
 * Shows a compact player bar as its own window at the bottom of the screen, added straight to the
 * WindowManager. bindPlayer stores the player, hooks clicks and player callbacks and fills title,
 * cover, progress and play state, but nothing appears until show adds the view; hide removes it
 * and unhooks listeners again. Player callbacks are dropped once the activity behind the view's
 * context is destroyed. Clicks toggle playback, close and release through MiniPlayerManager, or
 * open the full music activity.
 */
package com.cyvolio.vodplayer.mini;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.transform.ResizeTransformation;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.app.common.util.DeviceUtils;
import com.eltetix.app.common.util.ScreenUtils;
import com.cyvolio.vodplayer.MusicPlayerActivity;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.BasePlayer;
import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.basic.PlayerListener;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.report.PlayReporter;

public final class MiniPlayerView implements View.OnClickListener, PlayerListener {

	/** 是否已添加到窗口 */
	public boolean attached = false;

	public ViewGroup miniRoot;
	private ProgressBar progressBar;
	private TextView titleView;
	private ImageView playPauseButton;
	private View closeButton;
	private ImageView coverImage;
	private WindowManager windowManager;

	/**
	 * Offset in pixels above the screen bottom, read each time the view is added; 100 keeps the
	 * bar 100 px above the bottom edge.
	 */
	public int yOffset = 0;
	private BasePlayer player;

	public MiniPlayerView(final Context context) {
		miniRoot = (ViewGroup)View.inflate(context, R.layout.vod_player_view_mini_player, null);
		initView(miniRoot);

		initData(context);
	}

	/**
	 * 绑定播放器，需要调用{@link #show()}方法才能真正显示
	 *
	 * @param player 要绑定的播放器
	 */
	public void bindPlayer(final BasePlayer player) {
		this.player = player;
		registerListeners();
		updateContent();
	}

	private void updateContent() {
		if(player == null) {
			return;
		}
		final MediaSource playInfo = player.source;
		String sourceName = "";
		String coverUrl = "";
		// With no source, the title is blank and the default cover is shown.
		if (playInfo != null) {
			sourceName = playInfo.getSourceName();
			coverUrl = playInfo.getInfo() != null ? playInfo.getInfo().imageUrl : "";
		}

		titleView.setText(sourceName);
		onPlayerProgress(player.getCurrentPosition(), player.getDuration());
		// 1 means playing, and onPlayerStateChanged turns it into the button's selected state.
		onPlayerStateChanged(player.isPlayingState() ? 1 : 0);

		if (TextUtils.isEmpty(coverUrl)) {
			coverImage.setImageResource(R.drawable.vod_music_player_mini_default_cover);
		} else {
			// Loads the cover as a bitmap, showing the default image while loading and on failure,
			// with no animation, resized by ResizeTransformation.
			Glide
				.with(coverImage.getContext())
				.load(coverUrl)
				.asBitmap()
				.placeholder(R.drawable.vod_music_player_mini_default_cover)
				.error(R.drawable.vod_music_player_mini_default_cover)
				.transform( new ResizeTransformation(coverImage.getContext()) )
				.dontAnimate()
				.into(coverImage);
		}
	}

	private void registerListeners() {
		closeButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		if(player != null) {
			player.addListener(this);
		}
		titleView.setOnClickListener(this);
		coverImage.setOnClickListener(this);
	}

	/** 显示播放器到屏幕上 */
	public void show() {
		// Removing first keeps a second show from adding the same view twice, and since hide
		// clears the click listeners they are set again once the add succeeds.
		hide();

		attached = addToWindow(miniRoot);
		if (attached) {
			registerListeners();
		}
	}

	/**
	 * 添加到window
	 *
	 * @param view 要添加的view
	 * @return 添加是否成功
	 */
	private boolean addToWindow(final ViewGroup view) {
		if (windowManager == null || view == null) {
			return false;
		}

		final int screenHeight = ScreenUtils.getScreenHeight(view.getContext());
		// Width spec 0 is UNSPECIFIED and height is capped at the screen height, so the measured
		// height becomes the window height while the width matches the parent.
		view.measure(0, View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		final int height = view.getMeasuredHeight();// 获取控件的高
		int type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable, so the bar does not take key focus from the window underneath.
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		int format = PixelFormat.TRANSLUCENT;
		final WindowManager.LayoutParams wParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height, type, flags, format);
		wParams.gravity = Gravity.BOTTOM;
		wParams.y = yOffset;
		// Any failure is printed and reported as false, so attached stays false and show does not
		// re-register listeners.
		try {
			windowManager.addView(view, wParams);
			return true;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 隐藏播放器
	 */
	public void hide() {
		// removeView throws IllegalArgumentException when the view is not in the window; that is
		// ignored and attached keeps its value, while the listeners below are cleared either way.
		if (windowManager != null && null != miniRoot) {
			try {
				windowManager.removeView(miniRoot);
				attached = false;
			} catch (final IllegalArgumentException ignored) {
			}
		}

		if (miniRoot == null) {
			return;
		}

		playPauseButton.setOnClickListener(null);
		closeButton.setOnClickListener(null);
		titleView.setOnClickListener(null);

		if(player != null) {
			this.player.removeListener(this);
		}
	}

	private void initData(final Context context) {
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}

	private void initView(final ViewGroup parent) {
		progressBar = (ProgressBar)parent.findViewById(R.id.pbr_progress);
		titleView = (TextView)parent.findViewById(R.id.tv_title);
		playPauseButton = (ImageView)parent.findViewById(R.id.btn_play_pause);
		closeButton = parent.findViewById(R.id.btn_close);
		coverImage = (ImageView)parent.findViewById(R.id.iv_cover_image);
	}

	@Override
	public void onClick(final View v) {
		if (R.id.btn_play_pause == v.getId()) {
			if(player != null) {
				player.onAction(3);
			}
		} else if (R.id.btn_close == v.getId()) {
			// Close reports the event, removes the bar, then releases the player through the
			// manager.
			PlayReporter.report(EventBuilder.create("videobox_miniplay", "play_close"));
			hide();
			MiniPlayerManager.getInstance().release();
		} else if (R.id.tv_title == v.getId() || R.id.iv_cover_image == v.getId()) {
			PlayReporter.report(EventBuilder.create("videobox_miniplay", "play_title_click"));
			hide();
			final MiniPlayerManager manager = MiniPlayerManager.getInstance();
			// Only a music player is handed on to the full activity and kept alive; any other
			// player is released.
			if (manager.player instanceof MusicPlayerController) {
				final Context appContext = AppGlobals.InstanceHolder.instance.application;
				// 小窗口所在的Activity未销毁时用它的Context启动，否则用应用Context
				MusicPlayerActivity.startFromMiniPlayer(manager.miniPlayer != null && !DeviceUtils.isActivityDestroyed(manager.miniPlayer.miniRoot.getContext())
						? manager.miniPlayer.miniRoot.getContext() : appContext);
				return;
			}
			manager.release();
		}
	}

	/**
	 * True when the view is gone or its context's activity is destroyed, so callbacks arriving
	 * afterward do not touch dead views.
	 */
	private boolean shouldIgnoreUpdates() {
		if (miniRoot == null || DeviceUtils.isActivityDestroyed(miniRoot.getContext())) {
			return true;
		}
		return false;
	}

	@Override
	public void onPlayerChanged(final MediaSource source) {
		if (shouldIgnoreUpdates()) {
			return;
		}
		updateContent();
	}

	@Override
	public void onPlayerProgress(final int currentPosition, final int duration) {
		if (shouldIgnoreUpdates()) {
			return;
		}

		// Duration is the max, so position 50000 of duration 200000 fills a quarter of the bar.
		if (progressBar != null) {
			progressBar.setMax(duration);
			progressBar.setProgress(currentPosition);
		}
	}

    @Override
    public void onPlayerStateChanged(int state) {
        if (shouldIgnoreUpdates()) {
            return;
        }
        if (playPauseButton != null) {
            if (state == 1) {
                playPauseButton.setSelected(true);
            } else {
                playPauseButton.setSelected(false);
            }
        }
    }

	@Override
	public void onPlayerInfo(int state, int percent, Object obj) {
		if (shouldIgnoreUpdates()) {
			return;
		}
	}
}
