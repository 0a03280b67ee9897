/*
 * Maps a home item style to an icon resource: styles 2 and 3 get the video icon and every other
 * style gets the title icon.
 */
package com.eltetix.videobox.main.home;

import com.eltetix.videobox.R;

public abstract class HomeIcons {
    public static int getIconRes(int style) {
        switch (style) {
            case 2:
            case 3:
                return R.drawable.home_resource_icon_video;
            default:
                return R.drawable.ic_title;
        }
    }
}
