/*
 * Looks up the title bar's views once from a root view and exposes the interactive ones publicly
 * so the owner can attach click handlers. Small setters change the enabled state of the select
 * menu and the second right button, and that button's visibility.
 */
package com.eltetix.videobox.myfiles.center.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.videobox.R;

public final class TitleBar {
    
    public View rootView;
    public ImageView backButton;
    public ImageView rightSecondButton;
    public View selectMenuView;
    private TextView titleView;
    private View titleBackground;
    
    public TitleBar(View rootView) {
        this.rootView = rootView;
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_go_back);
        rightSecondButton = (ImageView) rootView.findViewById(R.id.title_bar_right_second_iv);
        selectMenuView = rootView.findViewById(R.id.title_bar_right_select_item_menu);
        titleBackground = rootView.findViewById(R.id.title_bg);
        titleView = (TextView) rootView.findViewById(R.id.bar_title);
    }
    
    public final void setSelectMenuEnabled(boolean enabled) {
        selectMenuView.setEnabled(enabled);
    }
    
    public final void setRightSecondEnabled(boolean enabled) {
        rightSecondButton.setEnabled(enabled);
    }
    
    public final void setRightSecondVisible(boolean visible) {
        // GONE rather than INVISIBLE removes the button from layout, so neighbouring views can
        // take its space.
        rightSecondButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
