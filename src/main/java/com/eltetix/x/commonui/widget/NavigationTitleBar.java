/*
 * Title bar that inflates the layout named by the nav_bar_layout attribute, or a default dark
 * layout, and then finds the back button, title and right-side container by id. When the
 * translucent-status attribute is set, it adds a status-bar-high placeholder at the top and grows
 * its own measured height by the same amount in onMeasure. The placeholder gets the status bar
 * background unless the status-bar-transparent attribute is also set. The back and title setters
 * use the views found by those ids, so a custom layout needs them too.
 */
package com.eltetix.x.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltetix.app.common.R;

/**
 * 导航标题栏：左侧返回按钮，中间标题。
 * 开启透明状态栏属性时，会在顶部加入状态栏高度的占位视图。
 */
public class NavigationTitleBar extends FrameLayout {

    /**
     * Set once in initAttributes and read on every measure pass.
     */
    private boolean translucentStatus = false;

    private View backButton;
    private TextView titleView;
    private ViewGroup rightItems;
    private View contentBar;

    public NavigationTitleBar(@NonNull Context context) {
        this(context, null);
    }

    public NavigationTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every shorter constructor ends here with defStyleRes 0.
     */
    public NavigationTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi
    public NavigationTitleBar(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Passes defStyleRes through, so a style resource can supply the bar's attributes.
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with a 144 px content bar and a 72 px status bar, FrameLayout measures 144, the
        // taller child, and this line makes it 216.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 兼容透明状态栏
        if (translucentStatus) {
            int statusBarHeight = TranslucentStatusPlaceholder.getStatusBarHeight(getContext());
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + statusBarHeight);
        }
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes let a theme or style supply these attributes when the XML
        // does not.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationTitleBar,
                defStyleAttr, defStyleRes);

        translucentStatus = typedArray.getBoolean(R.styleable.NavigationTitleBar_nav_bar_translucent_status,
                false);
        boolean statusBarTransparent = typedArray.getBoolean(R.styleable.NavigationTitleBar_nav_bar_status_bar_transparent,
                false);

        // 显示特殊风格的 titleBar，不走默认的风格
        int layoutRes = typedArray.getResourceId(R.styleable.NavigationTitleBar_nav_bar_layout, 0);
        // 0 means the attribute was absent or not a resource reference.
        if (layoutRes == 0) {
            layoutRes = R.layout.layout_navigation_title_bar_dark; // 默认布局
        }

        // Recycled before inflation, because every value needed has already been copied into
        // locals.
        typedArray.recycle();

        // Inflating with this view as parent makes the layout's top-level views children of this
        // FrameLayout.
        LayoutInflater.from(context).inflate(layoutRes, this);

        // Any id missing from a custom layout leaves its field null.
        contentBar = findViewById(R.id.nav_bar_content);
        backButton = findViewById(R.id.nav_back);
        titleView = findViewById(R.id.nav_title);
        rightItems = findViewById(R.id.nav_right_items);

        // Added after inflation, so it is the last child and is drawn over the content at the top
        // edge.
        if (translucentStatus) {
            TranslucentStatusPlaceholder statusBarPlaceholder = new TranslucentStatusPlaceholder(getContext());
            if (!statusBarTransparent) {
                // 设置状态栏的背景色
                statusBarPlaceholder.setBackgroundResource(R.drawable.commonui_status_bar_bg);
            }
            // The WRAP_CONTENT height is overridden by the placeholder's own onMeasure, which
            // forces it to the status bar height.
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.TOP);
            statusBarPlaceholder.setLayoutParams(params);
            addView(statusBarPlaceholder, params);
        }
    }


    public void setOnBackClick(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleTextView() {
        return titleView;
    }
}
