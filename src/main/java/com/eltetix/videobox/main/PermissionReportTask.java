/*
 * Reports, for each permission the app's manifest requests, whether it is granted now, as a JSON
 * array in one startup event sent to both reporters. The last report time is kept in a separate
 * "permission_report" preference file, and the task returns early within 30 days of it.
 */
package com.eltetix.videobox.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the grant state of the requested permissions, at most once in 30 days.
 */
public final class PermissionReportTask implements Runnable {

    final Context context;

    public PermissionReportTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        PreferenceHelper preferenceHelper = new PreferenceHelper(context, "permission_report");
        // 30 days is 2,592,000,000 ms; the trailing long literal keeps the product from
        // overflowing int. The default 0 lets the first run report.
        if (System.currentTimeMillis() - preferenceHelper.getLong("report_time", 0L) < 30 * 24 * 60 * 60 * 1000L) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            // With no requested permissions, nothing is reported and no time is stored, so the
            // next run checks again.
            if (pkgInfo.requestedPermissions != null) {
                JSONArray reportArray = new JSONArray();
                for (String perm : pkgInfo.requestedPermissions) {
                    boolean isGranted = PackageManager.PERMISSION_GRANTED ==
                            pm.checkPermission(perm, pkgName);
                    JSONObject permJson = new JSONObject();
                    permJson.put("type", perm);
                    // Each entry looks like {"type":"android.permission.CAMERA","result":1}, with
                    // 0 for not granted.
                    permJson.put("result", isGranted ? 1 : 0);
                    reportArray.put(permJson);
                }
                StatEvent event = EventBuilder.create(
                        "videobox_startup",
                        "authority_month_result");
                event.add("data", reportArray.toString());
                EventReporter.report(event);
                AppServerReporter.report(event);
                // Stored only after both reports, so an exception before this line leaves the
                // 30-day timer unchanged.
                preferenceHelper.putLong("report_time", System.currentTimeMillis());
            }
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            // A failed lookup of the app's own package or a JSON error is printed and swallowed,
            // with no report.
            e.printStackTrace();
        }
    }

}
