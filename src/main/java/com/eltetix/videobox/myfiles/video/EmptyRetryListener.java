/*
 * Click handler for the empty view's retry guide. It reports an explore event through
 * FileReporter, then calls the fragment's onRetry, which does nothing unless a subclass overrides
 * it.
 */
package com.eltetix.videobox.myfiles.video;

import android.view.View;

import com.eltetix.videobox.myfiles.stats.FileReporter;

final class EmptyRetryListener implements View.OnClickListener {
    final BaseFileFragment fragment;

    EmptyRetryListener(BaseFileFragment baseFileFragment) {
        this.fragment = baseFileFragment;
    }

    @Override
    public final void onClick(View v) {
        //数据采集
        fragment.getTabId();
        FileReporter.reportExplore();
        //重载数据
        fragment.onRetry();
    }
}  // class EmptyRetryListener
