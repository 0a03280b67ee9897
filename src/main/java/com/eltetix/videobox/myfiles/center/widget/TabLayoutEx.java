/*
 * Extends TabLayout with a switch that blocks touch. While disabled, onInterceptTouchEvent claims
 * every event so the tabs never receive it, and onTouchEvent then reports it unhandled.
 */
package com.eltetix.videobox.myfiles.center.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabLayoutEx extends TabLayout {
    
    /**
     * Starts true, so the layout behaves like a plain TabLayout until setTabLayoutEnabled(false)
     * is called.
     */
    private boolean enabled = true;
    
    public TabLayoutEx(Context context) {
        super(context);
    }
    
    public TabLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public void setTabLayoutEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabled && super.onTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !enabled || super.onInterceptTouchEvent(event);
    }
    
}
