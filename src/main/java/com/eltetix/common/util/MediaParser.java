/*
 * Turns one JSON object into a MediaItem according to its type, returning null for any object it
 * cannot map.
 */
package com.eltetix.common.util;

import android.text.TextUtils;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.common.model.Video;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class MediaParser {
    public static MediaItem parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        try {
            // A p_type of video takes priority; any other or missing p_type falls back to type.
            // getString throws when type is missing, and the catch below turns that into null.
            String type = object.optString("p_type");
            if (TextUtils.isEmpty(type) || !"video".equals(type)) {
                type = object.getString("type");
            }

            switch (type) {
                case "topic":
                    Topic topic = Topic.fromJson(object);
                    // Drops topics whose topic_type fails isSupportedType and topics for which
                    // fromJson returned null because none of their resources parsed.
                    if (topic != null && Topic.isSupportedType(topic.topicType)) {
                        return topic;
                    }
                    return null;
                case "mv":
                case "video":
                    return Video.fromJson(object);
                default:
                    break;
            }
        } catch (JSONException e) {
            // missing "type": the item is skipped
        }

        return null;
    }
}
