/*
 * Looks for a secondary storage directory and measures space on filesystem paths.
 * StoragePathResolver keeps volume paths from init and a found mount path in static fields.
 * getPath2 first tries findWritablePath, which parses df output once for a readable, writable
 * mount under /mnt/ or /storage/ that differs from the emulated storage. If that finds nothing,
 * getPath2 falls back to the volume list, which helps only after init has run, because volumePaths
 * stays null until then. getTotalBytes and isSymbolicLink are the checks that candidate paths pass
 * through.
 */
package com.eltetix.app.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class StorageUtils {
    public static final class StoragePathResolver {


        /**
         * Set before the df scan begins, so later calls skip the scan even when it found nothing
         * or threw.
         */
        private static boolean scanned;


        /**
         * Stays empty until the scan finds a writable mount; once set, it always ends with a
         * slash.
         */
        private static String mountPath;


        /**
         * Null until init runs; getVolumePaths turns a null result into an empty array.
         */
        private static String[] volumePaths;

        static {
            mountPath = "";
        }


        static void init(Context ctx) {
            volumePaths = getVolumePaths(ctx);
        }

        /**
         * With a cached path, it returns that path if it still exists and reports a nonzero size,
         * and "" otherwise. While external storage is in the checking state, it returns the cached
         * value without probing.
         */
        private static String findWritablePath() {
            if (isMediaChecking()) {
                return mountPath;
            }
            if (!TextUtils.isEmpty(mountPath)) {

                File dir = new File(mountPath);
                // A vanished or unmounted volume reports 0 bytes, so a stale path gives "" here
                // and does not start a rescan.
                if (getTotalBytes(mountPath) != 0 && dir.exists()) {
                    return mountPath;
                }
                return "";
            }

            if (scanned) {
                return mountPath;
            }
            scanned = true;

            // The emulated path and its total size are used below to reject the primary storage,
            // both by name and when it shows up under another mount point with the same size.
            String emulated = findEmulatedPath();

            long emulatedTotal = getTotalBytes(emulated);

            Runtime runtime = Runtime.getRuntime();
            try {
                // Scan the mount points reported by df for a readable and writable volume
                // that is not the emulated storage
                Process proc = runtime.exec("df");
                BufferedReader br = new BufferedReader(new InputStreamReader(proc
                        .getInputStream()));

                String st = null;
                while ((st = br.readLine()) != null) {
                    // Every whitespace-separated field is tested rather than one fixed column; for
                    // example a field "/storage/ext:" has its trailing colons stripped to
                    // "/storage/ext".
                    String[] fileds = st.split("[\\s]+");
                    for (int i = 0; i < fileds.length; i++) {
                        String pathFiled = fileds[i].trim();
                        if (pathFiled.startsWith("/mnt/")
                                || pathFiled.startsWith("/storage/")) {
                            while (pathFiled.endsWith(":")) {
                                pathFiled = pathFiled.substring(0,
                                        pathFiled.length() - 1);
                            }

                            boolean db = false;

                            if (!TextUtils.isEmpty(emulated)
                                    && !TextUtils.isEmpty(pathFiled)) {
                                // Both sides get a trailing separator first, so
                                // "/storage/emulated/0" and "/storage/emulated/0/" compare equal.
                                String db1 = pathFiled.endsWith(File.separator) ? pathFiled
                                        : pathFiled + File.separator;
                                String db2 = emulated.endsWith(File.separator) ? emulated
                                        : emulated + File.separator;
                                db = db2.equals(db1);
                            }

                            if (db || "/mnt/secure/asec".equals(pathFiled)) {
                                continue;
                            }
                            long totalBytes = getTotalBytes(pathFiled);
                            // Zero means the path is missing, is not a directory, is a symlink, or
                            // could not be measured by StatFs; a size equal to the emulated total
                            // is taken as the same volume under another name.
                            if (totalBytes <= 0 || totalBytes == emulatedTotal) {
                                continue;
                            }

                            File f = new File(pathFiled);
                            if (isSymbolicLink(f) || !f.exists()) {
                                continue;
                            }

                            if (!f.canRead()) {
                                continue;
                            }

                            // The loop does not stop here, so the last qualifying field in the df
                            // output wins.
                            if (f.canWrite()) {
                                mountPath = pathFiled;
                                mountPath = withTrailingSlash(mountPath);

                            }
                        }
                    }
                }
                proc.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return mountPath;
        }

        /**
         * If the external storage path lacks a trailing slash, it returns that path with one
         * added, or "" if media is checking or the size is 0. If the path already ends in a slash,
         * it uses the first volume path containing "emulated" that has a nonzero size, or "".
         */
        private static String findEmulatedPath() {
            String mountPath = "";
            String path = Environment.getExternalStorageDirectory().getPath();
            if (!path.endsWith("/")) {
                path = path + "/";
                if (isMediaChecking()) {
                    return "";
                }
                if (getTotalBytes(path) == 0) {
                    return "";
                }
                mountPath = path;
            }

            if (TextUtils.isEmpty(mountPath)) {

                if (volumePaths != null && volumePaths.length > 0) {
                    for (String vpath : volumePaths) {
                        vpath = withTrailingSlash(vpath);
                        // The isEmpty test keeps the first match; later matches are ignored.
                        boolean b = TextUtils.isEmpty(mountPath)
                                && vpath.contains("emulated")
                                && getTotalBytes(vpath) != 0;
                        if (b) {
                            mountPath = vpath;
                        }
                    }
                }
            }
            return mountPath;
        }

        /**
         * Returns the df-scanned path when it is non-empty. Otherwise it returns the first volume
         * path, with a slash added, whose name contains neither "emulated" nor "sdcard0" and that
         * exists with a nonzero size, or else "".
         */
        public static String getPath2() {
            String path = findWritablePath();
            if (TextUtils.isEmpty(path)) {

                if (volumePaths != null && volumePaths.length > 0) {
                    for (String vpath : volumePaths) {
                        vpath = withTrailingSlash(vpath);
                        boolean b = TextUtils.isEmpty(path)
                                && !(vpath.contains("emulated") || vpath
                                .contains("sdcard0"));
                        File temp = new File(vpath);
                        if (b) {
                            if (getTotalBytes(vpath) != 0 && temp.exists()) {
                                return vpath;
                            }
                        }
                    }
                }
            }
            return path;
        }

        @NonNull
        private static String withTrailingSlash(String vpath) {
            vpath = vpath.endsWith("/") ? vpath : vpath + "/";
            return vpath;
        }

        /**
         * An IllegalArgumentException from the state query is logged and counts as not checking.
         */
        private static boolean isMediaChecking() {
            boolean result = false;
            try {
                result = "checking".equalsIgnoreCase(Environment
                        .getExternalStorageState());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return result;
        }

    }

    /**
     * Returns available blocks times block size for an existing directory that is not a symlink,
     * and 0 otherwise. If StatFs throws, both factors stay 0, so the result is 0. Example: 1000
     * available blocks of 4096 bytes give 4,096,000. If the symlink test throws, the path is
     * treated as not a link.
     */
    public static long getAvailableBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        File f = new File(path);
        boolean isLink = false;
        try {
            isLink = isSymbolicLink(f);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (f.exists() && f.isDirectory() && !isLink) {
            long availableBlocks = 0;
            long blockSize = 0;
            try {
                StatFs statFs = new StatFs(path);
                // The long getters exist only from this API level; older releases fall back to the
                // int getters, and their product is still computed as long.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSizeLong();
                    availableBlocks = statFs.getAvailableBlocksLong();
                } else {
                    blockSize = statFs.getBlockSize();
                    availableBlocks = statFs.getAvailableBlocks();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return availableBlocks * blockSize;
        }
        return 0L;
    }

    /**
     * Computes total blocks times block size under the same rules as getAvailableBytes; it is 0
     * for empty, missing, non-directory or symlinked paths.
     */
    public static long getTotalBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        File f = new File(path);
        boolean isLink = false;
        try {
            isLink = isSymbolicLink(f);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (f.exists() && f.isDirectory() && !isLink) {
            long totalBlocks = 0;
            long blockSize = 0;
            try {
                StatFs statFs = new StatFs(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSizeLong();
                    totalBlocks = statFs.getBlockCountLong();
                } else {
                    blockSize = statFs.getBlockSize();
                    totalBlocks = statFs.getBlockCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalBlocks * blockSize;
        }
        return 0L;
    }

    /**
     * Only the parent directory is made canonical, and then the canonical and absolute forms of
     * the file within it are compared. A link in the final element shows as a difference, but a
     * link in a parent directory does not. A file with no parent is compared as given.
     */
    public static boolean isSymbolicLink(final File f) throws IOException {
        final File canon;
        if (f.getParent() == null) {
            canon = f;
        } else {
            final File canonDir = f.getParentFile().getCanonicalFile();
            canon = new File(canonDir, f.getName());
        }
        return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
    }

    /**
     * The result always ends with the platform separator.
     */
    public static String getExternalStoragePath() {
        String path = Environment.getExternalStorageDirectory().getPath();
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        return path;
    }

    @NonNull
    public static String[] getVolumePaths(Context mContext) {
        String[] volumePaths = null;
        try {
            StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageManagerClass = null;
            Method getVolumePathsMethod = null;
            storageManagerClass = mStorageManager.getClass();
            getVolumePathsMethod = storageManagerClass.getMethod("getVolumePaths");
            Object result = getVolumePathsMethod.invoke(mStorageManager);
            volumePaths = (String[]) result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (volumePaths == null) {
            volumePaths = new String[0];
        }
        return volumePaths;
    }

}
