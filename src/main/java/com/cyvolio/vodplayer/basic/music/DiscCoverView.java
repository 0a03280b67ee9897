/*
 * Shows a round-cropped cover image inside a disc view that can spin one full turn every 25
 * seconds and pause without snapping back. setRotating is the switch: starting builds an
 * AngleAnimation that begins at the angle the previous one reached, and stopping clears the
 * animation and freezes the view at that angle through its own rotation. isRotating outlives
 * detachment, so onAttachedToWindow restarts the spin. stopRotation drops the saved animation and
 * returns the disc to zero.
 */
package com.cyvolio.vodplayer.basic.music;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.util.RoundedCropTransform;

/**
 * 音频的封面绘制
 */
public final class DiscCoverView extends FrameLayout {

    /**
     * 正在旋转
     */
    private boolean isRotating = false;

    /**
     * 封面旋转控件
     */
    private View rotatingView;

    /**
     * 封面图片控件
     */
    private ImageView coverView;

    /**
     * 当前的旋转动作
     */
    private AngleAnimation rotation;

    public DiscCoverView(@NonNull Context context) {
        super(context);

        // Inflates the disc layout into this FrameLayout; both lookups below need it.
        View.inflate(context, R.layout.vod_music_player_disc_cover_view, this);

        rotatingView = findViewById(R.id.disc_cover);
        coverView = (ImageView) findViewById(R.id.iv_cover_image);

    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新回复动画
        if (isRotating) {
            // startRotation returns early while an animation is still attached, so a reattach
            // keeps the running spin instead of starting a new one.
            startRotation();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 设置封面图片
     *
     * @param url 图片地址
     */
    public final void setCoverImage(String url) {
        // A null or empty URL clears the image with resource 0 instead of starting a load.
        if (TextUtils.isEmpty(url)) {
            coverView.setImageResource(0);
        } else {
            // Loads the URL as a bitmap, caches the source data on disk, crops it round and sets
            // it without a fade.
            Glide.with(coverView.getContext())
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(new BitmapTransformation[]{new RoundedCropTransform(coverView.getContext())})
                    .dontAnimate()
                    .into(coverView);
        }
    }

    private void startRotation() {
        // Already animating: keep the running animation so its angle is not lost.
        if (rotatingView.getAnimation() != null) {
            return;
        }

        // Resume from the angle the previous animation reached, or from 0 on the first start or
        // after stopRotation.
        float currentRotation = rotation != null ? rotation.currentAngle() : 0F;

        // The paused angle was held in the view's own rotation; it is reset because the new
        // animation already starts at that angle, and keeping both would add them. Example: paused
        // at 90, the view goes to 0 and the animation runs 90 to 450.
        rotatingView.setRotation(0);
        rotation = new AngleAnimation(currentRotation, currentRotation + 360);
        // One full turn per 25 seconds, repeated forever at constant speed.
        rotation.setDuration(25 * 1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotatingView.startAnimation(rotation);
    }

    public final void stopRotation() {
        rotatingView.clearAnimation();
        rotatingView.setRotation(0);
        // Dropping the saved animation makes the next start begin at 0 again.
        rotation = null;
        isRotating = false;
    }

    public final void setRotating(boolean rotating) {
        if (isRotating == rotating) {
            return;
        }

        isRotating = rotating;
        if (rotating) {
            startRotation();
        } else {
            if (rotatingView.getAnimation() != null) {
                // Clearing the animation alone would snap the disc back; copying the last angle
                // into its rotation keeps it where it stopped.
                rotatingView.clearAnimation();
                if (rotation != null) {
                    rotatingView.setRotation(rotation.currentAngle());
                }
            }
        }
    }

    /**
     * RotateAnimation about the view's centre that remembers how far it has run, so currentAngle
     * can report the angle shown last. With infinite repeat the progress restarts each cycle, so
     * the angle stays between start and end.
     */
    public static final class AngleAnimation extends RotateAnimation {
        private float startAngle;
        private float endAngle;
        float progress;

        final float currentAngle() {
            // Example: start 90, end 450, progress 0.5 gives 270.
            return startAngle + (endAngle - startAngle) * progress;
        }

        public AngleAnimation(float fromDegrees, float toDegrees) {
            super(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            startAngle = fromDegrees;
            endAngle = toDegrees;
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            // Records the interpolated fraction before the rotation is applied; with the linear
            // interpolator it equals the time fraction of the current cycle.
            progress = interpolatedTime;
            super.applyTransformation(interpolatedTime, t);
        }
    }
}
