/*
 * Runs one share at a time through a process-wide singleton. share shows a ShareDialog of targets
 * built from the ShareInfo; choosing one reports a share_to event and passes to showShareDialog.
 * showShareDialog stores the context, target and info in the singleton and lets the target's
 * handler run, showing a loading indicator if the handler takes the job. The handler's callback
 * dismisses the indicator, reports share_result events and clears the stored state with reset.
 * shareToPackage skips the dialog for a known package, and the static initApkCopy prepares the
 * cached APK whose path is kept in ShareFiles.apkPath.
 */
package com.xl.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.eltetix.app.common.util.ApkUtils;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.HashUtil;
import com.eltetix.x.commonui.dialog.LoadingIndicatorDialog;
import com.xl.share.handler.ShareCallback;
import com.xl.share.model.ShareApkInfo;
import com.xl.share.model.ShareFileInfo;
import com.xl.share.model.ShareInfo;
import com.xl.share.model.ShareUriInfo;
import com.xl.share.ui.ShareDialog;
import com.xl.share.ui.ShareTarget;
import com.xl.share.ui.ShareTargets;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ShareManager {
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Extends DismissListener, so one object hears both the chosen target and the end of the
     * share.
     */
    public interface ShareResultListener extends DismissListener {
        void onSelected(ShareTarget shareTarget);
    }

    /**
     * Created lazily by getInstance. The three fields below describe the share in progress and are
     * null between shares.
     */
    private static ShareManager instance;
    private ShareInfo shareInfo;
    private ShareTarget shareTarget;
    private Context context;


    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the app's source APK path, label and version code, then picks a share folder under the
     * external cache, or the internal cache as a fallback. It starts a background copy only while
     * ShareFiles.apkPath is still null.
     */
    public static void initApkCopy(Context context) {
        Context applicationContext = context.getApplicationContext();
        String sourceDir = "";
        int versionCode = 0;
        PackageManager packageManager = applicationContext.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
                if (!(packageInfo == null || packageInfo.applicationInfo == null)) {
                    sourceDir = packageInfo.applicationInfo.sourceDir;
                    // The label comes from the labelRes string resource and becomes part of the
                    // cached file name.
                    ShareFiles.appLabel = applicationContext.getString(packageInfo.applicationInfo.labelRes);
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        File externalCacheDir = null;
        // The external cache is tried when storage is mounted or not removable.
        // getExternalCacheDir can still return null, hence the internal fallback below.
        if ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            externalCacheDir = applicationContext.getExternalCacheDir();
        }
        if (externalCacheDir == null) {
            externalCacheDir = applicationContext.getCacheDir();
        }
        File file = new File(externalCacheDir, "share");
        if (!file.exists()) {
            file.mkdirs();
        }
        final String cacheDirPath = file.getPath();
        final String appSrc = sourceDir;
        final int appVer = versionCode;
        if (ShareFiles.apkPath == null) {
            // Copy the installed APK into the share cache unless an identical copy is already there.
            ThreadPools.execute(new Runnable() {
                public final void run() {
                    try {
                        File file = new File(appSrc);
                        if (file.exists()) {
                            // The copy is named from the label, an underscore and the version
                            // code: label "Box" and version 120 give "Box_120.apk" in the share
                            // folder.
                            String sb = cacheDirPath +
                                    File.separator +
                                    ShareFiles.appLabel +
                                    "_" +
                                    appVer +
                                    ".apk";
                            File file2 = new File(sb);
                            // An existing copy is reused only when its hash matches the installed
                            // APK's hash, ignoring case.
                            if (file2.exists() && HashUtil.getHash(file).equalsIgnoreCase(HashUtil.getHash(file2))) {
                                ShareFiles.apkPath = sb;
                            } else {
                                // Every file in the share folder is deleted before copying, so
                                // copies of older versions do not build up.
                                File file3 = new File(cacheDirPath);
                                if (file3.listFiles() != null) {
                                    for (File file4 : file3.listFiles()) {
                                        if (file4 != null) {
                                            file4.delete();
                                        }
                                    }
                                }
                                ShareFiles.copyFile(file, file2);
                                ShareFiles.apkPath = sb;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Needs an Activity context and throws RuntimeException for any other kind. A destroyed
     * Activity (API 17 and up) or a finishing one makes it return without showing anything.
     */
    public final void share(final Context context, final ShareInfo shareInfo,
                            final ShareResultListener resultListener) {
        // Clears any state left over from an earlier share first.
        if (this.context != null) {
            reset();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                if (!activity.isFinishing()) {
                    List<ShareTarget> fromShareInfo = ShareTargets.buildTargets(shareInfo);
                    final ShareDialog shareDialog = new ShareDialog(context, fromShareInfo, shareInfo instanceof ShareFileInfo);
                    shareDialog.listener = new ShareDialog.OnTargetSelectedListener() {
                        public final void onTargetSelected(ShareTarget shareTarget) {
                            if (resultListener != null) {
                                resultListener.onSelected(shareTarget);
                            }
                            if (shareInfo instanceof ShareFileInfo) {
                                ShareFileInfo shareFileInfo = (ShareFileInfo) shareInfo;
                                // The APK is attached only when the dialog's checkbox is visible
                                // (visibility 0) and checked.
                                shareFileInfo.shouldShareApk = shareDialog.apkCheckBox.getVisibility() == 0 && shareDialog.apkCheckBox.isChecked();
                            }
                            ShareStats.reportShareTo(shareInfo.getContent(), shareTarget.packageName);
                            ShareManager.this.showShareDialog(context, shareTarget, shareInfo, resultListener);
                        }
                    };
                    shareDialog.show();
                    return;
                }
                return;
            }
            return;
        }
        throw new RuntimeException("share context should be Activity! current context is " + context.getClass());
    }


    /**
     * Skips the target dialog. A package with no known ShareTarget opens its market page instead,
     * and no share starts.
     */
    public final void shareToPackage(Context context, String targetPkgName, ShareInfo info,
                                     @Nullable DismissListener listener) {
        if (this.context != null) {
            reset();
        }
        ShareTarget build = ShareTargets.targetForPackage(targetPkgName);
        if (build == null) {
            ApkUtils.openInMarket(context, targetPkgName);
            return;
        }
        showShareDialog(context, build, info, listener);
    }

    private void showShareDialog(final Context context, ShareTarget shareTarget, ShareInfo shareInfo,
                                 @Nullable final DismissListener listener) {
        // The share is stored before the handler runs, so the callback can tell whether this share
        // is still the current one.
        this.context = context;
        this.shareTarget = shareTarget;
        this.shareInfo = shareInfo;
        final LoadingIndicatorDialog loadingIndicatorDialog = LoadingIndicatorDialog.create(context);
        final ShareInfo shareInfo2 = shareInfo;
        ShareCallback callback = new ShareCallback() {

            @Override
            public final void onComplete() {
                loadingIndicatorDialog.dismiss();
            }

            public final void onShareResult(boolean z) {
                loadingIndicatorDialog.dismiss();
                // If any field is null, reset ran before the result came back, so the share is
                // dropped with no dismiss callback and no reporting.
                if (ShareManager.this.context == null || ShareManager.this.shareTarget == null || ShareManager.this.shareInfo == null) {
                    ShareManager.this.reset();
                    return;
                }
                // true maps to 1 and false to 3, which ShareStats.resultToString turns into
                // "success" and "fail".
                int i = z ? 1 : 3;
                if (listener != null) {
                    listener.onDismiss();
                }
                // sharestyle is "apk", "file" or "link" depending on the ShareInfo subtype, tested
                // in that order; any other type gives an empty string.
                StatEvent controlEvent = EventBuilder.create("videobox_midpage", "share_result").put("shareType", ShareManager.this.shareTarget.packageName).put("sharestyle", shareInfo2 instanceof ShareApkInfo ? "apk" : shareInfo2 instanceof ShareFileInfo ? "file" : shareInfo2 instanceof ShareUriInfo ? "link" : "").put("result", ShareStats.resultToString(i));
                EventReporter.report(controlEvent);
                AppServerReporter.report(controlEvent);
                ShareStats.ReportParams content = shareInfo2.getContent();
                String resultToString = ShareStats.resultToString(i);
                StatEvent create = EventBuilder.create("videobox_share", "share_result");
                ShareStats.fillShareParams(create, content);
                create.put("sharetype", ShareManager.this.shareTarget.packageName).put("result", resultToString);
                EventReporter.report(create);
                AppServerReporter.report(create);
                ShareManager.this.reset();
            }
        };
        // The indicator is shown only when the handler returns true. Otherwise the stored state
        // stays until the next share resets it.
        if (this.shareTarget.handler.handle(context, shareInfo, callback)) {
            loadingIndicatorDialog.show();
        }
    }

    /**
     * Returns false in every case, so callers always treat the result as not handled here.
     */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.shareTarget != null) {
            return false;
        }
        return false;
    }

    private void reset() {
        this.context = null;
        this.shareTarget = null;
        this.shareInfo = null;
    }
}
