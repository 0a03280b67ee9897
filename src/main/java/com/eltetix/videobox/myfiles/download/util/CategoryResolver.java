/*
 * Resolves a download task's file category and memoizes it on the task. A stored category other
 * than E_OTHER_CATEGORY is returned unchanged. Otherwise the category is derived from the local
 * file name, or from the task's file name when the local name is empty, and written back to
 * task.category.
 */
package com.eltetix.videobox.myfiles.download.util;

import android.text.TextUtils;

import com.eltetix.videobox.myfiles.download.task.DownloadTaskInfo;
import com.eltetix.x.common.util.FileTypeUtils;

public final class CategoryResolver {
    public static FileTypeUtils.FileCategory resolveCategory(DownloadTaskInfo task) {
        if (task == null)
            return null;
        FileTypeUtils.FileCategory category;
        // E_OTHER_CATEGORY is treated like "unresolved", so a task whose stored category is other
        // is re-derived on every call.
        if (task.category != null && task.category != FileTypeUtils.FileCategory.E_OTHER_CATEGORY) {
            category = task.category;
        } else {
            // Requires task.info to be non-null whenever the category is not already cached.
            if (!TextUtils.isEmpty(task.info.getLocalFileName())) {
                category = FileTypeUtils.getCategory(task.info.getLocalFileName());
            } else {
                category = FileTypeUtils.getCategory(task.getFileName());
            }
            task.category = category;
        }
        return category;
    }
}
