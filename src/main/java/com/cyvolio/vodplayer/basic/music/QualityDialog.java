/*
 * Bottom dialog offering one checkable row per quality source. MusicPanel assigns qualities, calls
 * populateItems, pre-checks the playing label with selectQuality and then shows the dialog. A
 * row's check-change callback passes its tagged source to listener, which decides whether to
 * switch.
 */
package com.cyvolio.vodplayer.basic.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.x.commonui.dialog.BottomDialog;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.widget.PlayQualityCheckItem;
import com.cyvolio.vodplayer.playback.NestedMediaSource;

import java.util.ArrayList;
import java.util.List;

public final class QualityDialog extends BottomDialog {

    ViewGroup radioGroup;
    List<NestedMediaSource> qualities = new ArrayList<>();
    /**
     * Receives the source of any row whose checked state changes. While it is null, row changes
     * are ignored.
     */
    OnQualitySelectedListener listener;

    public QualityDialog(Context context) {
        super(context);
        setContentView(R.layout.vod_player_view_quality_dialog);
        radioGroup = (ViewGroup) findViewById(R.id.radio_group);
    }

    /**
     * Rows are matched by display text from the same qualityLabel mapping used in populateItems.
     * Every row whose text equals the mapped label is checked and all others are unchecked. An
     * empty label leaves the rows as they are.
     */
    public void selectQuality(String label) {
        if (TextUtils.isEmpty(label)) {
            return;
        }

        final String expectText = PlayerLaunchers.qualityLabel(label);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof PlayQualityCheckItem) {
                PlayQualityCheckItem checkItem = (PlayQualityCheckItem) view;
                boolean checked = expectText.contentEquals(checkItem.getText());
                checkItem.setCheckedInner(checked);
            }
        }
    }

    final void populateItems() {
        // Clearing first keeps repeated calls from stacking rows. A null list leaves the group
        // empty.
        radioGroup.removeAllViews();

        if (qualities == null) {
            return;
        }

        for (NestedMediaSource source : qualities) {
            PlayQualityCheckItem item = new PlayQualityCheckItem(radioGroup.getContext());
            item.setText(PlayerLaunchers.qualityLabel(source.label));
            // The tag carries the source itself, so the callback needs no index bookkeeping.
            item.setTag(source);
            item.setOnCheckedChangeListener(new PlayQualityCheckItem.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(PlayQualityCheckItem checkItem) {
                    if (!(checkItem.getTag() instanceof NestedMediaSource)) {
                        return;
                    }
                    if (listener != null) {
                        listener.onQualitySelected((NestedMediaSource) checkItem.getTag());
                    }
                }
            });

            // Each row fills the width and takes its fixed item height from resources.
            radioGroup.addView(item, ViewGroup.LayoutParams.MATCH_PARENT,
                    item.getResources().getDimensionPixelSize(R.dimen.vod_player_popup_resolution_item_height));
        }

        radioGroup.requestLayout();
    }

    public interface OnQualitySelectedListener {

        void onQualitySelected(NestedMediaSource info);

    }

}
