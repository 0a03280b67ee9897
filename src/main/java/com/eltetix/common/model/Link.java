/*
 * A url and label pair that can travel in a Parcel; writeToParcel and the Parcel constructor both
 * keep url first and label second, and writeString accepts null for either field.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Link implements Parcelable {
    public String url;
    public String label;

    protected Link(Parcel in) {
        url = in.readString();
        label = in.readString();
    }

    public Link() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };
}
