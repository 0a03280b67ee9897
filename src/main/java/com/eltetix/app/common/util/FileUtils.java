/*
 * File-system helpers: sizing a file with several fallbacks, summing a directory tree, taking
 * extensions and names from paths, deleting trees, and copying a stream into a file. getTotalSize
 * and deleteRecursively recurse into subdirectories. Most failures are printed and turned into 0,
 * false or an empty string rather than thrown.
 */
package com.eltetix.app.common.util;

import android.os.Build;
import android.support.annotation.NonNull;
import android.system.Os;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    /**
     * Tries three sources in order and returns the first positive one: File.length, then Os.stat's
     * st_size on Lollipop and later, then the stream's available count.
     */
    public static long getFileSize(File file) {
        if (file == null) {
            return 0;
        }
        // length() gives 0 for a missing or unreadable file, which sends the call on to the
        // fallbacks.
        if (file.length() > 0) {
            return file.length();
        }
        long size = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                size = Os.stat(file.getAbsolutePath()).st_size;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (size > 0) {
            return size;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                // available() returns an int, so this last fallback can't report sizes above
                // Integer.MAX_VALUE.
                size = (long) fis.available();
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                try {
                    fis.close();
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            } catch (Throwable th) {
                try {
                    fis.close();
                } catch (IOException e222) {
                    e222.printStackTrace();
                }
                throw th;
            }
        } catch (FileNotFoundException e4) {
            // A file that can't be opened ends with the size found so far, normally 0.
            e4.printStackTrace();
        }
        return size;
    }

    public static long getTotalSize(File file) {
        long total = 0;
        if (file == null) {
            return 0;
        }
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        // listFiles returns null for an unreadable directory, which then contributes 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                total += getTotalSize(f);
            }
        }
        return total;
    }

    @NonNull
    public static String getExtension(String filePath, boolean dotted) {
        // Returns "" on a null or empty path and on a path without a dot. For "a/b.mp4", dotted
        // gives ".mp4" and undotted gives "mp4"; for "name.", dotted gives "." and undotted gives
        // "". The dot is searched over the whole path, so "dir.v2/file" gives "v2/file".
        int startPoint = -1;
        if (!TextUtils.isEmpty(filePath)) {
            startPoint = filePath.lastIndexOf(".");
        }
        if (startPoint == -1 || (!dotted && startPoint + 1 == filePath.length())) {
            return "";
        }
        return dotted ? filePath.substring(startPoint).trim() : filePath.substring(startPoint + 1).trim();
    }

    public static boolean isRegularFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public static boolean deleteRecursively(String path) {
        // An empty or missing path counts as already deleted.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        // Something that exists but is neither a file nor a directory is left alone and reported
        // as failure.
        if (!file.isDirectory()) {
            return false;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }
        // Results for the children are ignored; if any remains, the final delete of this directory
        // fails and the method returns false.
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * Copies in 16 KB chunks until read signals end of stream, returning true only if every write
     * succeeded. The input stream is left open for the caller to close; a missing parent directory
     * makes the output open fail and returns false.
     */
    public static boolean copyStreamToFile(InputStream input, String path) {
        FileOutputStream out = null;
        boolean bSuccess = false;
        try {
            out = new FileOutputStream(path);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (out == null) {
            return false;
        }
        byte[] buffer = new byte[16384];
        try {
            while (true) {
                int len = input.read(buffer);
                if (len <= 0) {
                    break;
                }
                out.write(buffer, 0, len);
            }
            bSuccess = true;
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e22) {
            e22.printStackTrace();
        }
        return bSuccess;
    }

    public static String getFileName(File file) {
        if (file == null) {
            return null;
        }
        return getFileName(file.getPath());
    }

    /**
     * Null or whitespace-only input comes back unchanged. Otherwise the text after the last
     * separator is returned: "/sdcard/a/b.mp4" gives "b.mp4", "b.mp4" stays as is and "/x/" gives
     * "".
     */
    public static String getFileName(String filePath) {
        boolean isBlank = true;
        if (filePath != null) {
            int len = filePath.length();
            for (int i = 0; i < len; i++) {
                if (!Character.isWhitespace(filePath.charAt(i))) {
                    isBlank = false;
                    break;
                }
            }
        }
        if (isBlank) {
            return filePath;
        }
        int lastCharIdx = filePath.lastIndexOf(File.separator);
        if (lastCharIdx == -1) {
            return filePath;
        }
        return filePath.substring(lastCharIdx + 1);
    }
}
