/*
 * A named slice of media with a path, a label and start and end positions, made parcelable so it
 * can pass between components. The parcel order puts label before start and end, and the Parcel
 * constructor must read in that same order. start and end go through writeLong and readLong as a
 * pair, so changing either one to an int would misalign the other.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Segment implements Parcelable {
    public String name;
    private String path;
    private long start;
    private long end;
    private String label;

    protected Segment(Parcel in) {
        name = in.readString();
        path = in.readString();
        label = in.readString();
        start = in.readLong();
        end = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(label);
        dest.writeLong(start);
        dest.writeLong(end);
    }

    public Segment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Segment> CREATOR = new Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel in) {
            return new Segment(in);
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };
}
