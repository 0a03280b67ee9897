/*
 * Dialog that anchors itself to the bottom edge at full screen width with an enter and exit
 * animation style. It rewrites its window attributes on every show and then hands off to
 * BaseDialog's guarded show.
 */
package com.eltetix.x.commonui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.eltetix.app.common.util.ScreenUtils;
import com.eltetix.app.common.R;

public class BottomDialog extends BaseDialog {

    private BottomDialog(Context context, int theme) {
        super(context, theme);
    }


    public BottomDialog(Context context) {
        this(context, R.style.ThemeCommonUI_Dialog);
    }


    /**
     * Does nothing when there is no window. It is final, so subclasses can call it but not change
     * it.
     */
    protected final void applyBottomLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layout.width = ScreenUtils.getScreenWidth(getContext());
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Clearing FLAG_FULLSCREEN and setting FLAG_FORCE_NOT_FULLSCREEN keep the status bar
        // visible while this window has focus.
        layout.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layout.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        layout.windowAnimations = R.style.CommonUI_BottomEnterAndExitAnim;
        window.setAttributes(layout);
    }

    @Override
    public void show() {
        // The layout is applied before super.show(), so it runs even when BaseDialog then declines
        // to show because the owner is finishing.
        applyBottomLayout();
        super.show();
    }
}
