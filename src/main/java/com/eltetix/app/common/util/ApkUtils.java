/*
 * Helpers for APK files and packages. getPluginInfo goes through cachePlugin to
 * loadPluginResources, which reads an archive's package info and builds a Resources object over
 * it; the result is cached per path behind a soft reference and rebuilt after the collector clears
 * it. Any failure yields null and nothing is cached. The remaining methods check whether a package
 * is installed, hand a file to the system installer, and open a market page for a package.
 */
package com.eltetix.app.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.eltetix.x.common.util.UrlCodec;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class ApkUtils {
    /**
     * Keyed by APK path; a soft reference lets memory pressure drop an entry, which getPluginInfo
     * then treats like a miss.
     */
    private static Map<String, SoftReference<PluginInfo>> resourcesCache = new HashMap<>();
    private static Pattern versionPattern = Pattern.compile("\\d+(\\.\\d+)?");

    public static final class PluginInfo {
        private PackageInfo packageInfo;
        private Resources resources;

        public PluginInfo(PackageInfo packageInfo, Resources resources) {
            this.packageInfo = packageInfo;
            this.resources = resources;
        }
    }

    private static PluginInfo loadPluginResources(Context context, String apkPath) {
        Resources resources = null;
        // Returns null when the archive can't be parsed, so nothing is cached for that path.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 5);
        if (packageInfo == null) {
            return null;
        }
        if (packageInfo.applicationInfo == null) {
            return null;
        }
        try {
            // An AssetManager is built and pointed at the archive through reflection, then wrapped
            // in a new Resources that takes the host's display metrics and configuration, so
            // lookups resolve against the APK under the current screen settings.
            Class assetManagerClass = Class.forName("android.content.res.AssetManager");
            Object assetManager = assetManagerClass.getConstructor(null).newInstance(null);
            assetManagerClass.getDeclaredMethod("addAssetPath", new Class[]{String.class}).invoke(assetManager, new Object[]{apkPath});
            resources = context.getResources();
            resources = Resources.class.getConstructor(new Class[]{assetManagerClass, DisplayMetrics.class, Configuration.class}).newInstance(new Object[]{assetManager, resources.getDisplayMetrics(), resources.getConfiguration()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources != null ? new PluginInfo(packageInfo, resources) : null;
    }

    private static PluginInfo cachePlugin(Context context, String apkPath) {
        PluginInfo resources = null;
        try {
            resources = loadPluginResources(context, apkPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resources == null) {
            return null;
        }
        // Only successful loads are cached, so a path that fails is tried again on every call.
        resourcesCache.put(apkPath, new SoftReference(resources));
        return resources;
    }

    public static PluginInfo getPluginInfo(Context context, String apkPath) {
        // Two cases reload: no entry for the path, or an entry whose referent the collector has
        // cleared.
        if (resourcesCache.get(apkPath) == null) {
            return cachePlugin(context, apkPath);
        }
        PluginInfo cached = resourcesCache.get(apkPath).get();
        if (cached != null) {
            return cached;
        }
        return cachePlugin(context, apkPath);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(packageName, 0);
            return info != null ? true : false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installApk(Context context, String filepath) {
        File file = new File(filepath);
        Intent intent = new Intent("android.intent.action.VIEW");
        // From Android N the file goes out as a FileProvider content URI with read permission
        // granted to the receiver; getUriForFile throws unless this authority matches a provider
        // configured for the app. Older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.eltetix.videobox.XLFileProvider", file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // setFlags replaces rather than adds, so each branch sets its full flag set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    public static void openInMarket(Context context, String pkg) {
        // The package name passes through UrlCodec.encode with UTF-8 before being appended as the
        // id value.
        String marketUrl = "market://details?id=" + UrlCodec.encode(pkg, "UTF-8");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(marketUrl));
        try {
            // A failure to start, such as no app handling market links, is printed and otherwise
            // ignored.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
