/*
 * A dialog-styled base activity: every theme request is replaced by the dialog theme, and a
 * touch-down that lands outside the content's first child either finishes the activity or bypasses
 * the default touch handling, depending on a flag subclasses set. A static flag records whether an
 * instance is between onCreate and onDestroy.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;

public class BaseDialogActivity  extends Activity {

    private boolean finishOnTouchOutside = false;
    private static boolean resumed = false;

    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        this.finishOnTouchOutside = finish;
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(R.style.ThunderTheme_Dialog);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            boolean inside = false;
            // Bounds come from the content frame's first child in screen coordinates and are
            // compared with the raw touch point, with edges counting as inside. Example: a child
            // at (100, 200) measuring 400 by 300 spans x 100 to 500 and y 200 to 500, so a touch
            // at (50, 300) is outside.
            ViewGroup decor = (ViewGroup) this.findViewById(android.R.id.content);
            View root = decor.getChildAt(0);
            // With no child, inside stays false and every touch-down counts as outside.
            if (root != null) {
                int[] location = new int[2];
                root.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int right = left + root.getMeasuredWidth();
                int bottom = top + root.getMeasuredHeight();
                if (y >= top && y <= bottom && x >= left
                        && x <= right) {
                    inside = true;
                }
            }
            if (!inside) {
                if (finishOnTouchOutside) {
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
