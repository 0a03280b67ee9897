/*
 * Holds the views of the common alert layout, looked up once by id from a given root, so dialogs
 * can reach them as public fields. A field is null when the root has no view with that id, which
 * is why CommonAlertDialog checks for null before using one.
 */
package com.eltetix.x.commonui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltetix.app.common.R;

/**
 * 此为通用弹出框的视图集合
 */
public final class DialogViews {

    public View rootView;
    /**
     * 标题，可选项
     */
    public TextView title;

    /**
     * 弹出框的说明文字，可选项
     */
    public TextView content;

    /**
     * 取消按钮
     */
    public TextView cancelButton;

    /**
     * 中间按钮，可选项
     */
    public TextView neutralButton;

    /**
     * 确认按钮
     */
    public TextView confirmButton;

    /**
     * 自定义层
     */
    public FrameLayout customContainer;

    public CheckBox checkBox;

    public View contentRel;


    /**
     * The root must be non-null. Each lookup searches the root's whole subtree, so the ids can sit
     * at any depth.
     */
    public DialogViews(View rootView) {
        this.rootView = rootView;
        this.title = this.rootView.findViewById(R.id.dlg_title);
        this.content = this.rootView.findViewById(R.id.dlg_content);
        this.cancelButton = this.rootView.findViewById(R.id.dlg_cancel_btn);
        this.neutralButton = this.rootView.findViewById(R.id.dlg_neutral_btn);
        this.confirmButton = this.rootView.findViewById(R.id.dlg_confirm_btn);
        this.customContainer = this.rootView.findViewById(R.id.dlg_custom);
        this.checkBox = this.rootView.findViewById(R.id.dlg_content_choice_checkbox);
        this.contentRel =  this.rootView.findViewById(R.id.content_rel);
    }
}
