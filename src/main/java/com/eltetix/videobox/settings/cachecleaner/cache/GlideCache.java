/*
 * Glide disk-cache wrapper: size comes from a FileCache over Glide's photo cache directory, while
 * clearing goes through Glide itself.
 */
package com.eltetix.videobox.settings.cachecleaner.cache;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.eltetix.videobox.app.ThunderApplication;

import java.io.File;

public final class GlideCache implements Cache {
    private FileCache fileCache = null;

    public GlideCache() {
        super();
        File dir = Glide.getPhotoCacheDir(ThunderApplication.getAppContext()); //缓存目录
        fileCache = new FileCache(dir);
    }

    @Override
    public final long getSize() {
        return fileCache.getSize();
    }


    @Override
    public final boolean clear() {
        Context context = ThunderApplication.getAppContext();
        Glide glide = Glide.get(context);

        //  删除磁盘缓存
        Util.assertBackgroundThread();
        glide.clearDiskCache();
        return true;
    }


}
