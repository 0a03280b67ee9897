/*
 * Shows a small drop-down popup with a single unfavorite entry; the popup is fully built in the
 * constructor, so the caller only has to show it. Tapping the entry first closes the popup and
 * then calls the optional listener that the view holders in this package pass in.
 */
package com.eltetix.videobox.main.library.favorite.items;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;
import com.eltetix.x.commonui.popup.SafePopupWindow;

public final class FavoriteMenuPopup extends SafePopupWindow {

    private FavoriteMenuPopup.UnfavoriteListener listener;

    public FavoriteMenuPopup(Context context, FavoriteMenuPopup.UnfavoriteListener listener) {
        super(context);
        this.listener = listener;

        View contentView = View.inflate(context, R.layout.favorite_menu_window, null);
        setContentView(contentView);

        // With a non-null background and setOutsideTouchable set, a PopupWindow closes when the
        // user touches outside it.
        setBackgroundDrawable(new BitmapDrawable());

        contentView.findViewById(R.id.tv_unfavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
                if (FavoriteMenuPopup.this.listener != null) {
                    FavoriteMenuPopup.this.listener.onUnfavorite();
                }
            }
        });

        setOutsideTouchable(true);
        setFocusable(true);

        // Width follows the layout content, while height is a fixed dimension resource converted
        // to pixels.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = (int) context.getResources().getDimension(R.dimen.my_favorite_menu_height);

        setWidth(width);
        setHeight(height);
    }

    public interface UnfavoriteListener {
        void onUnfavorite();
    }
}
