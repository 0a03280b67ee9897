/*
 * Popup menu with share and delete entries for one file row. Each entry dismisses the popup, then
 * calls the matching MoreMenuListener method with the item given at construction; with a null
 * listener the entries only close the menu.
 */
package com.eltetix.videobox.myfiles.video.holder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.video.FileItem;
import com.eltetix.x.commonui.popup.SafePopupWindow;

public final class MoreMenuPopup extends SafePopupWindow {

    private MoreMenuListener actionListener;

    public interface MoreMenuListener {
        /**
         * 分享该视频
         */
        void onShare(FileItem item);

        /**
         * 删除该视频
         */
        void onDelete(FileItem item);
    }

    public MoreMenuPopup(Context context, final FileItem item, MoreMenuListener listener) {
        super(context);
        this.actionListener = listener;
        View view = View.inflate(context, R.layout.downloaded_menu_window, null);
        setContentView(view);
        // A background drawable is set because a PopupWindow needs one for outside touches to
        // dismiss it on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onShare(item);
                }
            }
        });

        view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onDelete(item);
                }
            }
        });

        // Outside touches close the popup, and focus lets it receive keys such as back.
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is fixed by a dimension resource, while the width follows the content.
        setHeight((int) context.getResources().getDimension(R.dimen.my_video_downloaded_menu_height));
    }
}
