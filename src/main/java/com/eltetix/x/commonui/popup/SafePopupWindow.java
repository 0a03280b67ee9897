/*
 * PopupWindow whose overridden update methods each call the platform version inside a try block.
 * Any exception is printed and discarded, so a failure while repositioning or resizing never
 * reaches the caller. Construction and showing are left to PopupWindow unchanged.
 */
package com.eltetix.x.commonui.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class SafePopupWindow extends PopupWindow {
    public SafePopupWindow(Context context) {
        super(context);
    }

    @Override
    public void update() {
        try {
            // A failed update leaves the popup as it was, and the caller gets no sign of the
            // failure.
            super.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int x, int y) {
        try {
            super.update(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int x, int y, int width, int height) {
        try {
            super.update(x, y, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        try {
            super.update(x, y, width, height, force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(View anchor, int xoff, int yoff) {
        try {
            super.update(anchor, xoff, yoff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        try {
            super.update(anchor, xoff, yoff, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
