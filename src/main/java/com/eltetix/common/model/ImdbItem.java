/*
 * Holds metadata for a film-style title, with credits, classification, playback lists and
 * comments, and exposes id, title and poster through MediaItem. writeToParcel and the Parcel
 * constructor process every field in one shared order, which differs from the declaration order.
 * Any new field needs a matching write and read at the same position. Nested Playlist, Segment,
 * Badge and Comment objects are parceled through their own creators or class loader. getType
 * reports imdb whatever the content.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.List;

public final class ImdbItem implements Parcelable, MediaItem  {
    /**
     * The empty-string default holds only for the no-argument constructor; unparceling overwrites
     * it with whatever value was written.
     */
    @Nullable private String subtitle = "";
    private String id;
    private String title;
    private String slate;
    private String poster;
    private String director;
    private List<String> writers;
    private List<String> actors;
    private String note;
    private List<String> keywords;
    private List<String> categories;
    private List<String> genres;
    private String rated;
    private String release;
    private int duration;
    private List<String> countries;
    private String website;
    private float score;

    private int hot;
    private Badge badge;
    private int status;

    private List<Playlist> playlists;
    private List<Segment> segments;
    private String fileUrl;
    private List<String> tags;

    public String link;

    private String album;
    private List<Comment> comments;

    public ImdbItem() {
    }

    /**
     * Must mirror writeToParcel call for call: strings with readString, string lists with
     * createStringArrayList, typed lists with createTypedArrayList, and primitives of the same
     * width. For example, a readInt in place of readLong would misalign every later field.
     */
    protected ImdbItem(Parcel in) {
        subtitle = in.readString();
        id = in.readString();
        title = in.readString();
        slate = in.readString();
        director = in.readString();
        duration = in.readInt();
        album = in.readString();
        release = in.readString();
        genres = in.createStringArrayList();
        poster = in.readString();
        fileUrl = in.readString();
        score = in.readFloat();
        hot = in.readInt();
        actors = in.createStringArrayList();
        writers = in.createStringArrayList();
        countries = in.createStringArrayList();
        keywords = in.createStringArrayList();
        tags = in.createStringArrayList();
        categories = in.createStringArrayList();
        status = in.readInt();
        rated = in.readString();
        website = in.readString();
        playlists = in.createTypedArrayList(Playlist.CREATOR);
        segments = in.createTypedArrayList(Segment.CREATOR);
        // Badge is read with its class loader because writeParcelable stores the class name ahead
        // of the data; the typed lists around it store no class name and use their creators
        // instead.
        badge = in.readParcelable(Badge.class.getClassLoader());
        comments = in.createTypedArrayList(Comment.CREATOR);
        note = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subtitle);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(slate);
        dest.writeString(director);
        dest.writeInt(duration);
        dest.writeString(album);
        dest.writeString(release);
        dest.writeStringList(genres);
        dest.writeString(poster);
        dest.writeString(fileUrl);
        dest.writeFloat(score);
        dest.writeInt(hot);
        dest.writeStringList(actors);
        dest.writeStringList(writers);
        dest.writeStringList(countries);
        dest.writeStringList(keywords);
        dest.writeStringList(tags);
        dest.writeStringList(categories);
        dest.writeInt(status);
        dest.writeString(rated);
        dest.writeString(website);
        dest.writeTypedList(playlists);
        dest.writeTypedList(segments);
        // flags are passed on so the badge is written in the same write context as this item.
        dest.writeParcelable(badge, flags);
        dest.writeTypedList(comments);
        dest.writeString(note);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImdbItem> CREATOR = new Creator<ImdbItem>() {
        @Override
        public ImdbItem createFromParcel(Parcel in) {
            return new ImdbItem(in);
        }

        @Override
        public ImdbItem[] newArray(int size) {
            return new ImdbItem[size];
        }
    };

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
        return "imdb";
    }
}
