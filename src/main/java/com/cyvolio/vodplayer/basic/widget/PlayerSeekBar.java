/*
 * A SeekBar that draws its own progress track and thumb, can hide the thumb, and can lay a
 * spinning loading icon over the thumb's centre. The icon comes from the psb_thumb_loading style
 * attribute. setLoading starts or stops an endless animator that steps the icon's drawable level,
 * and the icon's callback turns each level change into a redraw of the bar.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.cyvolio.vodplayer.R;

public class PlayerSeekBar extends AppCompatSeekBar {

    private Drawable lastThumb;
    private boolean thumbVisible = true;
    private boolean loading = false;
    private Drawable loadingDrawable;//加载菊花图标
    private ValueAnimator loadingAnimator;

    public PlayerSeekBar(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * Turning loading on replaces any running animator; with no loading drawable configured it
     * only sets the flag. Turning it off pauses and drops the animator, and the final invalidate
     * makes onDraw add or remove the icon.
     */
    public void setLoading(boolean loading){
        this.loading = loading;
        if (loading && loadingDrawable != null) {
            if (loadingAnimator != null) {
                loadingAnimator.pause();
                loadingAnimator.removeAllUpdateListeners();
            }
            // Without this callback, level changes on the drawable would not redraw the bar;
            // scheduling requests are ignored.
            loadingDrawable.setCallback(new Drawable.Callback() {
                @Override
                public void invalidateDrawable(@NonNull Drawable who) {
                    invalidate();
                }

                @Override
                public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
                    // do nothing
                }

                @Override
                public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
                    // do nothing
                }
            });
            loadingAnimator = ValueAnimator.ofFloat(0f, 90f, 180f,270f,360f);
            loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (loadingDrawable != null) {
                        // Maps each 500 ms cycle onto the 0 to 10000 drawable level range, so a
                        // fraction of 0.25 gives level 2500; the 0 to 360 values passed to ofFloat
                        // are never read.
                        int level = (int) (animation.getAnimatedFraction() * 10000f);
                        loadingDrawable.setLevel(level);
                    }
                }
            });
            loadingAnimator.setDuration(500);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setupStartValues();
            loadingAnimator.start();
        } else if (loadingAnimator != null) {
            loadingAnimator.pause();
            loadingAnimator.removeAllUpdateListeners();
            loadingAnimator = null;
        }
        invalidate();
    }

    /**
     * Reads the optional loading drawable; when the attribute is absent the field stays null and
     * the icon is never drawn.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PlayerSeekBar, defStyle, 0);
        this.loadingDrawable = a.getDrawable(R.styleable.PlayerSeekBar_psb_thumb_loading);
        a.recycle();
        invalidate();
    }

    public void setThumbVisible(boolean visible) {
        thumbVisible = visible;
        postInvalidate();
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        super.setProgressDrawable(d);
    }

    /**
     * When the superclass getter throws, this falls back to the drawable recorded by setThumb, so
     * onDraw still has a thumb to draw.
     */
    @Override
    public Drawable getThumb() {
        try {
            return super.getThumb();
        } catch (Throwable tx) {
        }
        return lastThumb;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        lastThumb = thumb;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Drawable d = this.getProgressDrawable();
        if (d != null) {
            int count = canvas.save();
            canvas.translate(getPaddingLeft(), this.getPaddingTop());
            d.draw(canvas);
            canvas.restoreToCount(count);
        }

        d = this.getThumb();

        // The loading icon is drawn inside this branch, so hiding the thumb also hides the icon
        // even while loading.
        if (d != null && thumbVisible) {
            int count = canvas.save();
            canvas.translate(getPaddingLeft() - this.getThumbOffset(), this.getPaddingTop());
            d.draw(canvas);
            canvas.restoreToCount(count);
            Drawable loading = loadingDrawable;
            if (loading != null && this.loading) {
                count = canvas.save();
                canvas.translate(getPaddingLeft() - this.getThumbOffset(), this.getPaddingTop());
                // Centres the icon on the thumb at its intrinsic size; a thumb centred at (50, 20)
                // with a 24 by 24 icon gives bounds (38, 8, 62, 32).
                Rect thumbBounds = d.copyBounds();
                int left = thumbBounds.centerX() - (loading.getIntrinsicWidth()/2);
                int top = thumbBounds.centerY() - (loading.getIntrinsicHeight()/2);
                thumbBounds.set(left, top, left+loading.getIntrinsicWidth(), top + loading.getIntrinsicHeight());
                loading.setBounds(thumbBounds);
                loading.draw(canvas);
                canvas.restoreToCount(count);
            }
        }

    }
}
