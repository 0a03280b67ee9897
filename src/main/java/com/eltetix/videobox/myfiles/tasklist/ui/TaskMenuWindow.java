/*
 * Builds the popup menu shown from a completed download card. It inflates the menu layout and
 * wires each row to dismiss the popup. Share-file and delete taps are then routed to a
 * MenuCallback. The window sizes itself from the number of visible rows: delete is always shown,
 * share-file only when the file exists, and share-link never.
 */
package com.eltetix.videobox.myfiles.tasklist.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.download.task.DownloadItem;
import com.eltetix.app.common.util.DensityUtils;
import com.eltetix.x.commonui.popup.SafePopupWindow;

public final class TaskMenuWindow extends SafePopupWindow {

    /**
     * Assigned after construction; each tap reads it at click time and skips the call when it is
     * null.
     */
    MenuCallback listener;

    public TaskMenuWindow(Context context, DownloadItem item) {
        super(context);

        View view = View.inflate(context, R.layout.task_downloaded_menu_window, null);
        setContentView(view);
        // A background drawable is set together with outside-touchable and focusable below, so the
        // popup can be dismissed by touching outside it.
        setBackgroundDrawable(new BitmapDrawable());

        int lines = 2;
        // share_file
        View share_file = view.findViewById(R.id.task_share_file);
        share_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShare(item);
                }
            }
        });
        // share_link
        View share_link = view.findViewById(R.id.task_share_link);
        share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Share-link only dismisses the popup and never calls the listener.
                dismiss();
            }
        });
        // delete_file
        View delete_file = view.findViewById(R.id.task_delete_file);
        delete_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });

        // When the file is missing, only delete is shown, so the height covers one row instead of
        // two.
        if (item.isFileMissing()) {
            lines = 1;
            share_file.setVisibility(View.GONE);
            share_link.setVisibility(View.GONE);
            delete_file.setVisibility(View.VISIBLE);
        } else {
            share_file.setVisibility(View.VISIBLE);
            share_link.setVisibility(View.GONE);
            delete_file.setVisibility(View.VISIBLE);
        }
        int itemHeight = 48;
        // Height is 48dp per visible row plus 16dp before conversion to pixels; for example 2 rows
        // give 112dp and 1 row gives 64dp.
        int height = DensityUtils.dpToPx(lines * itemHeight + 16);

        setOutsideTouchable(true);
        // Focusable, so the popup takes key input such as back while it is open.
        setFocusable(true);
        setWidth(DensityUtils.dpToPx(108.0F));
        setHeight(height);
    }

    /**
     * Implemented by DownloadCardViewHolder; onShare receives the DownloadItem passed to this
     * window's constructor.
     */
    public interface MenuCallback {
        void onDelete();

        void onShare(DownloadItem item);
    }

}
