/*
 * Holds one audio entry as plain mutable fields and exposes the MediaRecordComparable getters
 * shared with video records. It can be copied with clone or sent through an Android Parcel.
 * writeToParcel and the protected Parcel constructor form a pair: CREATOR calls that constructor,
 * which must read back exactly the fields, types and order that writeToParcel wrote. The full
 * constructor and the setters fill the same fields, so callers can use either.
 */
package com.eltetix.common.database.model;

import android.os.Parcel;
import android.os.Parcelable;

// 音频数据库对应的类
public class AudioRecord implements Parcelable, MediaRecordComparable, Cloneable {
    /**
     * Boxed, so null can mean that no id has been assigned. writeValue keeps that null across a
     * Parcel.
     */
    private Long id;
    private String uri;
    private String title;
    private long size;
    private long createTime;    // 创建（添加）时间
    private long duration;      // 时长
    private String artist;      // 艺术家
    private String albumTitle;  // 专辑名
    private boolean isDownloadTask; // 是否为下载任务

    public AudioRecord(Long id, String uri, String title, long size, long createTime, long duration, String artist, String albumTitle, boolean isDownloadTask) {
        this.id = id;
        this.uri = uri;
        this.title = title;
        this.size = size;
        this.createTime = createTime;
        this.duration = duration;
        this.artist = artist;
        this.albumTitle = albumTitle;
        this.isDownloadTask = isDownloadTask;
    }

    public AudioRecord() {
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    @Override
    public AudioRecord clone() {
        try {
            // Object.clone copies every field. All of them are primitives, String or Long, so the
            // copy shares no mutable state with the original.
            AudioRecord record = (AudioRecord) super.clone();
            return record;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a contract with the Parcel constructor below. A new field has to be added
        // at the same position in both.
        dest.writeValue(this.id);
        dest.writeString(this.uri);
        dest.writeString(this.title);
        dest.writeLong(this.size);
        dest.writeLong(this.createTime);
        dest.writeLong(this.duration);
        dest.writeString(this.artist);
        dest.writeString(this.albumTitle);
        // The flag travels as a single byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isDownloadTask ? (byte) 1 : (byte) 0);
    }

    public boolean getIsDownloadTask() {
        return this.isDownloadTask;
    }

    public void setIsDownloadTask(boolean isDownloadTask) {
        this.isDownloadTask = isDownloadTask;
    }

    protected AudioRecord(Parcel in) {
        // readValue restores the Long or null written by writeValue, using the Long class loader
        // to resolve it.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uri = in.readString();
        this.title = in.readString();
        this.size = in.readLong();
        this.createTime = in.readLong();
        this.duration = in.readLong();
        this.artist = in.readString();
        this.albumTitle = in.readString();
        this.isDownloadTask = in.readByte() != 0;
    }

    /**
     * Android looks up this static field, as the Parcelable contract requires, to rebuild
     * AudioRecord instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AudioRecord> CREATOR = new Parcelable.Creator<AudioRecord>() {
        @Override
        public AudioRecord createFromParcel(Parcel source) {
            return new AudioRecord(source);
        }

        @Override
        public AudioRecord[] newArray(int size) {
            return new AudioRecord[size];
        }
    };
}
