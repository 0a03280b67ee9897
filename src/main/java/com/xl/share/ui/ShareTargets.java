/*
 * Decides which share targets to offer and builds each one with its label, icon and handler.
 * buildTargets picks an ordered list based on the kind of ShareInfo, targetForPackage maps one
 * package name back to a target, and getInstalledSharePackages lists which known packages are
 * present. Every target goes through createTarget, which returns null for an app that is not
 * installed when the check is requested. addIfNotNull drops those nulls, so the lists hold only
 * targets that can be used. Targets are built anew on each call.
 */
package com.xl.share.ui;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.eltetix.app.common.util.ApkUtils;
import com.eltetix.app.common.AppGlobals;
import com.xl.share.R;
import com.xl.share.handler.DefaultPackageShareTarget;
import com.xl.share.handler.MoreShareTarget;
import com.xl.share.handler.PackageShareTarget;
import com.xl.share.handler.ShareHandler;
import com.xl.share.handler.WhatsAppShareTarget;
import com.xl.share.model.ShareApkInfo;
import com.xl.share.model.ShareFileInfo;
import com.xl.share.model.ShareInfo;
import com.xl.share.model.ShareUriInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享渠道
 */
public final class ShareTargets {

    /**
     * getInstalledSharePackages checks these in this order, so its result keeps the same order.
     */
    private static final String[] SHARE_PACKAGES = {
            "com.whatsapp",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.facebook.lite",
            "com.facebook.mlite"
    };

    /**
     * Returns the installed packages from SHARE_PACKAGES. If none are installed it returns the
     * single entry "more", so the list is never empty. Each name can be turned back into a target
     * with targetForPackage.
     */
    public static List<String> getInstalledSharePackages(Context context) {
        List<String> packages = new ArrayList<>();
        for (String pkgName : SHARE_PACKAGES) {
            if (ApkUtils.isPackageInstalled(context, pkgName)) {
                packages.add(pkgName);
            }
        }
        if (packages.isEmpty()) {
            packages.add("more");
        }
        return packages;
    }

    public static List<ShareTarget> buildTargets(ShareInfo info) {
        List<ShareTarget> targets = null;
        // ShareUriInfo is checked first, so link subclasses such as the video and song links also
        // get defaultTargets.
        if (info instanceof ShareUriInfo) {
            targets = defaultTargets();
        } else if (info instanceof ShareFileInfo) {
            // For example, two file paths make bulk true, which leaves the three
            // DefaultPackageShareTarget targets and "more". A single path also offers the targets
            // from whatsAppTarget and messengerTarget.
            boolean bulk = ((ShareFileInfo) info).filePaths.size() > 1;
            targets = new ArrayList<>();
            addIfNotNull(targets, shareItTarget());
            addIfNotNull(targets, xenderTarget());
            addIfNotNull(targets, bluetoothTarget());
            if (!bulk) {
                //不支持多图分享
                addIfNotNull(targets, whatsAppTarget());
                addIfNotNull(targets, messengerTarget());
            }
            addIfNotNull(targets, moreTarget());

        } else if (info instanceof ShareApkInfo) {
            // APK sharing offers every known target in the order listed. Each is kept only if its
            // app is installed, except "more", which is never dropped.
            targets = new ArrayList<>();
            addIfNotNull(targets, shareItTarget());
            addIfNotNull(targets, xenderTarget());
            addIfNotNull(targets, bluetoothTarget());
            addIfNotNull(targets, whatsAppTarget());
            addIfNotNull(targets, facebookTarget(true));
            addIfNotNull(targets, messengerTarget());
            addIfNotNull(targets, facebookLiteTarget());
            addIfNotNull(targets, messengerLiteTarget());
            addIfNotNull(targets, moreTarget());
        }

        // Any other ShareInfo type ends here with a RuntimeException naming its class. A null info
        // fails with a NullPointerException while that message is built.
        if (targets == null) {
            throw new RuntimeException("shareInfo type is not support! shareInfo is " + info.getClass());
        }

        return targets;
    }

    /**
     * 通过包名找到对应的分享渠道
     */
    public static ShareTarget targetForPackage(String pkgName) {
        // A null or empty name, or an unknown name, gives null. So does a known name whose app is
        // not installed. Only "com.facebook.katana" and "more" skip the install check here.
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        switch (pkgName) {
            case "com.whatsapp":
                return whatsAppTarget();
            case "com.facebook.katana":
                return facebookTarget(false);
            case "com.facebook.orca":
                return messengerTarget();
            case "com.facebook.lite":
                return facebookLiteTarget();
            case "com.facebook.mlite":
                return messengerLiteTarget();
            case "com.lenovo.anyshare.gps":
                return shareItTarget();
            case "cn.xender":
                return xenderTarget();
            case "com.android.bluetooth":
                return bluetoothTarget();
            case "more":
                return moreTarget();
        }

        return null;
    }

