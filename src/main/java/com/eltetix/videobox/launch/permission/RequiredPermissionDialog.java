/*
 * Builds a themed permission-request dialog from a fixed layout and looks up its title, content,
 * cancel and confirm views once in the constructor. A click on either button calls the matching
 * listener with the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, or dismisses the dialog when no
 * listener is set. As its last step the constructor hands the dialog and its root view to a
 * DialogViewCallback, so callers can adjust views that are already bound. The title, confirm-text
 * and cancel-visibility setters act only on those bound views.
 */
package com.eltetix.videobox.launch.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.x.commonui.dialog.BaseDialog;

public final class RequiredPermissionDialog extends BaseDialog {

    /**
     * Only the confirm listener has a setter here; while cancelListener is null, the cancel button
     * just dismisses the dialog.
     */
    protected OnClickListener cancelListener;
    protected OnClickListener confirmListener;

    protected View rootView;
    protected TextView titleText;
    protected TextView contentText;
    protected TextView cancelButton;
    protected TextView confirmButton;

    /**
     * Called once, at the end of construction, after all views and click handlers are in place.
     */
    public interface DialogViewCallback {
        void onDialogReady(RequiredPermissionDialog dialog, View container);
    }

    public RequiredPermissionDialog(final Context context, DialogViewCallback callback) {
        super(context, R.style.ThemeCommonUI_Dialog);
        // Inflated with a null parent, so the root's layout params are applied by setContentView
        // rather than by a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_required_permission_dialog, null);
        setContentView(rootView);

        titleText = rootView.findViewById(R.id.dlg_title);
        contentText = rootView.findViewById(R.id.dlg_content);

        cancelButton = rootView.findViewById(R.id.dlg_cancel_btn);
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(RequiredPermissionDialog.this, DialogInterface.BUTTON_NEGATIVE);
            } else {
                dismiss();
            }
        });
        confirmButton = rootView.findViewById(R.id.dlg_confirm_btn);
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(RequiredPermissionDialog.this, DialogInterface.BUTTON_POSITIVE);
            } else {
                dismiss();
            }
        });

        // The root view is cast to ViewGroup, so the layout's root must be a ViewGroup. The
        // callback must be non-null, because it is invoked without a check.
        callback.onDialogReady(this, (ViewGroup) rootView);
    }

    public final void setConfirmListener(DialogInterface.OnClickListener l) {
        this.confirmListener = l;
    }

    @Override
    public final void setTitle(CharSequence title) {
        // A null title falls back to the shared default tips title instead of clearing the text.
        if (titleText != null) {
            if (title != null) {
                titleText.setText(title);
            } else {
                titleText.setText(R.string.commonui_dialog_title_tips);
            }
        }
    }

    @Override
    public final void setTitle(int resId) {
        if (titleText != null) {
            // Resource id 0 counts as "no title" and gets the same default as a null CharSequence.
            if (resId != 0) {
                titleText.setText(resId);
            } else {
                titleText.setText(R.string.commonui_dialog_title_tips);
            }
        }
    }

    /**
     * Only the confirm label changes; the click still goes through confirmListener, or dismisses
     * if that is null.
     */
    public final void showGoToSettingsButton() {
        if (confirmButton != null) {
            confirmButton.setText(R.string.permission_goto_setting);
        }
    }

    public final void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

}
