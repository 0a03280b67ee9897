/*
 * Parcelable value with no fields. writeToParcel writes nothing and the parcel constructor reads
 * nothing, so a parcelled Comment comes back as a new empty one.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable part of an ImdbItem; it carries no values of its own yet.
 */
public final class Comment implements Parcelable {
    public Comment() {
    }

    /**
     * Must read fields in the same order that writeToParcel writes them, once any exist.
     */
    protected Comment(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
