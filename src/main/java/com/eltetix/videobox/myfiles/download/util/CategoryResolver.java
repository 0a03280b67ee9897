package com.eltetix.videobox.myfiles.download.util;

import android.text.TextUtils;

import com.eltetix.videobox.myfiles.download.task.DownloadTask2;
import com.eltetix.x.common.file.FileCategory;

public final class CategoryResolver {
    /**
     * Keeps a stored category unless it is null or E_OTHER. Otherwise it classifies by local file
     * name, falls back to the task name, and caches the result on the task. A null task gives
     * null.
     */
    public static FileCategory.Category resolveCategory(DownloadTask2 task) {
        if (task == null)
            return null;
        FileCategory.Category category;
        if (task.category != null && task.category != FileCategory.Category.E_OTHER_CATEGORY) {
            category = task.category;
        } else {
            if (!TextUtils.isEmpty(task.record.getLocalFileName())) {
                category = FileCategory.classify(task.record.getLocalFileName());
            } else {
                category = FileCategory.classify(task.getName());
            }
            task.category = category;
        }
        return category;
    }
}
