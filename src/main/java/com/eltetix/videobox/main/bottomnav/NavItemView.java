/*
 * One bottom tab, which inflates its own layout. The title and icon views are package-visible so
 * that BottomNavLayout can fill them. It also holds a red dot view and a tag string used to match
 * selections.
 */
package com.eltetix.videobox.main.bottomnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetix.videobox.R;

/**
 * 导航项对象
 *
 */
public final class NavItemView extends RelativeLayout {
    TextView titleView;
    ImageView iconView;
    private View redDotView;
    private String navTag;

    public NavItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bottom_navigation_view, this);

        titleView = (TextView) findViewById(R.id.tv_item_title);
        iconView = (ImageView) findViewById(R.id.iv_bottom_view_icon);
        redDotView = findViewById(R.id.iv_red_dot);
    }

    /**
     * The checked state is expressed through the selected flag of the title and icon. This lets
     * selector drawables and colors switch their appearance.
     */
    public final void setChecked(boolean checked) {
        titleView.setSelected(checked);
        iconView.setSelected(checked);
    }

    /**
     * vis takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public final void setRedDotVisibility(int vis) {
        redDotView.setVisibility(vis);
    }

    public final void setNavTag(String navTag) {
        this.navTag = navTag;
    }

    public final String getNavTag() {
        return navTag;
    }
}
