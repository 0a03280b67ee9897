/*
 * Parcelable value with no fields: it writes nothing to a parcel and reads nothing back, so
 * unparcelling yields a new empty Badge.
 */
package com.eltetix.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable part of an ImdbItem; it carries no values of its own yet.
 */
public final class Badge implements Parcelable {
    public Badge() {
    }

    /**
     * Any field added must be read here in the same order that writeToParcel writes it.
     */
    protected Badge(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };
}
