/*
 * Describes an installable package to share: its display name, its file path and an official URL.
 * appName is sent as the title in the report's resource content.
 */
package com.xl.share.model;

import com.xl.share.ShareStats;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 安装包分享
 */
public final class ShareApkInfo extends ShareInfoBase {

    /**
     * Package-private so that ShareFileInfo.getApkInfo can fill it in; here it is read only by
     * toString.
     */
    String officialUrl;
    public String appName;
    public String apkFilePath;

    private ShareStats.ReportParams content;

    @Override
    public final ShareStats.ReportParams getContent() {
        return content;
    }

    @Override
    protected final JSONObject buildResourceContent() {
        HashMap<String, Object> m = new HashMap<>();
        m.put("title", appName);
        return new JSONObject(m);
    }

    @Override
    public final String toString() {
        return "ShareApkInfo{" +
                "mOfficialUrl='" + officialUrl + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mApkFilePath='" + apkFilePath + '\'' +
                '}';
    }
}
