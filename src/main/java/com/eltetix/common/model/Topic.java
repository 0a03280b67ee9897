/*
 * Groups media items into a topic built from JSON by fromJson. fromJson parses each resources
 * entry with MediaParser.parse and uses bindTopicId to tag any Video with the topic id.
 * MediaParser calls Topic.fromJson in turn for entries typed topic, so topics can nest. Only
 * scalar fields are parceled, so a Topic read from a Parcel starts with the empty items list
 * created by the field initializer. MediaParser uses isSupportedType to decide whether a parsed
 * topic is kept.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.common.util.MediaParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Topic implements Parcelable, TypedMediaItem<MediaItem> {
    public String id;
    public String title;
    private String cover;
    private String description;
    private long createTime;
    public int topicType;

    public transient ArrayList<MediaItem> items = new ArrayList<>();

    public Topic() {
    }

    protected Topic(Parcel in) {
        id = in.readString();
        title = in.readString();
        cover = in.readString();
        description = in.readString();
        createTime = in.readLong();
        topicType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(description);
        dest.writeLong(createTime);
        dest.writeInt(topicType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPoster() {
        return cover;
    }

    @Nullable
    public MediaItem getFirstItem() {
        // Returns null for an empty list instead of throwing, so callers can probe a topic that
        // had no resources.
        if (items.size() <= 0) {
            return null;
        }

        return items.get(0);
    }

    public static Topic fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        Topic topic = new Topic();
        topic.id = object.optString("theme_id");
        topic.title = object.optString("title");
        topic.cover = object.optString("cover_pic");
        topic.description = object.optString("description");
        topic.topicType = object.optInt("topic_type");
        // create_time is scaled by 1000, so 120 becomes 120000.
        topic.createTime = object.optLong("create_time") * 1000;

        JSONArray items = object.optJSONArray("resources");
        // A missing or empty resources array keeps the initial empty list and the topic is still
        // returned; a non-empty array in which every entry fails to parse makes the method return
        // null.
        if (items != null && items.length() != 0) {
            topic.items = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.optJSONObject(i);
                if (obj != null) {
                    MediaItem item = MediaParser.parse(obj);
                    // This call comes before the null check, and that order works because
                    // bindTopicId returns early on a null item.
                    bindTopicId(item, topic.id);
                    if (item != null) {
                        topic.items.add(item);
                    }
                }
            }

            if (CollectionUtils.isEmpty(topic.items)) {
                return null;
            }
        }

        return topic;
    }

    public static void bindTopicId(@Nullable MediaItem item, @Nullable String id) {
        if (item == null || TextUtils.isEmpty(id)) {
            return;
        }

        // Only Video items carry a topic id; items of other types are left unchanged, as is any
        // item when id is null or empty.
        if (item instanceof Video) {
            ((Video) item).topicId = id;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @NonNull
    @Override
    public String getType() {
        return "topic";
    }

    public static boolean isSupportedType(int topicType) {
        // Accepts types 2 and 3 only; any other value is rejected, including the 0 that optInt
        // gives for a missing topic_type.
        return topicType == 2 || topicType == 3;
    }
}
