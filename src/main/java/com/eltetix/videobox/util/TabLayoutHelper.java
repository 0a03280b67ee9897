/*
 * Resizes each tab of a TabLayout to its content width with 10 dp margins on both sides and turns
 * off clipping so that tab contents can draw outside their bounds.
 */
package com.eltetix.videobox.util;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltetix.app.common.util.DensityUtils;
import com.eltetix.app.common.util.ScreenUtils;

public final class TabLayoutHelper {
    public static void adjustTabLayout(final TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        // Posted to the view's message queue, so it runs later on the UI thread rather than inside
        // the caller.
        tabLayout.post(new Runnable() {
            @Override
            public final void run() {
                // Relies on the TabLayout's first child being the tab strip and a LinearLayout;
                // the cast fails otherwise.
                LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                tabStrip.setClipChildren(false);
                tabStrip.setClipToPadding(false);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tab = tabStrip.getChildAt(i);
                    tab.setPadding(0, 0, 0, 0);
                    // Width may grow up to the screen width, and a height spec of 0 means
                    // unspecified, so the result is the tab's natural size.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(tabLayout.getContext()), View.MeasureSpec.AT_MOST);
                    tab.measure(widthSpec, 0);
                    int width = tab.getMeasuredWidth();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    int gap = DensityUtils.dpToPx(10.0F);
                    params.width = width;
                    params.leftMargin = gap;
                    params.rightMargin = gap;
                    tab.setLayoutParams(params);
                    if (tab instanceof ViewGroup) {
                        ViewGroup container = (ViewGroup) tab;
                        container.setClipChildren(false);
                        container.setClipToPadding(false);
                    }
                }
                tabLayout.invalidate();
            }
        });
    }
}
