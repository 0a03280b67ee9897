/*
 * Gathers device hardware, storage, locale and screen figures and sends them as one
 * phone_configuration event to both reporters. Storage totals and free space are read for two
 * paths from StorageUtils, free RAM comes from ActivityManager, and the remaining values come from
 * DeviceUtils, ScreenUtils, Locale and Build. Only the Context given to the constructor is kept;
 * it supplies the system service and the screen size.
 */
package com.eltetix.videobox.main;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.eltetix.app.common.util.DeviceUtils;
import com.eltetix.app.common.util.ScreenUtils;
import com.eltetix.app.common.util.StorageUtils;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;

import java.util.Locale;

public final class PhoneConfigReporter implements Runnable {

    final Context context;

    public PhoneConfigReporter(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // The two paths come from separate StorageUtils lookups; total and available bytes are
        // read for each path and reported under the sd_* and rom keys respectively.
        String sdPath = StorageUtils.StoragePathResolver.getPath2();
        String internalPath = StorageUtils.getExternalStoragePath();
        long sdTotalSpace = StorageUtils.getTotalBytes(sdPath);
        long sdAvailableSpace = StorageUtils.getAvailableBytes(sdPath);
        long romTotalSpace = StorageUtils.getTotalBytes(internalPath);
        long romAvailableSpace = StorageUtils.getAvailableBytes(internalPath);

        long ramAvailableSpace = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // residual_ram is -1 when ActivityManager is unavailable, which sets it apart from a real
        // reading; otherwise it is MemoryInfo.availMem in bytes.
        if (am == null) {
            ramAvailableSpace = -1;
        } else {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            ramAvailableSpace = mi.availMem;
        }

        // "language" is the default locale's language code only, e.g. "en" without a region; width
        // and height are measured for this context.
        StatEvent event = EventBuilder.create(
                "videobox_phone_configuration",
                "phone_configuration"
        )
                .add("cpu", DeviceUtils.getCpuInfo())
                .add("ram", DeviceUtils.getTotalMemory())
                .add("residual_ram", ramAvailableSpace)
                .add("rom", romTotalSpace)
                .add("residual_rom", romAvailableSpace)
                .add("sd_memory_space", sdTotalSpace)
                .add("sd_residual_memory_space", sdAvailableSpace)
                .add("language", Locale.getDefault().getLanguage())
                .add("android_version", Build.VERSION.RELEASE)
                .add("phone_model", Build.MODEL)
                .add("phone_brand", Build.BRAND)
                .add("width", ScreenUtils.getScreenWidth(context))
                .add("height", ScreenUtils.getScreenHeight(context));
        EventReporter.report(event);
        AppServerReporter.report(event);
    }

}
