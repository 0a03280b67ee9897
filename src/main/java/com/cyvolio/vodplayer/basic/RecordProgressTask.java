/*
 * Shows the 3 s marker on the recording progress bar and moves it to 3/10 of the bar's width, the
 * same ratio as the 3000 ms threshold to the 10000 ms cap.
 */
package com.cyvolio.vodplayer.basic;

import android.view.View;
import android.widget.RelativeLayout;

final class RecordProgressTask implements Runnable {
    final RecordControlPanel panel;

    RecordProgressTask(RecordControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        panel.progressMarker.setVisibility(View.VISIBLE);
        int width = panel.recordProgress.getMeasuredWidth();
        // Before layout the width is 0 and the margin is left unchanged; a 600 px bar gives a 180
        // px left margin.
        if (width > 0) {
            int leftMargin = (int) (1.0f * width * 3 / 10);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.progressMarker.getLayoutParams();
            if (params != null) {
                params.leftMargin = leftMargin;
                panel.progressMarker.requestLayout();
            }
        }
    }
}
