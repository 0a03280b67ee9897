/*
 * Fills a layout with a title text followed by one clickable icon for each installed share target
 * that has an icon resource. titleRes and the padding are read when buildIconViews runs, so they
 * must be set before it, and titleRes must name a real string. The listener is looked up at tap
 * time, so it may be set later. The returned list holds the added icons except the "more" entry.
 */
package com.eltetix.videobox.share;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetix.app.common.util.DensityUtils;
import com.xl.share.ShareIntents;
import com.xl.share.ui.ShareTargets;

import java.util.ArrayList;
import java.util.List;

public final class ShareIconBuilder {

    /**
     * Padding applied to every icon; it stays 0 unless setIconPadding is called first.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    @StringRes
    public int titleRes = 0;
    public OnTagClickListener listener;

    public final ShareIconBuilder setIconPadding(int left, int top,
                                           int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        return this;
    }

    public final ArrayList<View> buildIconViews(Context context, LinearLayout containLinear) {
        TextView title = new TextView(context);
        title.setText(titleRes);
        title.setTextColor(Color.parseColor("#4A4A4A"));
        // 6 dp of right padding separates the title from the first icon.
        title.setPadding(0, 0, DensityUtils.dpToPx(6.0F), 0);
        title.setTextSize(15.0F);
        containLinear.addView(title);
        List<String> shareTargets = ShareTargets.getInstalledSharePackages(context);
        final ArrayList<View> iconViewList = new ArrayList<>();
        for (final String packageName : shareTargets) {
            final int shareIcon = ShareIntents.getShareIcon(packageName);
            // Targets without a positive icon id are skipped entirely: they are neither added to
            // the layout nor returned.
            if (shareIcon > 0) {
                ImageView shareIconImageView = new ImageView(context);
                shareIconImageView.setImageResource(shareIcon);
                shareIconImageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                shareIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTagClick(packageName);
                        }
                    }
                });
                containLinear.addView(shareIconImageView);
                // The "more" icon is shown and clickable but is left out of the returned list, so
                // callers get only the real share targets.
                if (!"more".equals(packageName)) {
                    iconViewList.add(shareIconImageView);
                }
            }
        }
        return iconViewList;
    }
}
