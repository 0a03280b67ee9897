/*
 * Pairs the tag-to-tab map with the callback that styles the divider and adds the tabs.
 */
package com.eltetix.videobox.main.bottomnav;

import java.util.HashMap;

/**
 * 导航栏实体对象
 */
public final class NavState {
    public HashMap<String, NavItemView> navItems = new HashMap<>();

    BottomNavContract.Callback callback;

    NavState(BottomNavContract.Callback callback) {
        this.callback = callback;
    }
}
