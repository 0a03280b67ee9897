/*
 * Manages a view's background as a layer drawable with a background layer and a foreground layer,
 * so a new image can be faded in over the old one. The constructor fills both layers with the
 * default color, installs the drawable and watches attach state. `BackgroundFadeListener` drives
 * the fade from an animator. A running animator is cancelled when the view leaves the window.
 */
package com.cyvolio.vodplayer.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.cyvolio.vodplayer.R;

public final class ViewBackgroundTransition {
	/**
	 * Layer ids inside `player_bg_layer_drawable`; the layer drawable must contain both ids for
	 * `setDrawableByLayerId` to find them.
	 */
	private static final int backgroundId = R.id.player_background;
	private static final int foregroundId = R.id.player_foreground;

	public static int getForegroundId() {
		return foregroundId;
	}

	public ValueAnimator animator;
	public LayerDrawable layerDrawable;
	public View view;

	private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(final View v) {

		}

		@Override
		public void onViewDetachedFromWindow(final View v) {
			// Cancels and drops any running fade when the view detaches, so the animation does not
			// keep updating a view that is no longer shown.
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
		}
	};

	public ViewBackgroundTransition(final View view) {
		this.view = view;

		LayerDrawable layerDrawable = (LayerDrawable) view.getContext().getResources().getDrawable(R.drawable.player_bg_layer_drawable);

		int defaultColor = this.view.getContext().getResources().getColor(R.color.vod_music_player_bg_default_color);
		ColorDrawable background = new ColorDrawable(defaultColor);
		// Both layers start with the same plain color drawable.
		layerDrawable.setDrawableByLayerId(backgroundId, background);
		layerDrawable.setDrawableByLayerId(foregroundId, background);

		this.layerDrawable = layerDrawable;
		this.view.setBackground(this.layerDrawable);

		registerAttachListener();
	}

	public void registerAttachListener() {
		// Removing before adding keeps the listener registered once, even if this is called again.
		view.removeOnAttachStateChangeListener(attachListener);
		view.addOnAttachStateChangeListener(attachListener);
	}

	/**
	 * Animator callback that sets a drawable's alpha from the animated value on each frame, then
	 * on end makes it opaque and moves it into the background layer.
	 */
	public static final class BackgroundFadeListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
		public Drawable drawable;
		public View view;
		public LayerDrawable layer;

		public BackgroundFadeListener(View view, Drawable target, LayerDrawable layer) {
			this.drawable = target;
			this.view = view;
			this.layer = layer;
		}

		@Override
		public void onAnimationUpdate(final ValueAnimator animation) {
			float alpha = (float) animation.getAnimatedValue();
			// The animated value is a fraction scaled to 0–255; for example 0.5 becomes 127.
			int realAlpha = (int) (alpha * 255);
			if (this.drawable != null) {
				this.drawable.setAlpha(realAlpha);
				// Setting the same layer drawable again makes the view pick up the changed alpha.
				this.view.setBackground(this.layer);
			}
		}

		@Override
		public void onAnimationEnd(final Animator animation) {
			super.onAnimationEnd(animation);
			if (this.drawable != null) {
				this.drawable.setAlpha(255);
				if (this.drawable.getConstantState() != null) {
					// A fresh copy from the constant state goes into the background layer, so that
					// layer does not share the drawable instance used during the fade; without a
					// constant state the drawable itself is used.
					this.layer.setDrawableByLayerId(backgroundId, this.drawable.getConstantState().newDrawable());
				} else {
					this.layer.setDrawableByLayerId(backgroundId, this.drawable);
				}
			}
			// Cleared so that later callbacks from the same animator do nothing.
			this.drawable = null;
		}
	}
}
