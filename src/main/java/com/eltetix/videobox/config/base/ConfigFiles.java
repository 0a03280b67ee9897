/*
 * Static helpers that read config text from the app's internal "ConfigCache" directory, from
 * absolute paths or from bundled assets. Each reader returns the whole content as a String, or
 * null when the source can't be opened or read; exceptions are only printed. Cache paths come from
 * getCacheDir, which builds on the application context from ThunderApplication. The read methods
 * are expected to run off the main thread, as the message passed to ThreadGuard states.
 */
package com.eltetix.videobox.config.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.util.ThreadGuard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 对各种IO操作的封装
 */

public final class ConfigFiles {

    /**
     * 获取本地缓存目录,只支持内部存储
     */
    @NonNull
    public static File getCacheDir(boolean createIfNotExist) {
        File cacheDir = new File(ThunderApplication.getAppContext().getFilesDir(), "ConfigCache");
        // The directory is created only on request, so getCacheDir(false) touches nothing on disk.
        if (createIfNotExist && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static String getCacheFilePath(String fileName) {
        // For example, "global_config.json" resolves to <filesDir>/ConfigCache/global_config.json.
        // The directory is created as a side effect.
        return getCacheDir(true).getAbsolutePath() + File.separator + fileName;
    }

    public static String readCacheFile(String fileName) {
        ThreadGuard.reportIfMainThread("You should not parse json or read file on main thread");
        // A null or empty name, a missing path or a path that is a directory all give null without
        // opening anything.
        if(TextUtils.isEmpty(fileName)) {
            return null;
        }
        File fl = new File(getCacheFilePath(fileName));
        if(!fl.exists() || !fl.isFile()) {
            return null;
        }
        // The whole file is read into a buffer sized by available() and decoded with the platform
        // default charset. Any IOException results in null.
        try (FileInputStream fin = new FileInputStream(fl)) {
            byte[] buffer = new byte[fin.available()]; //生成接受Byte类型数据的数组
            fin.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readFileOrAsset(String filePath, String asset) {
        ThreadGuard.reportIfMainThread("You should not parse json or read file on main thread");
        InputStream input = null;
        try {
            if(filePath.startsWith("file://")||filePath.startsWith("/")) {
                File fl = new File(filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath);
                if(fl.exists()) {
                    input = new FileInputStream(fl);
                }
            } else {
                File fl = new File(getCacheFilePath(filePath));
                if(fl.exists()) {
                    input = new FileInputStream(fl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception while opening the file, so the asset is the fallback
            // for both a missing file and a failed open.
            if(input==null && !TextUtils.isEmpty(asset)) {
                try {
                    input = ThunderApplication.getAppContext().getAssets().open(asset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when neither the file nor the asset could be opened, including when asset is
        // null or empty.
        if(input==null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        InputStreamReader read = null;
        try {
            read = new InputStreamReader(input);
            char[] temp = new char[1024];
            int len;
            // Reads in 1024-char chunks with the default charset until read reports no more data.
            while((len=read.read(temp, 0, 1024))>0) {
                sb.append(temp, 0, len);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(read!=null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the same chunked read as readFileOrAsset but only looks in the app's assets. A missing
     * asset gives null.
     */
    public static String readAssetFile(String assetName) {
        ThreadGuard.reportIfMainThread("You should not parse json or read file on main thread");
        InputStream input = null;
        try {
            input = ThunderApplication.getAppContext().getAssets().open(assetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(input==null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        InputStreamReader read = null;
        try {
            read = new InputStreamReader(input);
            char[] temp = new char[1024];
            int len;
            while((len=read.read(temp, 0, 1024))>0) {
                sb.append(temp, 0, len);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(read!=null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 以UTF-8读取文件内容
     *
     * @param file
     * @return 文件不存在或处理过程中出异常时返回null
     */
    @Nullable
    public static String readFile(File file) {
        ThreadGuard.reportIfMainThread("You should not parse json or read file on main thread");
        if(!file.exists()) {
            return null;
        }
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (input == null) {
            return null;
        }
        InputStreamReader lReader = null;
        try {
            lReader = new InputStreamReader(input, "UTF-8");
            // available() only sets the builder's initial capacity; the loop reads until the end
            // regardless.
            StringBuilder lStrBui = new StringBuilder(input.available());
            char[] lChrBuf = new char[4096];
            int lNumCha = 0;
            while ((lNumCha = lReader.read(lChrBuf)) > 0) {
                lStrBui.append(lChrBuf, 0, lNumCha);
            }
            return lStrBui.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and then the reader are closed. Failures while closing are printed and do
            // not change the returned text.
            if(input!=null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (lReader != null) {
                try {
                    lReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
