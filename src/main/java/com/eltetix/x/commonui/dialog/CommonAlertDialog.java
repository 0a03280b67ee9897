/*
 * Alert dialog with a title, a message and up to three buttons, built from one inflated layout
 * held in DialogViews. A click on each button view is routed into the dialog's own onClick with
 * the matching DialogInterface constant. That method calls the listener registered for the button
 * or, if there is none, dismisses the dialog. The neutral button starts hidden. create also hides
 * cancel and so yields a confirm-only dialog, while the public constructor keeps both cancel and
 * confirm. The builder-style setters return the dialog for chaining and do nothing when the layout
 * lacks the view they target.
 */
package com.eltetix.x.commonui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;

import com.eltetix.app.common.R;

public final class CommonAlertDialog extends BaseDialog implements DialogInterface.OnClickListener {

    /**
     * Built once in the constructor and shared by every setter. Its fields can be null when the
     * layout lacks an id, which is why the setters check them.
     */
    protected final DialogViews views;
    private DialogInterface.OnClickListener neutralListener;
    /**
     * This field is public and assigned directly. While it is null, a confirm click just dismisses
     * the dialog.
     */
    public DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;

    public CommonAlertDialog(@NonNull Context context) {
        this(context, R.style.ThemeCommonUI_Dialog);
    }

    /**
     * DialogViews must be built from the inflated root before any setter or listener can reach the
     * buttons, so it is created right after inflation.
     */
    private CommonAlertDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        View rootView = LayoutInflater.from(context).inflate(R.layout.commonui_basic_alert_dialog_view, null);
        views = new DialogViews(rootView);
        setContentView(rootView);
        // Each button delegates to onClick with its button constant, so the custom listeners and
        // the dismiss fallback are handled in one place.
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAlertDialog.this.onClick(CommonAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        views.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAlertDialog.this.onClick(CommonAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        views.neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAlertDialog.this.onClick(CommonAlertDialog.this, DialogInterface.BUTTON_NEUTRAL);
            }
        });
        // Only the neutral button starts hidden. Cancel and confirm stay visible unless they are
        // hidden later.
        views.neutralButton.setVisibility(View.GONE);
    }

    /**
     * Factory for a confirm-only dialog: cancel is hidden right after construction, and neutral is
     * already hidden.
     */
    public static CommonAlertDialog create(Context context) {
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.hideCancelButton();
        return dialog;
    }

    /**
     * A registered listener replaces the default dismissal, so the listener must dismiss the
     * dialog itself if it should close. Unknown button codes do nothing.
     */
    @Override
    public final void onClick(DialogInterface v, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (this.confirmListener != null) {
                    this.confirmListener.onClick(CommonAlertDialog.this, which);
                } else {
                    dismiss();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (this.cancelListener != null) {
                    this.cancelListener.onClick(CommonAlertDialog.this, which);
                } else {
                    dismiss();
                }
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                if (this.neutralListener != null) {
                    this.neutralListener.onClick(CommonAlertDialog.this, which);
                } else {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * GONE also frees the button's layout space for the remaining buttons. Returns this for
     * chaining.
     */
    private CommonAlertDialog hideButton(final int button) {
        DialogViews views = this.views;

        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                if (views.confirmButton != null) {
                    views.confirmButton.setVisibility(View.GONE);
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (views.cancelButton != null) {
                    views.cancelButton.setVisibility(View.GONE);
                }
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                if (views.neutralButton != null) {
                    views.neutralButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return this;
    }

    public final CommonAlertDialog hideCancelButton() {
        return hideButton(DialogInterface.BUTTON_NEGATIVE);
    }

    public final CommonAlertDialog hideNeutralButton() {
        return hideButton(DialogInterface.BUTTON_NEUTRAL);
    }


    @Override
    public final void setTitle(CharSequence text) {
        if (views.title != null) {
            if (text != null) {
                views.title.setText(text);
            } else {
                views.title.setText(R.string.commonui_dialog_title_tips);
            }

        }
    }

    @Override
    public final void setTitle(@StringRes int resid) {
        if (views.title != null) {
            if (resid != 0) {
                views.title.setText(resid);
            } else {
                views.title.setText(R.string.commonui_dialog_title_tips);
            }
        }
    }

    /**
     * Unlike the CharSequence overload, there is no fallback here; resid goes straight to setText.
     */
    public final CommonAlertDialog setMessage(@StringRes int resid){
        if (views.content != null) {
            views.content.setText(resid);
        }

        return this;
    }

    /**
     * Null becomes an empty string, so the message is cleared rather than replaced with a default.
     */
    public final CommonAlertDialog setMessage(CharSequence text) {
        if (views.content != null) {
            views.content.setText(text != null ? text : "");
        }
        return this;
    }

    /**
     * LinkMovementMethod makes link spans in the text clickable. Nothing here parses HTML, so the
     * caller must pass already-spanned text.
     */
    public final CommonAlertDialog setLinkedMessage(CharSequence html) {
        if (views.content != null) {
            views.content.setText(html);
            views.content.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    public final CommonAlertDialog setConfirmText(@StringRes int resid) {
        if (views.confirmButton != null) {
            views.confirmButton.setText(resid);
        }
        return this;
    }

    /**
     * Same as setConfirmText(int).
     */
    public final CommonAlertDialog setConfirmTextRes(@StringRes int resid) {
        return setConfirmText(resid);
    }

    /**
     * Passing null restores the default dismissal on cancel.
     */
    public final CommonAlertDialog setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public final CommonAlertDialog setCancelText(@StringRes int resid) {
        if (views.cancelButton != null) {
            views.cancelButton.setText(resid);
        }
        return this;
    }


    /**
     * Null or empty text falls back to the default cancel label.
     */
    public final CommonAlertDialog setCancelText(CharSequence text) {
        if (views.cancelButton != null) {
            if (!TextUtils.isEmpty(text)) {
                views.cancelButton.setText(text);
            }else {
                views.cancelButton.setText(R.string.dialog_button_text_cancel);
            }
        }

        return this;
    }

    /**
     * Null or empty text falls back to the default confirm label.
     */
    public final CommonAlertDialog setConfirmText(CharSequence text) {
        if (views.confirmButton != null) {
            if (!TextUtils.isEmpty(text)) {
                views.confirmButton.setText(text);
            }else {
                views.confirmButton.setText(R.string.dialog_button_text_confirm);
            }

        }

        return this;
    }

}
