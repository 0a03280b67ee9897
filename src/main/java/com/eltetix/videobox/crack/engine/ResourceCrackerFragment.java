/*
 * A headless fragment, found by the tag "TAG_ResourceCracker", keeps one Cracker per activity and
 * ties it to a hidden CrackWebView attached to the window's decor view. getCracker looks the
 * fragment up, or adds a new one with its Cracker, and returns that Cracker. onCreate then links
 * the Cracker back to this fragment and reuses or creates the invisible web view. It registers a
 * CrackResultHandler on the view's JS bridge, loads about:blank and starts a TaskRunner on the
 * thread pool. If a SniffTask is still pending, a cancellable loading dialog is shown; onDestroy
 * hands teardown to Cracker.destroy.
 */
package com.eltetix.videobox.crack.engine;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.commonui.dialog.LoadingIndicatorDialog;

public final class ResourceCrackerFragment extends Fragment {
    /**
     * Task tracked by the loading dialog; cancelling the dialog finishes it and sets this to null.
     */
    SniffTask sniffTask;
    LoadingIndicatorDialog loadingDialog;
    private Cracker cracker;
    public static Cracker getCracker(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        ResourceCrackerFragment fragment = (ResourceCrackerFragment) fm.findFragmentByTag("TAG_ResourceCracker");
        if (fragment == null) {
            fragment = new ResourceCrackerFragment();
            fragment.cracker = new Cracker();
            if (fragment.cracker != null) {
                fragment.cracker.factory = fragment;
            }
            // commitAllowingStateLoss lets this run even after the activity has saved its state;
            // the web view is set up later, when the added fragment's onCreate runs.
            fm.beginTransaction().add(fragment, "TAG_ResourceCracker").commitAllowingStateLoss();
        }
        return fragment.cracker;
    }

    public ResourceCrackerFragment() {
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment re-created by the system comes through the empty constructor without a
        // Cracker, so one is made here.
        if (cracker == null) {
            cracker = new Cracker();
        }
        cracker.factory = this;
        final Activity activity = getActivity();
        if (activity == null)
            return;
        SniffTask current = this.sniffTask;
        // The dialog appears only for a task that has neither finished nor delivered, since
        // deliverResult marks a task timed out.
        if (current != null && !current.getFinished() && !current.getTimedOut()) {
            this.sniffTask = current;
            if (getActivity() != null) {
                // Any earlier dialog is dismissed so only one is on screen.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = LoadingIndicatorDialog.create(getActivity());
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (sniffTask != null) {
                            SniffTask task = sniffTask;
                            // Holding the task's lock makes finishing, dropping the callback,
                            // cancelling a live sniffer and stopping the timeout one step; with
                            // the callback null no result reaches the caller.
                            synchronized (task.lock) {
                                task.finished = true;
                                task.callback = null;
                                if (task.sniffer != null && !task.sniffer.finished) {
                                    task.sniffer.cancel();
                                }
                                task.cancelTimeout();
                            }
                            sniffTask = null;
                        }
                        sniffTask = null;
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
                loadingDialog.message.setText(R.string.crack_download_loading);
                loadingDialog.show();
            }
        }
        // Looking the web view up by tag on the decor view lets a re-created fragment reuse the
        // view already attached instead of adding a second one.
        final ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        CrackWebView crackWebView = (CrackWebView) parent.findViewWithTag("TAG_ResourceCrackerResCrackWebView");
        if (crackWebView == null) {
            crackWebView = new CrackWebView(activity);
            crackWebView.setTag("TAG_ResourceCrackerResCrackWebView");
            crackWebView.setVisibility(View.INVISIBLE);
            parent.addView(crackWebView);
        }
        try {
            this.cracker.webView = crackWebView;
            this.cracker.webView.setCracker(this.cracker);
            if (this.cracker.webView.getCrackJsBridge() != null) {
                JsBridgeCracker bridge = this.cracker.webView.getCrackJsBridge();
                CrackResultHandler handler = new CrackResultHandler(this.cracker, this.cracker.webView.getCrackJsBridge());
                bridge.handlers.add(handler);
            }
            // The view starts from an empty page before the TaskRunner begins work on the pool.
            this.cracker.webView.loadScript("about:blank");
            ThreadPools.execute(new TaskRunner(cracker));
        } catch (Exception e) {
            // Failures while setting up the crack web view are ignored.
        }
    }

    @Override
    public final void onDestroy() {
        if (this.cracker != null) {
            this.cracker.destroy();
        }
        super.onDestroy();
    }
}
