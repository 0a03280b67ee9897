/*
 * A popup window whose setContentView also applies the menu look: a width from a dimension
 * resource, full parent height, focusability and an animation style.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltetix.x.commonui.popup.SafePopupWindow;
import com.cyvolio.vodplayer.R;

public class PopupMenuWindow extends SafePopupWindow {
    protected Context context;

    public PopupMenuWindow(final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setContentView(final View contentView) {
        super.setContentView(contentView);
        // These settings are applied again on every setContentView call, so they hold for whatever
        // content is set.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.vod_player_popup_menu_width));
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.VodPlayer_MenuAnimation);
    }

}
