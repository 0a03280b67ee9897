/*
 * A dialog anchored to the bottom of the screen that shows share targets in a grid, with an
 * optional APK check box. Each cell shows a ShareTarget's label and icon, and falls back to the
 * installed app's icon when there is no icon resource. A tap dismisses the dialog and then hands
 * the chosen target to listener. apkCheckBox is assigned only in onCreate, so its state should be
 * read after the dialog has been shown.
 */
package com.xl.share.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.x.common.util.CollectionUtils;
import com.xl.share.ShareIntents;
import com.xl.share.R;

import java.util.List;

/**
 * 分享面板
 */
public final class ShareDialog extends AlertDialog {

    /**
     * Both the adapter and the click listener read this list. A grid position indexes straight
     * into it, so it must not change while the dialog is showing.
     */
    List<ShareTarget> targets;

    private boolean showApkCheckBox;
    public CheckBox apkCheckBox;

    public ShareDialog(Context context, List<ShareTarget> targets, boolean showApkCheckBox) {
        super(context, R.style.ShareDialogStyle);
        this.targets = targets;
        this.showApkCheckBox = showApkCheckBox;
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.share_dialog_layout, null);
        setContentView(root);

        View container = root.findViewById(R.id.share_container);
        GridView grid = (GridView) container.findViewById(R.id.gv);
        grid.setAdapter(new ShareTargetAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing before the callback means the panel is already closed when the
                // listener acts on the target.
                dismiss();
                if (listener != null) {
                    listener.onTargetSelected(targets.get(position));
                }
            }
        });

        apkCheckBox = (CheckBox) container.findViewById(R.id.share_apk_check_box);
        if (showApkCheckBox) {
            apkCheckBox.setVisibility(View.VISIBLE);
        } else {
            apkCheckBox.setVisibility(View.GONE);
        }

        // The window is pinned to the bottom, stretched to full width, and given a height that
        // wraps its content. This step is skipped when there is no window.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
    }

    private final class ShareTargetAdapter extends BaseAdapter {
        @Override
        public final Object getItem(int position) {
            return getTargetAt(position);
        }

        @Override
        public final int getCount() {
            return CollectionUtils.size(targets);
        }

        private ShareTarget getTargetAt(int position) {
            return targets.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the id, matching the id that onItemClick receives.
            return position;
        }


        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ShareTarget target = getTargetAt(position);

            View itemContainer = LayoutInflater.from(getContext()).inflate(R.layout.share_item, null);
            TextView text = (TextView) itemContainer.findViewById(R.id.tv_share_item_title);
            text.setText(target.label);

            ImageView icon = (ImageView) itemContainer.findViewById(R.id.iv_share_item_icon);
            // A positive iconRes is used as a drawable resource. Otherwise getAppIcon is asked for
            // the icon of target.packageName, and the view keeps its default image if that returns
            // null.
            if (target.iconRes > 0) {
                icon.setImageResource(target.iconRes);
            } else {
                //本地找不到icon时，尝试获取APP的icon来显示
                Drawable drawable = ShareIntents.getAppIcon(getContext(), target.packageName);
                if (drawable != null) {
                    icon.setImageDrawable(drawable);
                }
            }

            return itemContainer;
        }
    }

    /**
     * Stays null unless the caller assigns it; with no listener, a tap only dismisses the dialog.
     */
    public OnTargetSelectedListener listener;

    public interface OnTargetSelectedListener {
        void onTargetSelected(ShareTarget share);
    }
}
