/*
 * Holds a song that is built either from a JSON object by fromJson or from a Parcel, and is
 * exposed through MediaItem with the type song. fromJson maps snake_case keys onto fields,
 * multiplies runtime by 1000 to fill the millisecond field, and keeps only the first highlighted
 * title fragment. The Parcel constructor and writeToParcel share one field order. Equality and
 * hashing depend only on id, so two parsed copies of the same song compare equal.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SongItem implements Parcelable, MediaItem {
    public String id;
    public String title; // song title
    public String slate;
    public String poster;
    private ArrayList<String> language;
    public long runtime; // in milliseconds
    private String release;
    private String lyricUrl;

    public ArrayList<String> singers; // 歌手名称
    public ArrayList<String> singerIds;
    private String albumTitle; // 专辑名称
    public String albumId; // 专辑id
    private String highlight;
    private int status;

    public SongItem() {
    }

    protected SongItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        slate = in.readString();
        poster = in.readString();
        language = in.createStringArrayList();
        runtime = in.readLong();
        release = in.readString();
        lyricUrl = in.readString();
        singers = in.createStringArrayList();
        singerIds = in.createStringArrayList();
        albumTitle = in.readString();
        albumId = in.readString();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(slate);
        dest.writeString(poster);
        dest.writeStringList(language);
        dest.writeLong(runtime);
        dest.writeString(release);
        dest.writeString(lyricUrl);
        dest.writeStringList(singers);
        dest.writeStringList(singerIds);
        dest.writeString(albumTitle);
        dest.writeString(albumId);
        dest.writeInt(status);
    }

    public static SongItem fromJson(JSONObject object) {
        // A null object or one with no keys yields null rather than an empty song, so callers must
        // null-check the result.
        if (object == null || object.length() == 0) {
            return null;
        }

        SongItem item = new SongItem();
        // optString returns an empty string for a missing key, and optLong and optInt return 0, so
        // a sparse object still produces a song with default values.
        item.id = object.optString("id");
        item.title = object.optString("title");
        item.slate = object.optString("slate");
        item.poster = object.optString("poster");
        item.language = JsonUtils.getStringList(object, "language");
        // Example: a runtime of 215 becomes 215000 here.
        item.runtime = object.optLong("runtime") * 1000;
        item.release = object.optString("release");
        item.lyricUrl = object.optString("lyric_url");
        // The singular keys singer and singer_id feed the list fields singers and singerIds.
        item.singers = JsonUtils.getStringList(object, "singer");
        item.singerIds = JsonUtils.getStringList(object, "singer_id");
        item.albumTitle = object.optString("album_title");
        item.albumId = object.optString("album_id");
        item.status = object.optInt("status");
        // Only the first element of highlight.title is kept; a missing object, missing array or
        // empty array leaves highlight null.
        JSONObject highLight = object.optJSONObject("highlight");
        if (highLight != null) {
            JSONArray jsonArray = highLight.optJSONArray("title");
            if (jsonArray != null && jsonArray.length() > 0) {
                item.highlight = jsonArray.optString(0);
            }
        }
        return item;
    }

    public static final Creator<SongItem> CREATOR = new Creator<SongItem>() {
        @Override
        public SongItem createFromParcel(Parcel in) {
            return new SongItem(in);
        }

        @Override
        public SongItem[] newArray(int size) {
            return new SongItem[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SongItem item = (SongItem) obj;
        // A song with a null id equals only itself, and hashCode returns 0 for it, so equal
        // objects still get equal hashes.
        return id != null && id.equals(item.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPoster() {
        return poster;
    }

    @Override
    public String getType() {
        return "song";
    }
}
