/*
 * Turns a recommendation response into the current video plus a list of recommended items, and
 * flags the item that matches the current video. The parsed result always has loaded set and a
 * non-null items list, even when the response, its data object or its items array is missing.
 */
package com.eltetix.videobox.xlresource.video.detail.model;

import android.text.TextUtils;

import com.eltetix.common.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecommendData {
    public Video resource;
    public List<VideoItem> items;
    public boolean loaded;

    public RecommendData() {
        this.loaded = false;
    }

    static RecommendData parse(JSONObject responses) {
        RecommendData recommendData = new RecommendData();
        // Set before any checks, so a null or empty response still counts as loaded and can be
        // told apart from a default-constructed instance, whose loaded stays false.
        recommendData.loaded = true;
        List<VideoItem> items = new ArrayList<>();
        if (responses != null) {
            JSONObject jdata = responses.optJSONObject("data");
            if (jdata != null) {
                JSONObject jsonResource = jdata.optJSONObject("resource");
                if (jsonResource != null) {
                    recommendData.resource = Video.fromJson(jsonResource);
                }
                JSONArray jsonItems = jdata.optJSONArray("items");
                // No items array means an empty list rather than null, though resource may already
                // be filled in.
                if (jsonItems == null) {
                    recommendData.items = items;
                    return recommendData;
                }
                for (int jdx = 0; jdx < jsonItems.length(); jdx++) {
                    JSONObject jo = jsonItems.optJSONObject(jdx);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    if (jo == null) {
                        continue;
                    }
                    Video kl = Video.fromJson(jo);
                    VideoItem el = new VideoItem();
                    // Marks the entry for the video being shown; stays false for every entry when
                    // the response had no resource object.
                    el.selected = recommendData.resource != null && TextUtils.equals(recommendData.resource.id, kl.id);
                    el.video = kl;
                    items.add(el);
                }
            }
        }
        recommendData.items = items;
        return recommendData;
    }
}
