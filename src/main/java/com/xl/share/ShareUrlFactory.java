package com.xl.share;

import android.text.TextUtils;

/**
 * Maps a target package to the platform_type that the share service expects. An empty package (the
 * chooser's link report) gives ""; "more" gives "more"; an unknown package is sent as it is.
 */
public final class ShareUrlFactory {

    public static String create(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        switch (pkgName) {
            case "com.whatsapp":
                return "whatsapp";
            case "com.facebook.katana":
                return "facebook";
            case "com.facebook.lite":
                return "facebook_lite";
            case "com.facebook.orca":
                return "messenger";
            case "com.facebook.mlite":
                return "messenger_lite";
            case "com.lenovo.anyshare.gps":
                return "shareit";
            case "cn.xender":
                return "xender";
            case "com.android.bluetooth":
                return "bluetooth";
            case "more":
                return "more";
            default:
                return pkgName;
        }
    }
}
