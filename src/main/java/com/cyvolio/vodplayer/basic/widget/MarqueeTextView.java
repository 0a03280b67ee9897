/*
 * A TextView that always claims to be focused and ignores real focus changes, so behaviour that
 * TextView ties to focus, such as a marquee ellipsize, can run while other views hold focus.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MarqueeTextView extends TextView {
    public MarqueeTextView(final Context context) {
        super(context);
    }

    public MarqueeTextView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public MarqueeTextView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true even when another view is focused lets focus-dependent drawing go on without
     * taking input focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * The super call is left out, so focus gained or lost never reaches TextView's own focus
     * handling.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onFocusChanged(final boolean focused, final int direction,
                                  final Rect previouslyFocusedRect) {

    }
}
