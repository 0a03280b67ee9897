/*
 * Holds album data that can be passed between Android components as a Parcelable, and exposes id,
 * title, poster and a per-instance type through the media item interfaces. writeToParcel and the
 * Parcel constructor must handle fields in the same order with matching calls, because a Parcel
 * stores no field names. The creator sends all unparceling through that constructor. Equality and
 * hashing depend on id alone.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class AlbumItem implements Parcelable, TypedMediaItem<SongItem> {
    private String category;
    private String id;
    /**
     * Returned by getType; unlike the other media models here, the album's type is a stored value
     * rather than a constant.
     */
    private String type;
    private String title; // 专辑名称
    private String subtitle;
    private String poster; // 封面
    private String summary; // 简介
    private ArrayList<String> genres; // 流派
    private int count;
    private long createTime;
    private String url;

    private ArrayList<String> languages; // 语言
    private ArrayList<String> artists;
    private ArrayList<String> tags;
    private ArrayList<SongItem> songs;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(poster);
        dest.writeString(summary);
        dest.writeStringList(genres);
        dest.writeInt(count);
        // On the read side, songs are rebuilt through SongItem.CREATOR, so each song uses
        // SongItem's own field order inside this stream.
        dest.writeTypedList(songs);
        dest.writeStringList(artists);
        dest.writeLong(createTime);
        dest.writeStringList(tags);
        dest.writeStringList(languages);
        dest.writeString(url);
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it; moving one read would shift
     * every value that follows it.
     */
    protected AlbumItem(Parcel dest) {
        category = dest.readString();
        id = dest.readString();
        type = dest.readString();
        title = dest.readString();
        subtitle = dest.readString();
        poster = dest.readString();
        summary = dest.readString();
        genres = dest.createStringArrayList();
        count = dest.readInt();
        songs = dest.createTypedArrayList(SongItem.CREATOR);
        artists = dest.createStringArrayList();
        createTime = dest.readLong();
        tags = dest.createStringArrayList();
        languages = dest.createStringArrayList();
        url = dest.readString();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPoster() {
        return poster;
    }

    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

    @Override
    public String getId() {
        return id;
    }

    public AlbumItem() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AlbumItem item = (AlbumItem) obj;
        // Two albums are equal only when this id is non-null and the ids match, so albums with a
        // null id never equal one another, only themselves.
        return id != null && id.equals(item.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
