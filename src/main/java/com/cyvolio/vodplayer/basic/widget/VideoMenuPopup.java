/*
 * Builds the video settings popup: the constructor inflates its layout, finds the size and
 * picture-fit radio groups, their buttons and the volume and brightness seekbars, and keeps them
 * in public fields for the caller to drive. SettingsCheckedListener reads listener, videoSizeGroup
 * and the two check-enabled flags from this object to decide whether a radio change is passed on
 * to OnMenuActionListener. Each seekbar swaps in a scaled thumb on its first pre-draw pass, and
 * tapping the bottom view closes the popup.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.eltetix.app.common.util.DensityUtils;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;

/**
 * 视频播放菜单，控制播放大小、画面适配、声音和亮度
 *
 */
public final class VideoMenuPopup extends PopupMenuWindow {

	/** 弹窗内容布局 */
	public View rootView;
	/**
	 * Receives size and fit choices; while it is null SettingsCheckedListener forwards nothing.
	 */
	public OnMenuActionListener listener;

	public boolean visible = true;
	public boolean autoDismiss = true;
	/**
	 * When false, a change in videoSizeGroup is not reported; ratioCheckEnabled does the same for
	 * any other group, such as adapterGroup.
	 */
	public boolean sizeCheckEnabled = true;
	public boolean ratioCheckEnabled = true;

	/** 播放大小布局 */
	public RadioGroup videoSizeGroup;
	/** 原始播放大小 */
	public RadioButton size100Button;
	/** 75%播放大小 */
	public RadioButton size75Button;
	/** 50%播放大小 */
	public RadioButton size50Button;

	/** 播放画面适配 */
	public RadioGroup adapterGroup;
	/** 播放画面适配 普通 */
	public RadioButton adapterNormalButton;
	/** 播放画面适配 拉伸 */
	public RadioButton adapterStretchButton;
	/** 播放画面适配 裁剪 */
	public RadioButton adapterCutButton;

	/** 声音seekbar */
	public SeekBar voiceSeekBar;
	/** 亮度seekbar */
	public SeekBar brightnessSeekBar;

	public VideoMenuPopup(final Context context) {
		super(context);
		// Inflated with no parent, so the root's own layout attributes are not applied;
		// setContentView then hands the whole tree to the popup.
		final View view = LayoutInflater.from(context).inflate(R.layout.vod_player_menu_popup_window, null);
		setContentView(view);

		videoSizeGroup = (RadioGroup)view.findViewById(R.id.vod_player_menu_video_size_parent);
		size100Button = (RadioButton)view.findViewById(R.id.vod_player_menu_video_size_100);
		size75Button = (RadioButton)view.findViewById(R.id.vod_player_menu_video_size_75);
		size50Button = (RadioButton)view.findViewById(R.id.vod_player_menu_video_size_50);

		adapterGroup = (RadioGroup)view.findViewById(R.id.vod_player_menu_video_adapter_parent);
		adapterNormalButton = (RadioButton)view.findViewById(R.id.vod_player_menu_video_adapter_normal);
		adapterStretchButton = (RadioButton)view.findViewById(R.id.vod_player_menu_video_adapter_stretch);
		adapterCutButton = (RadioButton)view.findViewById(R.id.vod_player_menu_video_adapter_cut);

		voiceSeekBar = (SeekBar)view.findViewById(R.id.vod_player_menu_voice_pbar);
		brightnessSeekBar = (SeekBar)view.findViewById(R.id.vod_player_menu_brightness_pbar);
		// Runs on the first pre-draw pass: it replaces the thumb with the shared thumb image
		// scaled to a 23dp square and shifts it by 1.5dp, then removes itself so later frames do
		// not rebuild the bitmap; returning true lets that frame draw.
		voiceSeekBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				final Resources res = context.getResources();
				// The cast below needs this resource to be a bitmap drawable; any other drawable
				// type throws ClassCastException.
				final Drawable thumb = res.getDrawable(R.drawable.vod_player_seekbar_thumb);
				final int dimension = dpToPx(context, 23);
				// 将滑块图片缩放到23dp
				final Bitmap drawable = Bitmap.createScaledBitmap(((BitmapDrawable)thumb).getBitmap(), dimension, dimension, true);
				final BitmapDrawable drawable2 = new BitmapDrawable(res, drawable);
				// Bounds are set to the scaled bitmap's own size before it becomes the thumb.
				drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
				voiceSeekBar.setThumb(drawable2);
				voiceSeekBar.setThumbOffset(dpToPx(context, 1.5f));

				voiceSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		// Same one-shot thumb setup as the volume bar, on the brightness bar's own tree observer.
		brightnessSeekBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				final Resources res = context.getResources();
				final Drawable thumb = res.getDrawable(R.drawable.vod_player_seekbar_thumb);
				final int dimension = dpToPx(context, 23f);
				// 将滑块图片缩放到23dp
				final Bitmap drawable = Bitmap.createScaledBitmap(((BitmapDrawable)thumb).getBitmap(), dimension, dimension, true);
				final BitmapDrawable drawable2 = new BitmapDrawable(res, drawable);
				drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
				brightnessSeekBar.setThumb(drawable2);
				brightnessSeekBar.setThumbOffset(dpToPx(context, 1.5f));

				brightnessSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

		final View bottom = view.findViewById(R.id.bottom_touchable);
		bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});

		// Lets the content take focus, also in touch mode, while the popup is shown.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		rootView = view;
	}

	public static int dpToPx(final Context context, final float dp) {
		return DensityUtils.dpToPx(context, dp);
	}

	/**
	 * Fixes the bar's range at 0 to 100 and moves it to voice; SeekBar clamps anything outside, so
	 * 40 shows 40 percent and 130 shows full.
	 */
	public void setVoiceProgress(final int voice) {
		final int maxVoice = 100;
		voiceSeekBar.setMax(maxVoice);
		voiceSeekBar.setProgress(voice);
	}

	/**
	 * 画面大小变化事件
	 *
	 */
	public interface OnMenuActionListener {
		/** 视频大小发生变化 */
		void onVideoSizeSelected(BasicVodPlayerView.ScaleSize scale);

		/** 视频画面适配发生变化 */
		void onVideoAdapterSelected(String value);
	}
}
