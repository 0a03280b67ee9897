/*
 * Holds one tab's key and title, plus either a position index or a FragmentFactory that builds its
 * page.
 */
package com.eltetix.videobox.main.page;

import android.support.annotation.NonNull;

/**
 * 选项卡项
 */
public class TabItem {

    @NonNull
    public String key;

    public CharSequence title;

    public int index;

    public FragmentFactory target;

    public TabItem(@NonNull String key, int index, CharSequence title) {
        this.key = key;
        this.title = title;
        this.index = index;
    }

    public TabItem(@NonNull String key, CharSequence title, FragmentFactory target) {
        this.key = key;
        this.title = title;
        // Items built with a factory get index -1, since this constructor takes no position.
        this.index = -1;
        this.target = target;
    }

}
