/*
 * Holds a playlist with owner, title, cover, timestamps and an ordered list of Section entries,
 * where each section is a duration with tags. The playlist and its nested Section both parcel
 * their fields in an order that differs from their declarations, so each class's write method and
 * Parcel constructor must change together. Sections are written with writeTypedList and read back
 * through Section.CREATOR.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 播放列表
 */
public final class Playlist implements Parcelable {
    private List<Section> sections;

    private String owner;
    private String title;
    private String cover;
    private long createTime;
    private long updateTime;

    public Playlist() {
    }

    protected Playlist(Parcel in) {
        title = in.readString();
        cover = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        // Sections sit between the timestamps and owner in the stream, so owner can be read only
        // after the whole section list has been consumed.
        sections = in.createTypedArrayList(Section.CREATOR);
        owner = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeTypedList(sections);
        dest.writeString(owner);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public static final class Section implements Parcelable {
        private long duration;
        private List<String> tags;

        public Section() {
        }

        /**
         * Tags come before duration here, the reverse of the field declarations, to match
         * writeToParcel.
         */
        protected Section(Parcel in) {
            tags = in.createStringArrayList();
            duration = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(tags);
            dest.writeLong(duration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Section> CREATOR = new Creator<Section>() {
            @Override
            public Section createFromParcel(Parcel in) {
                return new Section(in);
            }

            @Override
            public Section[] newArray(int size) {
                return new Section[size];
            }
        };
    }
}
