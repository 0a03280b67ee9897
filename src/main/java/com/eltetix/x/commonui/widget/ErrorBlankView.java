/*
 * Blank-state view for empty, failed or offline pages. It inflates one block with an icon, title,
 * detail text, an action button and an empty-guide button, and places it on a white background.
 * The type passed to setBlankViewType decides which buttons show. The view starts at type 2, so a
 * new view shows the no-network title. setBlankContent then fills the icon and texts, hiding any
 * part given resource id 0. Set the type before calling setEmptyGuideListener, because the guide
 * button's visibility is decided from the type at that moment.
 */
package com.eltetix.x.commonui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetix.app.common.R;

/**
 * 通用空白页控件
 */
public class ErrorBlankView extends RelativeLayout {

    // 0：空内容，1：请求失败，2：无网络
    private int blankViewType = 2;

    private ImageView iconView;
    private TextView titleText;
    private TextView detailText;
    private TextView actionButton;
    /**
     * 空页面的引导按钮
     */
    private TextView emptyGuideButton;
    private View contentView;

    public ErrorBlankView(Context context) {
        super(context);
        init(context);
    }

    public ErrorBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ErrorBlankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TextView getActionButton() {
        return actionButton;
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);
        // Inflated without a parent and added below with explicit params, so those params replace
        // any from the layout root.
        contentView = LayoutInflater.from(context).inflate(R.layout.commonui_layout_error_blank_view, null, false);
        iconView = contentView.findViewById(R.id.iv_icon);
        titleText = contentView.findViewById(R.id.tv_title);
        detailText = contentView.findViewById(R.id.tv_detail);
        actionButton = contentView.findViewById(R.id.btn_action);
        emptyGuideButton = contentView.findViewById(R.id.btn_empty_guide);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Centred vertically in this view.
        layoutParams.addRule(CENTER_VERTICAL);
        addView(contentView, layoutParams);
        // Applies the starting type, so button visibility and the title match it from the start.
        setBlankViewType(blankViewType);
    }

    /**
     * Only type 0 shows the guide button and attaches the listener. For other types the listener
     * is dropped, not stored, so switching to type 0 later does not bring it back.
     */
    public final void setEmptyGuideListener(OnClickListener emptyGuideListener) {
        if (blankViewType == 0) {
            emptyGuideButton.setVisibility(View.VISIBLE);
            emptyGuideButton.setOnClickListener(emptyGuideListener);
        } else {
            emptyGuideButton.setVisibility(View.GONE);
        }
    }

    /**
     * Type 0 hides only the action button and leaves the guide button as setEmptyGuideListener
     * last set it. Type 1 shows a refresh action and hides the guide. Type 2 hides both buttons
     * and sets the no-network title. Other values are stored but change nothing.
     */
    public void setBlankViewType(int type) {
        blankViewType = type;
        switch (blankViewType) {
            case 0:
                actionButton.setVisibility(View.GONE);
                return;

            case 1:
                actionButton.setText(R.string.commonui_refresh);
                actionButton.setVisibility(View.VISIBLE);
                emptyGuideButton.setVisibility(View.GONE);
                break;
            case 2:
                actionButton.setVisibility(View.GONE);
                titleText.setText(R.string.commonui_no_network_toast);
                emptyGuideButton.setVisibility(View.GONE);
                return;
            default:
                break;
        }
    }

    public int getBlankViewType() {
        return blankViewType;
    }

    public final void showNoNetwork() {
        setBlankViewType(2);
        // Also sets the network icon and the title, and passes 0 to hide the detail line.
        setBlankContent(R.drawable.commonui_blank_ic_network, R.string.commonui_no_network_toast, 0);
    }

    /**
     * 统一设置空白页内容
     */
    public final void setBlankContent(@DrawableRes int iconResId, @StringRes int titleResId, @StringRes int detailResId) {
        // Resource id 0 hides the icon and detail views instead of clearing them.
        if (iconResId == 0) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(VISIBLE);
        }
        // The title has no 0 check, so titleResId must be a real string resource.
        titleText.setText(titleResId);
        if (detailResId == 0) {
            detailText.setVisibility(GONE);
        } else {
            detailText.setText(detailResId);
            detailText.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置操作按钮文案及点击事件
     */
    public final void setActionButton(String message, OnClickListener listener) {
        // Null or empty text hides the button and keeps its previous listener.
        if (TextUtils.isEmpty(message)) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(message);
            actionButton.setOnClickListener(listener);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the listener; the text and visibility stay as they are.
     */
    public void setActionButtonListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public void setActionButtonVisibility(int visibility) {
        actionButton.setVisibility(visibility);
    }

    /**
     * Moves the block to the top with the given top margin in pixels. init already adds
     * contentView with params, so normally the else branch runs: it changes those same params and
     * calls requestLayout to apply them.
     */
    public void setContentLayoutParams(int topMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.topMargin = topMargin;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentView.setLayoutParams(params);
        } else {
            params.topMargin = topMargin;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.requestLayout();
        }
    }
}
