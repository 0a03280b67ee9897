/*
 * Checks and requests the two storage permissions at launch and reports through Callback once both
 * are granted. checkPermissions(0) asks the system for whatever is missing. The system's answer
 * arrives in onRequestPermissionsResult, which either fires onLaunchReady or shows a blocking
 * dialog. That dialog re-asks, sends the user to the app settings, or closes the activity. A later
 * checkPermissions(1) only re-checks, and it closes that dialog once everything is granted.
 */
package com.eltetix.videobox.launch.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.eltetix.videobox.R;
import com.eltetix.videobox.util.DeviceBrandUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动时所需权限的检查与申请。所有权限都已获得时通过{@link Callback#onLaunchReady()}通知启动页
 */
public final class PermissionHelper {

    /**
     * 启动必需的权限：下载与本地文件需要读写存储
     */
    static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Matched in onRequestPermissionsResult so that answers to the activity's other requests are
     * skipped.
     */
    static final int REQUEST_CODE = 100;

    public interface Callback {
        void onLaunchReady();
    }

    private final Activity activity;

    public Callback callback;

    /**
     * 是否已经获得全部权限
     */
    public boolean isGainPermission = false;

    private RequiredPermissionDialog dialog;

    public PermissionHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * @param from 0 为首次检查(缺少权限时发起申请)，1 为页面恢复时的复查(只检查，不再申请)
     * @return 缺少的权限个数，0 表示权限已全部获得
     */
    public int checkPermissions(int from) {
        // Reads the live grant state on each call instead of keeping a copy.
        List<String> missing = getMissingPermissions();
        if (missing.isEmpty()) {
            // When nothing is missing, this returns 0 without calling onLaunchReady; the caller
            // acts on the return value.
            isGainPermission = true;
            dismissDialog();
            return 0;
        }
        // Any value other than 0 only counts what is missing.
        if (from == 0) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
        return missing.size();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Re-checks the real state rather than reading grantResults, so the outcome matches what
        // checkPermissions sees.
        if (getMissingPermissions().isEmpty()) {
            isGainPermission = true;
            if (callback != null) {
                callback.onLaunchReady();
            }
            return;
        }
        showRequiredDialog();
    }

    private List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * A permission the system no longer asks for (denied with "don't ask again") can only be
     * granted in the app's settings; otherwise the request is made again. Cancel closes the app.
     */
    private void showRequiredDialog() {
        if (activity.isFinishing()) {
            return;
        }
        // Taken before the dialog opens. shouldShowRequestPermissionRationale is false for a
        // permission denied with don't ask again, and that case selects the settings path.
        final boolean askAgain = canAskAgain();
        // Drops any earlier dialog so that at most one is shown.
        dismissDialog();
        dialog = new RequiredPermissionDialog(activity, new RequiredPermissionDialog.DialogViewCallback() {
            @Override
            public void onDialogReady(RequiredPermissionDialog d, View container) {
                d.setTitle(R.string.permission_required_title);
                d.contentText.setText(R.string.permission_required_storage);
                if (!askAgain) {
                    d.showGoToSettingsButton();
                }
            }
        });
        // Back presses and outside taps cannot close it, which leaves only the two buttons.
        dialog.setCancelable(false);
        dialog.cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                activity.finish();
            }
        };
        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Kept open while the user is in the settings; checkPermissions closes it once the
                // permissions are granted.
                if (askAgain) {
                    d.dismiss();
                    // Requests again with from 0; the answer comes back through
                    // onRequestPermissionsResult, which may show this dialog once more.
                    checkPermissions(0);
                } else {
                    DeviceBrandUtil.openAppSettings(activity);
                }
            }
        });
        dialog.show();
    }

    private boolean canAskAgain() {
        // True if any one missing permission may still be requested through the system.
        for (String permission : getMissingPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared in every case, so the next check starts without a reference to an old dialog.
        dialog = null;
    }
}
