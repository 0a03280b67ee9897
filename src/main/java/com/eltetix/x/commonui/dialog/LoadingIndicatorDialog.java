/*
 * Loading dialog that shows either a progress spinner or an icon, together with a message and a
 * percent text, all found in its layout at construction. showProgress and showIcon switch between
 * spinner and icon, and showComplete swaps the icon image. create returns a dialog that is already
 * in spinner mode.
 */
package com.eltetix.x.commonui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetix.app.common.R;

/**
 * 显示进度百分比的加载对话框
 *
 */
public final class LoadingIndicatorDialog extends BaseDialog {

    protected ImageView icon = null;
    public TextView message = null;
    public TextView percent = null;

    private ProgressBar progressBar ;

    public LoadingIndicatorDialog(@NonNull Context context) {
        super(context, R.style.ThemeCommonUI_IndicatorDialog);
        setContentView(R.layout.commonui_alert_indicator_view);

        icon = findViewById(R.id.iv_icon);
        message = findViewById(R.id.tv_message);
        percent = findViewById(R.id.tv_percent);
        progressBar = findViewById(R.id.pb_loading);
    }

    /**
     * 显示完成状态
     */
    public final void showComplete() {
        // This only changes the image and stops any animation; it does not make the icon visible.
        // Call showIcon as well if the spinner is currently showing.
        icon.setImageResource(com.eltetix.videobox.R.drawable.commonui_ic_complete_indicator);
        icon.clearAnimation();
    }

    /**
     * 显示进度旋转图标
     */
    public final void showProgress(){
        // INVISIBLE keeps the icon's space reserved, while showIcon removes the spinner with GONE.
        icon.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void showIcon(){
        icon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 该提示信息可以为空
     */
    public final void setMessage(CharSequence msg){
        // TextView.setText(null) shows empty text.
        message.setText(msg);
    }

    public final void setPercent(String message) {
        this.percent.setText(message);
    }

    public static LoadingIndicatorDialog create(Context context){
        LoadingIndicatorDialog dialog = new LoadingIndicatorDialog(context);
        dialog.showProgress();
        return dialog;
    }

}
