/*
 * Relays task creation outcomes to the main thread: each callback posts a Runnable that forwards
 * to the optional wrapped listener and then shows a toast string for that outcome. Callers may
 * report from any thread, since the forwarding and the toast both run on the main looper.
 */
package com.eltetix.videobox.myfiles.download.task;

import android.os.Handler;
import android.os.Looper;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.x.commonui.widget.ToastUtil;

@SuppressWarnings("UnusedReturnValue")
public final class UiTaskCreateListener implements TaskCreateListener {

    /**
     * Null by default; while unset, each outcome shows only its toast.
     */
    TaskCreateListener listener = null;
    private Handler handler;

    public UiTaskCreateListener() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onCreateFailed(final TaskCreateRequest request, final int code) {
        handler.post(new Runnable() {
            public final void run() {
                if (listener != null)
                    listener.onCreateFailed(request, code);
                // The failure toast shows whether or not a wrapped listener is set.
                ToastUtil.showResId(ThunderApplication.getAppContext(),
                        R.string.download_task_create_failure);
            }
        });
    }

    @Override
    public final void onCreateSucceeded(final TaskCreateRequest request, final int code) {
        handler.post(new Runnable() {
            public final void run() {
                if (listener != null)
                    listener.onCreateSucceeded(request, code);
                ToastUtil.showResId(ThunderApplication.getAppContext(),
                        R.string.download_create_success_tips);
            }
        });
    }

    @Override
    public final void onAlreadyExists(final TaskCreateRequest request, final int code) {
        handler.post(new Runnable() {
            public final void run() {
                if (listener != null)
                    listener.onAlreadyExists(request, code);
                // Posting keeps the order of calls, so the toasts appear in the order the outcomes
                // were reported.
                ToastUtil.showResId(ThunderApplication.getAppContext(),
                        R.string.download_task_create_failure_already_exist);
            }
        });
    }
}
