/*
 * A popup that lists one check row per entry in resolutions and passes the source behind a row to
 * a single listener whenever that row's checked state changes. The constructor inflates the layout
 * and passes it through setContentView, which finds the row container and builds the rows. Because
 * resolutions is still empty at that point, callers fill the list and then call refreshItems to
 * show rows.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltetix.x.commonui.popup.SafePopupWindow;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.playback.NestedMediaSource;

import java.util.ArrayList;
import java.util.List;

public final class ResolutionPopupWindow extends SafePopupWindow {

    public static interface ResolutionSelectedListener {
        void onResolutionSelected(NestedMediaSource source);
    }

    public List<NestedMediaSource> resolutions = new ArrayList<NestedMediaSource>();
    public ResolutionSelectedListener listener;

    /**
     * Found in the content view; refreshItems needs it, so it can only run after setContentView
     * with a layout that has the radio_group id.
     */
    public LinearLayout radioGroup;

    public ResolutionPopupWindow(final Context context) {
        super(context);
        final View resolutionView = LayoutInflater.from(context).inflate(R.layout.vod_player_view_resolution_popup, null);
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(resolutionView);
    }

    @Override
    public void setContentView(final View contentView) {
        super.setContentView(contentView);
        setBackgroundDrawable(new BitmapDrawable());
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        radioGroup = (LinearLayout) contentView.findViewById(R.id.radio_group);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshItems();
    }

    public final void refreshItems() {
        // Existing rows are cleared first, so repeated calls rebuild the list rather than append
        // to it; a null list leaves the container empty.
        radioGroup.removeAllViews();
        if (resolutions == null) {
            return;
        }
        for (NestedMediaSource source : resolutions) {
            final PlayQualityCheckItem item = new PlayQualityCheckItem(radioGroup.getContext());
            item.setText(source.label);
            item.setTag(source);
            // This fires on both checking and unchecking, and nothing here unchecks the other
            // rows, so the listener gets the row's source on every change.
            item.setOnCheckedChangeListener(new PlayQualityCheckItem.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(PlayQualityCheckItem button) {
                    if (button.getTag() instanceof NestedMediaSource && listener != null) {
                        listener.onResolutionSelected((NestedMediaSource) button.getTag());
                    }
                }
            });
            //noinspection ConstantConditions
            radioGroup.addView(item, ViewGroup.LayoutParams.MATCH_PARENT,
                    item.getResources().getDimensionPixelSize(R.dimen.vod_player_popup_resolution_item_height));
        }
        radioGroup.requestLayout();
    }

}
