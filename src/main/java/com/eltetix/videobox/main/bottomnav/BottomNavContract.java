/*
 * Callbacks that the bottom bar calls during setup to style its divider and to add each tab.
 */
package com.eltetix.videobox.main.bottomnav;

import android.content.Context;

/**
 * 底部导航栏约束
 */
final class BottomNavContract {

    /**
     * 底部导航栏约束Callback
     */
    interface Callback {

        void setLine(Context context);

        void addTab(NavItemView navItemView);
    }
}