    /**
     * The targets offered for links, in this order. Every entry except "more" needs its app
     * installed, so "more" is always present and always last.
     */
    public static List<ShareTarget> defaultTargets() {
        ArrayList<ShareTarget> shareTargets = new ArrayList<>();
        addIfNotNull(shareTargets, whatsAppTarget());
        addIfNotNull(shareTargets, facebookTarget(true));
        addIfNotNull(shareTargets, messengerTarget());
        addIfNotNull(shareTargets, facebookLiteTarget());
        addIfNotNull(shareTargets, messengerLiteTarget());
        addIfNotNull(shareTargets, moreTarget());

        return shareTargets;
    }

    /**
     * Keeps a null from createTarget out of the list.
     */
    private static void addIfNotNull(List<ShareTarget> targets, ShareTarget target) {
        if (target == null) {
            return;
        }
        targets.add(target);
    }

    private static ShareTarget whatsAppTarget() {
        return createTarget(true, "com.whatsapp",
                R.string.share_name_whatsapp,
                R.drawable.share_icon_whatsapp,
                new WhatsAppShareTarget());
    }

    /**
     * checkAppInstalled is false only when targetForPackage builds this target; the lists built
     * here pass true.
     */
    private static ShareTarget facebookTarget(boolean checkAppInstalled) {
        return createTarget(checkAppInstalled, "com.facebook.katana",
                R.string.share_name_facebook,
                R.drawable.share_icon_facebook,
                new PackageShareTarget("com.facebook.katana"));
    }

    private static ShareTarget facebookLiteTarget() {
        return createTarget(true, "com.facebook.lite",
                R.string.share_name_facebook_lite,
                R.drawable.share_icon_facebook_lite,
                new PackageShareTarget("com.facebook.lite"));
    }

    private static ShareTarget messengerTarget() {
        return createTarget(true, "com.facebook.orca",
                R.string.share_name_messenger,
                R.drawable.share_icon_messenger,
                new PackageShareTarget("com.facebook.orca"));
    }

    private static ShareTarget messengerLiteTarget() {
        return createTarget(true, "com.facebook.mlite",
                R.string.share_name_messenger_lite,
                R.drawable.share_icon_messenger_lite,
                new PackageShareTarget("com.facebook.mlite"));
    }

    private static ShareTarget shareItTarget() {
        return createTarget(true, "com.lenovo.anyshare.gps",
                R.string.share_name_shareit,
                R.drawable.share_icon_shareit,
                new DefaultPackageShareTarget("com.lenovo.anyshare.gps"));
    }

    private static ShareTarget xenderTarget() {
        return createTarget(true, "cn.xender",
                R.string.share_name_xender,
                R.drawable.share_icon_xender,
                new DefaultPackageShareTarget("cn.xender"));
    }

    private static ShareTarget bluetoothTarget() {
        return createTarget(true, "com.android.bluetooth",
                R.string.share_name_bluetooth,
                R.drawable.share_icon_bluetooth,
                new DefaultPackageShareTarget("com.android.bluetooth"));
    }

    /**
     * Skips the install check, so this target is always returned.
     */
    private static ShareTarget moreTarget() {
        return createTarget(false, "more",
                R.string.share_name_more,
                R.drawable.share_icon_more,
                new MoreShareTarget());
    }

    /**
     * @param checkAppInstalled true：检测App是否安装，如果安装才创建target并返回
     * @param packageName       包名
     * @param labelRes          标签
     * @param iconRes           Icon
     * @param targetHandler     处理分享的类
     */
    @Nullable
    private static ShareTarget createTarget(boolean checkAppInstalled,
                                            String packageName,
                                            @StringRes int labelRes,
                                            @DrawableRes int iconRes,
                                            ShareHandler targetHandler) {
        // The caller has already constructed the handler argument, even when null is returned
        // here. When the check is skipped or passes, a new ShareTarget gets its label from
        // labelRes, then iconRes and the handler are set.
        if (!checkAppInstalled || ApkUtils.isPackageInstalled(AppGlobals.InstanceHolder.instance.application, packageName)) {
            ShareTarget shareTarget = new ShareTarget(packageName, labelRes);
            shareTarget.iconRes = iconRes;
            shareTarget.handler = targetHandler;
            return shareTarget;
        }
        return null;
    }
}
