/*
 * Shows or hides a blank-state view and chooses its content: no network first, then a load error,
 * otherwise an empty result.
 */
package com.eltetix.videobox.util;

import android.content.Context;
import android.view.View;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.commonui.widget.ErrorBlankView;

public final class ErrorViewHelper {
    public static void showErrorView(ErrorBlankView view, boolean error, boolean changed, View.OnClickListener clickListener) {
        if (view == null) {
            return;
        }
        // When nothing changed, the view is simply hidden and the other flags are ignored.
        if (changed) {
            view.setActionButtonVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            Context context = view.getContext();
            // Connectivity is checked before the error flag, so being offline always shows the
            // no-network state, even when error is false.
            if (!NetworkUtils.isNetworkAvailable(ThunderApplication.getAppContext())) {
                view.showNoNetwork();
                view.setActionButton(context.getString(R.string.commonui_refresh), clickListener);
            } else if (error) {
                view.setBlankViewType(0);
                view.setBlankContent(R.drawable.commonui_blank_ic_network, R.string.network_unavailable_tips, 0);
                view.setActionButton(context.getString(R.string.commonui_refresh), clickListener);
            } else {
                view.setBlankViewType(0);
                view.setBlankContent(R.drawable.commonui_blank_ic_video, R.string.video_detail_empty, 0);
                view.setActionButton(context.getString(R.string.commonui_refresh), clickListener);
                // The empty state still gets the refresh listener, but its button is hidden right
                // after being shown.
                view.setActionButtonVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
