/*
 * Cover pager whose page changes all run at one fixed length. Each constructor swaps the
 * ViewPager's internal scroller for a DurationScroller set to 1000 ms, so swipes and page changes
 * set in code both take that long.
 */
package com.cyvolio.vodplayer.basic.music;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import com.eltetix.x.commonui.view.ViewPagerEx;

import java.lang.reflect.Field;

public class DiscCoverViewPager extends ViewPagerEx {

    public DiscCoverViewPager(@NonNull Context context) {
        super(context);
        replaceScroller();
    }

    public DiscCoverViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    public static final class DurationScroller extends Scroller {
        /**
         * Fixed scroll length in ms. The 2000 default applies only when a caller does not set it,
         * and replaceScroller sets it to 1000.
         */
        int duration = 2000;

        public DurationScroller(Context context) {
            super(context);
        }

        /**
         * The requested duration is ignored, so ViewPager's own computed durations cannot shorten
         * or lengthen the scroll.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    private void replaceScroller() {
        DurationScroller scroller = new DurationScroller(getContext());
        scroller.duration = 1000;
        try {
            // Reflection into ViewPager's private mScroller field. If the lookup or the write
            // fails, the stack trace is printed and the pager keeps its stock scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
