/*
 * Shows a popup with three sort rows for time, name and size. Each row is wrapped in a SortItem
 * that paints its checked state with the window's two colors. A tap on a row dismisses the popup
 * and then calls the matching SortMenuListener method. Clicks never change the check marks; the
 * owner marks the current order by calling setChecked on the public items.
 */
package com.eltetix.videobox.myfiles.center.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.app.common.util.DensityUtils;
import com.eltetix.x.commonui.popup.SafePopupWindow;

/**
 * 排序菜单
 */

public final class SortMenuWindow extends SafePopupWindow {
    
    public SortItem timeItem;
    public SortItem nameItem;
    public SortItem sizeItem;
    
    /**
     * Resolved once here; the inner SortItem class reads them from the enclosing window when
     * setChecked runs.
     */
    private int normalColor;
    private int accentColor;
    
    public SortMenuListener listener;
    
    public SortMenuWindow(Context context) {
        super(context);
        
        View contentView = View.inflate(context, R.layout.layout_my_file_sort_menu_window, null);
        setContentView(contentView);
        // A non-null background, together with setOutsideTouchable and setFocusable below, lets a
        // tap outside the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        
        normalColor = context.getResources().getColor(R.color.my_file_menu_normal_color);
        accentColor = context.getResources().getColor(R.color.commonui_text_color_accent);
        
        timeItem = new SortItem(contentView.findViewById(R.id.menu_sort_by_time), 
                R.string.my_files_sort_by_time);
        
        nameItem = new SortItem(contentView.findViewById(R.id.menu_sort_by_name), 
                R.string.my_files_sort_by_name);
        
        sizeItem = new SortItem(contentView.findViewById(R.id.menu_sort_by_size), 
                R.string.my_files_sort_by_size);
        
        timeItem.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the popup closes whether or not a listener is set.
                dismiss();
                if (listener != null) {
                    listener.onSortByTime();
                }
            }
        });
        
        nameItem.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSortByName();
                }
            }
        });
        
        sizeItem.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSortBySize();
                }
            }
        });
        
        setOutsideTouchable(true);
        setFocusable(true);
        
        int width = DensityUtils.dpToPx(155.0F);
        // The height fits exactly three 48dp rows, giving 155dp by 144dp before conversion to
        // pixels; adding a row means changing the multiplier.
        int height = DensityUtils.dpToPx(48.0F) * 3;
        setWidth(width);
        setHeight(height);
    }
    
    /**
     * Each row layout must contain menu_sort_txt and selected_icon. The title text is set once
     * here from the given resource.
     */
    public final class SortItem {
        public View rootView;
        public TextView titleView;
        public ImageView checkIcon;
        
        public SortItem(View rootView, int titleResId) {
            this.rootView = rootView;
            titleView = (TextView) rootView.findViewById(R.id.menu_sort_txt);
            checkIcon = (ImageView) rootView.findViewById(R.id.selected_icon);
            titleView.setText(titleResId);
        }
        
        public final void setChecked(boolean checked) {
            if (checked) {
                titleView.setTextColor(accentColor);
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                titleView.setTextColor(normalColor);
                // INVISIBLE keeps the icon's space, so the text does not shift when the check
                // moves between rows.
                checkIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    public interface SortMenuListener {
        void onSortByTime();
        void onSortByName();
        void onSortBySize();
    }
}
