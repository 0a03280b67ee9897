/*
 * Holds a video that can be parsed from JSON and sent through a Parcel; MediaParser uses it for
 * both video and mv entries. Its topicId is not read from JSON: it starts as an empty string, and
 * Topic.bindTopicId fills it when the video sits inside a topic. The accessors are final, so
 * subclasses cannot change the id, title, poster or the fixed video type seen through MediaItem.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video implements Parcelable, MediaItem {
    public String topicId = "";
    public String id;
    public String title;
    public String poster;
    public String slate;
    public long runtime; // 时长 ms
    public boolean cracked = false;

    private int hot;// 热度
    private List<String> genres; // 题材
    private String fileUrl;
    private String highlight;

    public Video() {
    }

    /**
     * Mirrors writeToParcel: cracked travels as one byte, where any nonzero value means true,
     * because the boolean is stored with writeByte.
     */
    protected Video(Parcel in) {
        topicId = in.readString();
        id = in.readString();
        title = in.readString();
        poster = in.readString();
        slate = in.readString();
        runtime = in.readLong();
        cracked = in.readByte() != 0;
        hot = in.readInt();
        genres = in.createStringArrayList();
        fileUrl = in.readString();
        highlight = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topicId);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(poster);
        dest.writeString(slate);
        dest.writeLong(runtime);
        dest.writeByte((byte) (cracked ? 1 : 0));
        dest.writeInt(hot);
        dest.writeStringList(genres);
        dest.writeString(fileUrl);
        dest.writeString(highlight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public static Video fromJson(JSONObject object) {
        // Unlike SongItem.fromJson, a null object still returns a Video with default field values,
        // so the result is never null.
        Video video = new Video();
        if (object != null) {
            video.cracked = object.optBoolean("cracked");
            video.id = object.optString("id");
            video.hot = object.optInt("hot");
            video.title = object.optString("title");
            video.poster = object.optString("poster");
            // runtime is multiplied by 1000 to give milliseconds, so 90 becomes 90000.
            video.runtime = object.optLong("runtime") * 1000;
            video.slate = object.optString("slate");
            video.fileUrl = object.optString("file_url");

            JSONArray jsonArray = object.optJSONArray("genre");
            // A missing or empty genre array leaves genres as an empty list rather than null.
            List genre = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    genre.add(jsonArray.opt(i));
                }
            }
            video.genres = genre;
            // Only the first highlighted title fragment is kept; without one, highlight stays
            // null.
            JSONObject highLight = object.optJSONObject("highlight");
            if (highLight != null) {
                jsonArray = highLight.optJSONArray("title");
                if (jsonArray != null && jsonArray.length() > 0) {
                    video.highlight = jsonArray.optString(0);
                }
            }
        }
        return video;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getPoster() {
        return poster;
    }

    @Override
    public final String getType() {
        return "video";
    }
}
