/*
 * RecyclerView that can stop its parent from taking over horizontal drags. On each intercepted
 * event it records the down and move points. When the flag is on and the horizontal distance
 * exceeds the vertical one, it asks the parent not to intercept; otherwise it releases the parent.
 * The return value is still decided by normal RecyclerView interception.
 */
package com.eltetix.videobox.xlui.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class HorizontalRecyclerView extends RecyclerView {

    private boolean isInterceptTouchEvent = false;
    private float downX = 0;
    private float downY = 0;
    private float moveX = 0;
    private float moveY = 0;

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = e.getX();
            moveY = e.getY();
        }

        //获取按下坐标和移动坐标的距离
        float xLine = Math.abs(moveX - downX);
        float yLine = Math.abs(moveY - downY);

        boolean xShake = false;
        // e.g. a down at (100,100) and a move at (160,120) give 60 against 20, which counts as a
        // horizontal drag; equal distances count as vertical.
        if (xLine > yLine) {
            xShake = true;
        }

        ViewParent parent = getParent();
        if (isInterceptTouchEvent && xShake) {
            parent.requestDisallowInterceptTouchEvent(true);
        } else {
            // Releasing here lets the parent take vertical drags again, or every drag when the
            // flag is off.
            parent.requestDisallowInterceptTouchEvent(false);
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * 设置横向滑动时是否阻止父控件拦截触摸事件
     */
    public void setIsInterceptTouchEvent(boolean isInterceptTouchEvent) {
        this.isInterceptTouchEvent = isInterceptTouchEvent;
    }
}
