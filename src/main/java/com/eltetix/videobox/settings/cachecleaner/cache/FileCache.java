/*
 * Cache backed by a file or directory: size is summed through FileUtils and clear deletes
 * recursively, both asserting they are not on the main thread.
 */
package com.eltetix.videobox.settings.cachecleaner.cache;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.videobox.util.ThreadGuard;
import com.eltetix.app.common.util.FileUtils;

import java.io.File;

public final class FileCache implements Cache {
    private File file = null;
    private String path = null;

    public FileCache(@NonNull File file) {
        super();
        this.file = file;
        if (this.file != null) {
            path = file.getAbsolutePath();
        }
    }

    public FileCache(@NonNull String path) {
        super();
        this.path = path;
        // An empty or null path leaves file null.
        if (!TextUtils.isEmpty(path)) {
            this.file = new File(path);
        }
    }

    @Override
    public final long getSize() {
        ThreadGuard.assertNotMainThread();
        return FileUtils.getTotalSize(file);
    }


    @Override
    public final boolean clear() {
        ThreadGuard.assertNotMainThread();
        // Deletion uses the path string while getSize uses the File, so each constructor fills
        // both fields from any usable value.
        return FileUtils.deleteRecursively(path);
    }

}
