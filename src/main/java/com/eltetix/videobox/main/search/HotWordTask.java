/*
 * Timer job that posts showNextWord to the switcher view so the text changes on the UI thread. It
 * skips the post when the switcher is paused or has no view.
 */
package com.eltetix.videobox.main.search;

import java.util.TimerTask;

/**
 * 热词滚动任务
 */
public final class HotWordTask extends TimerTask {
    final HotWordSwitcher hotWordSwitcher;

    public HotWordTask(HotWordSwitcher hotWordSwitcher) {
        this.hotWordSwitcher = hotWordSwitcher;
    }

    @Override
    public final void run() {
        if (null != hotWordSwitcher.switcher && !hotWordSwitcher.paused) {
            hotWordSwitcher.switcher.post(new Runnable() {

                @Override
                public final void run() {
                    hotWordSwitcher.showNextWord();
                }
            });
        }
    }

}
