/*
 * Base fragment that turns resume, pause and hidden changes into onShow and onHide callbacks for
 * subclasses. Resume and pause call them only while the fragment is visible, while each hidden
 * change calls one of them. onUserVisibleChanged is an empty hook that subclasses may override.
 */
package com.eltetix.videobox.main.page;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类
 */
public class LazyFragment extends Fragment {
    public static final String TAG = "c";

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible()) {
            onHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    public void onUserVisibleChanged(boolean userVisible) {

    }

    /**
     * 恢复或取消隐藏且可见时调用
     */
    public void onShow() {
    }

    /**
     * 暂停或隐藏时调用
     */
    public void onHide() {
    }
}
