/*
 * Describes one site on the home screen: its address, title, icon, subtitle, a type string and the
 * pinned and selected flags. The MediaItem getters expose these fields. Entries are passed between
 * components as Parcelables, so the Parcel constructor must read fields in the exact order
 * writeToParcel writes them: url, title, icon, type, selected, pinned, subtitle.
 */
package com.eltetix.videobox.main.home.sites.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltetix.common.model.MediaItem;

public final class SiteEntry implements MediaItem, Parcelable {
    public static final Creator<SiteEntry> CREATOR = new Creator<SiteEntry>() {
        @Override
        public final SiteEntry createFromParcel(Parcel in) {
            return new SiteEntry(in);
        }

        @Override
        public final SiteEntry[] newArray(int size) {
            return new SiteEntry[size];
        }
    };
    public String url;
    public String title;
    public String icon;

    public boolean isStatusType() {
        return "status".equals(type);
    }

    /**
     * Defaults to "normal". isStatusType and isMoreType put the literal on the left of equals, so
     * a null type read from a parcel gives false rather than throwing.
     */
    public String type = "normal"; //"more", "status"

    public String subtitle;
    public boolean pinned = false;
    private boolean selected = false;

    public SiteEntry() {

    }

    /**
     * Each boolean comes from a single byte, where any nonzero value means true. Reordering a read
     * here or a write in writeToParcel would shift every later field.
     */
    protected SiteEntry(Parcel in) {
        url = in.readString();
        title = in.readString();
        icon = in.readString();
        type = in.readString();
        selected = in.readByte() != 0;
        pinned = in.readByte() != 0;
        subtitle = in.readString();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPoster() {
        return icon;
    }

    @Override
    public String getId() {
        // The url field doubles as the id, so entries with the same url report the same id.
        return url;
    }

    /**
     * Returns the constant "site" for every entry, whatever the type field holds.
     */
    @Override
    public String getType() {
        return "site";
    }

    public boolean isMoreType() {
        return "more".equals(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(type);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeString(subtitle);
    }

}
