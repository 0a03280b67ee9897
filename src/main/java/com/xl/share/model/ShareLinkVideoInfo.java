/*
 * A video link whose resource content carries link, id, title and cover. Because it is a
 * ShareUriInfo, buildTargets offers it the default link targets.
 */
package com.xl.share.model;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 视频链接分享
 */
public final class ShareLinkVideoInfo extends ShareUriInfo {

    public String id;
    public String cover;

    @Override
    public final JSONObject buildResourceContent() {
        HashMap<String, Object> m = new HashMap<>();
        m.put("link", uri);
        m.put("id", id);
        m.put("title", title);
        m.put("cover", cover);
        return new JSONObject(m);
    }

    @Override
    public final String toString() {
        return "ShareLinkVideoInfo{" +
                super.toString() +
                "mId='" + id + '\'' +
                ", mPoster='" + cover + '\'' +
                '}';
    }
}
