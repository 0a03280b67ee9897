/*
 * Holds the cached APK path and app label that ShareManager.initApkCopy fills in, plus a chunked
 * file copy helper that it uses to place the APK in the share cache.
 */
package com.xl.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ShareFiles {
    /**
     * Null until the background task in ShareManager.initApkCopy finds a matching copy or makes
     * one; initApkCopy only starts that task while this is null.
     */
    public static String apkPath;
    public static String appLabel;


    /**
     * Copies in 1024-byte chunks until read returns a non-positive count. An Exception prints,
     * closes both streams and yields false. An Error closes both streams and is rethrown.
     */
    static boolean copyFile(File input, File output) throws IOException {
        InputStream fileInputStream = null;
        OutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(input);
            fileOutputStream = new FileOutputStream(output);
            byte[] temp = new byte[1024];
            while (true) {
                int read = fileInputStream.read(temp);
                if (read <= 0) {
                    break;
                } else {
                    fileOutputStream.write(temp, 0, read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            return false;
        } catch (Throwable th) {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            throw th;
        }
        fileInputStream.close();
        fileOutputStream.close();
        return true;
    }
}
