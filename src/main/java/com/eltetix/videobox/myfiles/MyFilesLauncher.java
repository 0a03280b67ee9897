package com.eltetix.videobox.myfiles;

import android.content.Context;

import com.eltetix.videobox.myfiles.center.MyFilesCenterActivity;

/**
 * Opens the "My Files" screen; from names the caller for the show report.
 */
public final class MyFilesLauncher {

    public static void launch(Context context, String from) {
        MyFilesCenterActivity.start(context, from, null);
    }
}
