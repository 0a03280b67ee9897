/*
 * Parcelable holder for one sniffed video link with its title, image, size, dimensions, format
 * note and probe outcome; SniffTask fills mimeType and errorCode and may overwrite size and
 * dimensions after probing. The parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so both must change together. Equality and hashing use only url, so list contains
 * checks and hash sets treat entries with the same link as one.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

/**
 * 嗅探结果的封装类
 */
public final class SniffData implements android.os.Parcelable {
    public String title;
    public String url;
    public String image;
    public long fileSize;
    public int width;
    public int height;
    public String formatNote;
    public String mimeType;
    public String tag;
    /**
     * 0 means the probe reported no error; SniffTask.finish reports each cached entry with a
     * non-zero code.
     */
    public int errorCode = 0;

    public SniffData() {

    }

    protected SniffData(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.image = in.readString();
        this.fileSize = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.formatNote = in.readString();
        this.mimeType = in.readString();
        this.tag = in.readString();
        this.errorCode = in.readInt();
    }

    public static final Parcelable.Creator<SniffData> CREATOR = new Creator() {
        @Override
        public SniffData createFromParcel(Parcel source) {
            return new SniffData(source);
        }

        @Override
        public SniffData[] newArray(int size) {
            return new SniffData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeLong(fileSize);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(formatNote);
        dest.writeString(mimeType);
        dest.writeString(tag);
        dest.writeInt(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 短边长度，宽高未知时从显示名称解析
     */
    public int getShortSide() {
        // Example: 1280x720 gives 720; when either side is 0 the short side is parsed from the
        // display name instead.
        int shortSide = Math.min(width, height);
        return shortSide > 0 ?
                shortSide : ResolutionUtils.parseHeight(getDisplayName());
    }

    /**
     * 分辨率的显示名称
     */
    public String getDisplayName() {
        // Real dimensions come first; otherwise formatNote is normalized, and if that yields
        // nothing the label is built from the zero dimensions.
        if (width > 0 && height > 0) {
            return ResolutionUtils.resolutionLabel(width, height);
        }
        String name = "";
        if (!TextUtils.isEmpty(formatNote)) {
            name = ResolutionUtils.normalizeResolution(formatNote, formatNote);
        }
        return TextUtils.isEmpty(name) ? ResolutionUtils.resolutionLabel(width, height) : name;
    }

    @Override
    public String toString() {
        return "SniffDataBean{" +
                "(" + width + "x" + height + ")" +
                url +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SniffData bean = (SniffData) o;
        return Objects.equals(url, bean.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url);
    }
}
