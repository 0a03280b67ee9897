/*
 * Parcelable list of VodParam entries with a current index, and current() returns the entry at
 * that index. The no-argument constructor sets index to -1, and the single-item constructor points
 * it at that item.
 */
package com.cyvolio.vodplayer.param;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class VodPlaylist implements Parcelable {

    public int index = 0;
    public ArrayList<VodParam> items;

    public VodPlaylist() {
        index = -1;
        items = new ArrayList<>();
    }

    public VodPlaylist(VodParam vodParam) {
        index = 0;
        items = new ArrayList<>();
        items.add(vodParam);
    }

    /**
     * createTypedArrayList rebuilds each VodParam through its CREATOR, matching writeTypedList.
     */
    protected VodPlaylist(Parcel in) {
        index = in.readInt();
        items = in.createTypedArrayList(VodParam.CREATOR);
    }

    /**
     * items.get throws IndexOutOfBoundsException when index is outside the list, and that includes
     * the -1 set by the no-argument constructor.
     */
    public final VodParam current() {
        return items != null ? items.get(index) : null;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeTypedList(items);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<VodPlaylist> CREATOR = new Creator<VodPlaylist>() {

        @Override
        public VodPlaylist createFromParcel(Parcel in) {
            return new VodPlaylist(in);
        }

        @Override
        public VodPlaylist[] newArray(int size) {
            return new VodPlaylist[size];
        }
    };
}
