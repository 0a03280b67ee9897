/*
 * View whose measured height is always the status bar height, used as a spacer under a translucent
 * status bar. On API 19 exactly, it also fills itself with a child in the status bar colour. The
 * static getStatusBarHeight is shared with NavigationTitleBar, which adds the same height to its
 * own measured size.
 */
package com.eltetix.x.commonui.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.eltetix.app.common.util.ScreenUtils;
import com.eltetix.app.common.R;

/**
 * 透明状态的占位 View
 */
public class TranslucentStatusPlaceholder extends FrameLayout {

    public TranslucentStatusPlaceholder(Context context) {
        this(context, null);
    }

    public TranslucentStatusPlaceholder(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslucentStatusPlaceholder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addColorView();
    }

    @RequiresApi
    public TranslucentStatusPlaceholder(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        addColorView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the parent's constraints as usual, but the height is then
        // forced to the status bar height, ignoring the height spec and layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int statusBarHeight = getStatusBarHeight(getContext());
        setMeasuredDimension(getMeasuredWidth(), statusBarHeight);
    }

    /**
     * 仅在 4.4 上铺一层状态栏颜色的视图
     */
    private void addColorView() {
        // Only on API 19 exactly. On later versions the placeholder shows whatever background its
        // owner sets.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            View colorView = new View(getContext());
            colorView.setBackgroundColor(getResources().getColor(R.color.commonui_status_bar_color));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            colorView.setLayoutParams(lp);
            addView(colorView, lp);
        }
    }

    /**
     * 获取状态栏高度，取不到时使用占位高度资源；4.4 以下返回 0。
     */
    static int getStatusBarHeight(Context context) {
        int result = 0;
        // Example: on API 19 or later, if ScreenUtils returns 0 the placeholder dimension is used
        // instead. Below API 19 the result stays 0, so the placeholder collapses and
        // NavigationTitleBar adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = ScreenUtils.getStatusBarHeight(context);
            if (result == 0) {
                result = context.getResources().getDimensionPixelSize(
                        R.dimen.translucent_status_bar_placeholder_height);
            }
        }
        return result;
    }
}
