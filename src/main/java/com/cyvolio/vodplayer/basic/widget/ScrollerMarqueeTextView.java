/*
 * A single-line text view that scrolls text wider than itself with a Scroller. onMeasure measures
 * the text once per setText and starts or stops scrolling. The first pass begins after a
 * one-second delay and moves the text until it has left by the left edge; computeScroll then
 * either stops or starts a new pass that enters from the right edge.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ScrollerMarqueeTextView extends TextView {
    private Scroller scroller;
    private int textWidth;
    private int scrollOffset = 0;
    /**
     * True while a new pass may start; it is cleared once a pass begins, so a finished scroller
     * with this false means a pass has completed.
     */
    private boolean scrollAllowed = true;
    private boolean useStartDelay = true;

    private boolean scrolling = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable startRunnable;


    /**
     * Milliseconds to scroll a distance equal to the text width, so the speed in pixels depends on
     * the text width.
     */
    private int speedFactor = 10000;
    // 100: repeat scrolling, 101: scroll once
    private int scrollMode = 100;

    private int startDelay = 1000;

    public ScrollerMarqueeTextView(Context context) {
        this(context, null);
    }

    public ScrollerMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollerMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One line with no ellipsis keeps the full text laid out, so it can be scrolled rather
        // than cut short.
        setSingleLine();
        //noinspection ConstantConditions
        setEllipsize(null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Resetting the width forces onMeasure to measure the new text.
        textWidth = -1;
        stopScrolling();
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textWidth <= 0) {
            textWidth = (int) this.getPaint().measureText(getText().toString());
        }
        if (textWidth > getMeasuredWidth()) {
            if (!scrolling) {
                startScrolling();
            }
        } else {
            if (scrolling) {
                stopScrolling();
            }
        }
    }

    private void startScrolling() {
        if (!scrollAllowed) {
            return;
        }
        scrolling = true;
        setHorizontallyScrolling(true);
        setHorizontalFadingEdgeEnabled(true);
        if (scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(scroller);
        }

        final TextPaint paint = getPaint();
        final Rect bounds = new Rect();
        final String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // For 400 px of text, the first pass has offset 0, a distance of 400 and 10000 ms. Later
        // passes start at minus the view width, say 200, giving a distance of 600 and 15000 ms at
        // the same speed.
        final int distance = bounds.width() - scrollOffset;
        final int duration = Double.valueOf(speedFactor * distance * 1.0 / bounds.width()).intValue();

        if (useStartDelay) {
            startRunnable = new Runnable() {
                @Override
                public void run() {
                    scroller.startScroll(scrollOffset, 0, distance, 0, duration);
                    invalidate();
                    scrollAllowed = false;
                }
            };
            handler.postDelayed(startRunnable, startDelay);
        } else {
            scroller.startScroll(scrollOffset, 0, distance, 0, duration);
            invalidate();
            scrollAllowed = false;
        }
    }

    private void stopScrolling() {
        if (scroller == null) {
            return;
        }
        // Drops a pending delayed start; the zero-length scroll snaps the text back to x 0.
        handler.removeCallbacks(startRunnable);
        scrollAllowed = true;
        scrolling = false;
        setHorizontalFadingEdgeEnabled(false);
        scroller.startScroll(0, 0, 0, 0, 0);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller == null) {
            return;
        }
        // In scroll-once mode, scrolling stays true after the stop, so onMeasure does not start
        // another pass.
        if (scroller.isFinished() && !scrollAllowed) {
            // scroll once: stop after the first pass
            if (scrollMode == 101) {
                stopScrolling();
                scrolling = true;
                return;
            }
            scrollAllowed = true;
            // Later passes start one view width to the right, so the text enters from the right
            // edge, and they skip the start delay.
            scrollOffset = getWidth() * (-1);
            useStartDelay = false;
            startScrolling();
        }
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public int getScrollMode() {
        return scrollMode;
    }

}
