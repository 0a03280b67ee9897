/*
 * Tip bubble popup that shows one string resource, with up and down arrow views that callers
 * toggle. It is focusable, closes on an outside touch, sizes itself to its content and uses a tip
 * animation style. It inherits SafePopupWindow's exception-catching updates.
 */
package com.eltetix.x.commonui.view.tip;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.app.common.R;
import com.eltetix.x.commonui.popup.SafePopupWindow;

public final class TipPopupWindow extends SafePopupWindow {
    public Context context;
    public TextView tipText;
    public View arrowUp;
    public View arrowDown;

    public TipPopupWindow(Context context, int tipResId) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.layout_tip_pop_window, null);
        setContentView(view);
        // On older platform versions a PopupWindow needs a non-null background for an outside
        // touch or the back key to dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        tipText = view.findViewById(R.id.tv_guide_tip);
        // tipResId must be a valid string resource. The text is set only here.
        tipText.setText(tipResId);
        arrowUp = view.findViewById(R.id.iv_arrow_up);
        arrowDown = view.findViewById(R.id.iv_arrow_down);
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.CommonUI_TipPopupAnimation);
    }
}
