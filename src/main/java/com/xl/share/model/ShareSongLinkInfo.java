/*
 * A song link whose report content holds id, title and cover, and, when there are any, the singers
 * as a JSON array.
 */
package com.xl.share.model;

import com.eltetix.x.common.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌曲链接分享
 */
public final class ShareSongLinkInfo extends ShareUriInfo {

    public String id;

    public List<String> singers;
    public String cover;

    @Override
    public final JSONObject buildResourceContent() {
        HashMap<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("title", title);
        m.put("cover", cover);

        // For an empty list the singers key is left out entirely, so readers must handle its
        // absence. Each name is copied into the array in list order.
        if (!CollectionUtils.isEmpty(singers)) {
            JSONArray array = new JSONArray();
            for (String singer : singers) {
                array.put(singer);
            }
            m.put("singers", array);
        }
        return new JSONObject(m);
    }

    @Override
    public final String toString() {
        return "ShareSongLinkInfo{" +
                super.toString() +
                "mId='" + id + '\'' +
                ", mPoster='" + cover + '\'' +
                '}';
    }
}
