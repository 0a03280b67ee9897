/*
 * Describes one download as a Parcelable so it can be passed between Android components. Plain
 * public fields carry the basics, while the resource id, resource type and poster URL live in the
 * extras Bundle under fixed keys. The Parcel constructor and writeToParcel must stay in step, and
 * the platform uses CREATOR to rebuild an instance.
 */
package com.eltetix.common.datalogic.download;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class DownloadTask implements Parcelable {
    public String name = "";
    public String path = "";
    public String url = "";
    public String cover = "";
    public int state = 1;
    /**
     * The capacity of 9 is only a sizing hint; the Bundle grows as more keys are added.
     */
    public Bundle extras = new Bundle(9);
    public String title = "";
    public String refUrl = "";
    /** Which tip the page asked for when adding: 0 none, 1 or 2 as the page's xlAddDownload says. */
    public int tipsType;

    public DownloadTask() {
    }

    @SuppressWarnings("WeakerAccess")
    protected DownloadTask(Parcel in) {
        // Read order must match writeToParcel exactly: four strings, the int state, the Bundle,
        // then title, refUrl and tipsType.
        this.name = in.readString();
        this.path = in.readString();
        this.url = in.readString();
        this.cover = in.readString();
        this.state = in.readInt();
        // Uses this class's loader so the Bundle can unmarshal any Parcelable values stored in it.
        this.extras = in.readBundle(getClass().getClassLoader());
        this.title = in.readString();
        this.refUrl = in.readString();
        this.tipsType = in.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeString(this.cover);
        dest.writeInt(this.state);
        dest.writeBundle(this.extras);
        dest.writeString(this.title);
        dest.writeString(this.refUrl);
        dest.writeInt(this.tipsType);
    }

    @Override
    public final int describeContents() {
        // Zero because no file descriptors are written to the parcel.
        return 0;
    }

    @SuppressWarnings("unused")
    public final void setResType(String type) {
        this.extras.putString("xlres_type", type);
    }

    public final String getId() {
        // Returns an empty string rather than null when no id has been set, which is what the
        // reporter's emptiness checks test for.
        return this.extras.getString("xlres_id", "");
    }

    public final void setResId(String id) {
        this.extras.putString("xlres_id", id);
    }

    public final void setImageUrl(String poster) {
        this.extras.putString("poster_url", poster);
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public final DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public final DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}
