/*
 * Dialog that shows download progress for the current share and, once the media file is ready,
 * hands it to ShareManager for the chosen platform and closes itself. Its callback is attached to
 * ShareHelper's current downloader once the view exists, so a downloader must already be set there
 * or no updates arrive. onDestroy detaches the callback and clears every pending post on the
 * shared handler, which drops queued progress and result runnables.
 */
package com.eltetix.videobox.web.custom.share;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.app.common.util.DeviceUtils;
import com.xl.share.ShareManager;
import com.xl.share.model.ShareFileInfo;

/**
 * Share dialog fragment
 */
public final class ShareDialogFragment extends DialogFragment {
    private ProgressBar progressBar;
    TextView textView;

    public ShareDialogFragment() {
        // The style is set in the constructor so it applies before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentStyle);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the callback and the whole handler queue together means a download still
        // running after the dialog is gone reports to nobody.
        ShareHelper.ShareHolder.instance.setDownloadCallback(null);
        ShareHelper.ShareHolder.instance.handler.removeCallbacksAndMessages(null);
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_h5_share_interaction, container);
        progressBar = (ProgressBar) view.findViewById(R.id.pbr_progress);
        progressBar.setMax(100);
        textView = (TextView) view.findViewById(R.id.tv_text);
        return view;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShareHelper.ShareHolder.instance.setDownloadCallback(new MediaDownloader.Callback() {
            @Override
            public final void onProgress(long progressBytes, long totalBytes) {
                if (textView != null) {
                    if (progressBytes > 0 && totalBytes > 0) {
                        // For example, 5000 of 20000 bytes gives 5000 * 100 / 20000 = 25, shown as
                        // "25%"; integer division rounds down. With no known size the loading text
                        // is shown.
                        final long percent = progressBytes * 100 / totalBytes;
                        textView.setText(percent + "%");
                    } else {
                        textView.setText(R.string.commonui_loading_tips);
                    }
                }
            }

            @Override
            public final void onSuccess(ShareFileInfo shareFileInfo, H5ShareInfo shareInfo) {
                final FragmentActivity activity = getActivity();
                // Nothing is shared or dismissed once the hosting activity is destroyed.
                if (DeviceUtils.isActivityDestroyed(activity)) {
                    return;
                }
                if (textView != null) {
                    textView.setText("100%");
                }
                try {
                    // The target platform comes from shareInfo.sharePlatform; a failing share is
                    // only printed, and the dialog is still dismissed.
                    ShareManager.getInstance().shareToPackage(activity, shareInfo.sharePlatform, shareFileInfo, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Anything thrown by dismiss is ignored so it cannot escape the main-thread
                    // callback.
                    dismiss();
                } catch (Throwable ignored) {
                }
            }

            @Override
            public final void onFailure() {
                // Failure only closes the dialog; no message is shown.
                final FragmentActivity activity = getActivity();
                if (DeviceUtils.isActivityDestroyed(activity)) {
                    return;
                }
                try {
                    dismiss();
                } catch (Throwable ignored) {
                }
            }
        });
    }
}
