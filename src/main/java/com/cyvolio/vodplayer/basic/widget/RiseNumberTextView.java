/*
 * A text view that counts a number up with a suffix, from 1 to 100 by default, on a curve that
 * covers most of the range early and then crawls. currentValue serves as a running flag: startRise
 * sets it, and the final frame, cancelAnimation and reset clear it. finishAnimation runs to 100 in
 * 300 ms from the current count, and both paths call the end listener on their last frame.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.eltetix.videobox.R;

public class RiseNumberTextView extends AppCompatTextView {

    /**
     * Holds 1 while startRise's count runs and 0 otherwise; it is not the number shown.
     */
    int currentValue = 0;
    int targetValue = 100;
    private int startValue = 1;
    private long duration = 1500;
    EndListener endListener = null;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        this(context, null);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final boolean isAnimating() {
        return currentValue == 1;
    }

    String suffix = "";

    public final RiseNumberTextView setSuffix(String suffix) {
        this.suffix = suffix;
        if (this.suffix == null) {
            this.suffix = "";
        }
        return this;
    }

    public final void startRise() {
        if (isAnimating()) {
            return;
        }
        currentValue = 1;
        // TwoSegmentInterpolator covers 90% of the range in the first 20% of the time. Over 1500
        // ms the text reads 90 at 300 ms and climbs the last ten over 1200 ms; after
        // useLongDuration it reaches 90 at 4000 ms.
        final ValueAnimator animator = ValueAnimator.ofInt(startValue, targetValue);
        animator.setDuration(duration);
        animator.setInterpolator(new TwoSegmentInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                String text = animation.getAnimatedValue().toString() + suffix;
                // The last frame prints targetValue itself rather than the animated value, then
                // clears the flag before notifying.
                if (animation.getAnimatedFraction() >= 1.0f) {
                    text = targetValue + suffix;
                    currentValue = 0;
                    if (endListener != null) endListener.onEnd();
                }
                setText(text);
            }
        });
        animator.start();
        this.animator = animator;
    }

    /**
     * Clears the flag so startRise can run again; the text keeps the last number shown.
     */
    public final void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        currentValue = 0;
    }

    public final RiseNumberTextView useLongDuration() {
        duration = 20000;
        return this;
    }

    public void setOnEndListener(EndListener end) {
        this.endListener = end;
    }

    /**
     * Restores the defaults that useLongDuration and setSuffix change, and shows the default
     * loading text.
     */
    public final void reset() {
        setText(R.string.vod_player_default_loading_text);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        currentValue = 0;
        duration = 1500;
        suffix = "";
    }

    public final void finishAnimation() {
        // Starts from 0 when no animator exists; this path never sets the flag, so isAnimating
        // reports false while it runs.
        int start = 0;
        if (animator != null) {
            start = Integer.parseInt(animator.getAnimatedValue().toString());
            start = Math.max(start, 0);
            animator.addUpdateListener(null);
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(start, 100);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(animation.getAnimatedValue().toString() + suffix);
                if (animation.getAnimatedFraction() >= 1.0f) {
                    setText(100 + suffix);
                    currentValue = 0;
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            }
        });
        animator.start();
    }

    public interface EndListener {
        void onEnd();
    }

}
