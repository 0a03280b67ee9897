/*
 * Base for the module's dialogs. It keeps the context it was built with and, when that context is
 * an Activity, records it as the owner so that show and dismiss can skip the window call while
 * that Activity is finishing. Both overrides catch and print any exception instead of passing it
 * to the caller.
 */
package com.eltetix.x.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void dismiss() {
        try {
            // With an Activity context, only the finishing check applies and isShowing is not
            // consulted. With any other context, dismiss runs only while the dialog is showing.
            if (context instanceof Activity) {
                Activity dialogActivity = (Activity)context;
                if (!(dialogActivity.isFinishing())) {
                    super.dismiss();
                }
            } else {
                if(isShowing()){
                    super.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            Activity dialogOwnerActivity = getOwnerActivity();
            // The constructor's Activity takes precedence over getOwnerActivity. With no owner at
            // all the dialog is shown without any check.
            if (context instanceof Activity) {
                dialogOwnerActivity = (Activity)context;
            }
            if (dialogOwnerActivity != null) {
                // A missing window is treated like a finishing Activity, so the dialog is not
                // shown.
                if(!(dialogOwnerActivity.isFinishing()||dialogOwnerActivity.getWindow() == null)){
                    super.show();
                }
            } else {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
