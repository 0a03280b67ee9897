/*
 * Holds one video entry's stored columns, including dimensions, encryption state and playback
 * progress, and exposes the MediaRecordComparable getters shared with audio records. getSourceKey
 * and the static albumKeyOf helpers derive keys from sourceTag and folderName. Records can be
 * copied with clone, sent through an Android Parcel via writeToParcel and the matching Parcel
 * constructor, and sorted by sEncryptTimeDescComparator. Every field can be changed through
 * setters, and the two boolean flags each have two accessor names for the same field.
 */
package com.eltetix.common.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Comparator;

// 视频数据库对应的类
public class VideoRecord implements Parcelable, MediaRecordComparable, Cloneable {
    /**
     * Boxed, so null can stand for a record with no id. The Parcel code keeps that null through
     * writeValue and readValue.
     */
    private Long id;
    private String uri;
    private String title;
    private long size;
    private int height; // 高
    private int width;  // 宽
    private long createTime;    // 创建（添加）时间
    private long duration;      // 时长
    private boolean isDownloadTask; // 是否为下载任务
    /**
     * getSourceKey uses this only when it is non-empty and hasEncrypt is false.
     */
    private String sourceTag;   // 来源标志
    private String folderName;  // 父目录名称
    private String albumKey;    // 专辑 key
    /**
     * When true, getSourceKey ignores sourceTag and returns folderName.
     */
    private boolean hasEncrypt; // 是否加密
    private String beforeEncryptPath;   // 加密前地址
    private long encryptTime;   // 加密时间
    /**
     * playPosition and lastPlayTime are only stored and passed along here. Within this class, only
     * their getters, setters, constructors and the Parcel code touch them.
     */
    private long playPosition;  // 当前播放位置
    private long lastPlayTime;  // 最后一次播放的时间

    // 加密视频按父目录归类，否则优先使用来源标志，没有来源标志时使用父目录
    public String getSourceKey() {
        // Every branch overwrites this initial value, so the result is whatever folderName or
        // sourceTag holds, null included. For example, an unencrypted record with an empty
        // sourceTag and folderName Movies yields Movies.
        String sourceKey = "";
        if (hasEncrypt) {
            sourceKey = folderName;
        } else if (!TextUtils.isEmpty(sourceTag)) {
            sourceKey = sourceTag;
        } else {
            sourceKey = folderName;
        }
        return sourceKey;
    }

    @Override
    public String toString() {
        // Only the derived source key and the uri appear, so records that differ only in other
        // fields print the same text.
        return "sourceKey=" + getSourceKey() + "|url=" + uri;
    }

    public VideoRecord(Long id, String uri, String title, long size, int height,
                       int width, long createTime, long duration, boolean isDownloadTask, String sourceTag, String folderName, String albumKey, boolean hasEncrypt,
                       String beforeEncryptPath, long encryptTime, long playPosition, long lastPlayTime) {
        this.id = id;
        this.uri = uri;
        this.title = title;
        this.size = size;
        this.height = height;
        this.width = width;
        this.createTime = createTime;
        this.duration = duration;
        this.isDownloadTask = isDownloadTask;
        this.sourceTag = sourceTag;
        this.folderName = folderName;
        this.albumKey = albumKey;
        this.hasEncrypt = hasEncrypt;
        this.beforeEncryptPath = beforeEncryptPath;
        this.encryptTime = encryptTime;
        this.playPosition = playPosition;
        this.lastPlayTime = lastPlayTime;
    }

    public VideoRecord() {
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

    @Override
    public VideoRecord clone() {
        try {
            // Object.clone copies every field. All of them are primitives, String or Long, so the
            // copy shares no mutable state with the original.
            VideoRecord record = (VideoRecord) super.clone();
            return record;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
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

    /**
     * isDownloadTask, setDownloadTask, getIsDownloadTask and setIsDownloadTask all read or write
     * this one field.
     */
    public boolean isDownloadTask() {
        return isDownloadTask;
    }

    public void setDownloadTask(boolean downloadTask) {
        isDownloadTask = downloadTask;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getAlbumKey() {
        return albumKey;
    }

    public void setAlbumKey(String albumKey) {
        this.albumKey = albumKey;
    }

    public static String albumKeyOfSourceTag(String sourceTag) {
        // The prefixes keep the two key spaces apart: a tag and a folder both named abc give
        // source/abc and folder/abc. String concatenation turns a null argument into the text
        // null.
        return "source/" + sourceTag;
    }

    public static String albumKeyOfFolderName(String folderName) {
        return "folder/" + folderName;
    }

    /**
     * Reads the same field as getHasEncrypt below.
     */
    public boolean isHasEncrypt() {
        return hasEncrypt;
    }

    public void setHasEncrypt(boolean hasEncrypt) {
        this.hasEncrypt = hasEncrypt;
    }

    public String getBeforeEncryptPath() {
        return beforeEncryptPath;
    }

    public void setBeforeEncryptPath(String beforeEncryptPath) {
        this.beforeEncryptPath = beforeEncryptPath;
    }

    public long getEncryptTime() {
        return encryptTime;
    }

    public void setEncryptTime(long encryptTime) {
        this.encryptTime = encryptTime;
    }

    public boolean getHasEncrypt() {
        return this.hasEncrypt;
    }

    public long getPlayPosition() {
        return this.playPosition;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public long getLastPlayTime() {
        return this.lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public static Comparator<VideoRecord> sEncryptTimeDescComparator = new Comparator<VideoRecord>() {
        @Override
        public int compare(VideoRecord lhs, VideoRecord rhs) {
            // A positive difference means rhs was encrypted later, so lhs sorts after it. For
            // example, encryptTime 100 against 200 gives 100, which returns 1, so the 200 record
            // comes first. Equal times return 0.
            long value = rhs.getEncryptTime() - lhs.getEncryptTime();
            if (value > 0) {
                return 1;
            } else if (value < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order and types here must match the Parcel constructor read for read. A new field
        // has to be added at the same position in both.
        dest.writeValue(this.id);
        dest.writeString(this.uri);
        dest.writeString(this.title);
        dest.writeLong(this.size);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeLong(this.createTime);
        dest.writeLong(this.duration);
        // Each boolean goes as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.isDownloadTask ? (byte) 1 : (byte) 0);
        dest.writeString(this.sourceTag);
        dest.writeString(this.folderName);
        dest.writeString(this.albumKey);
        dest.writeByte(this.hasEncrypt ? (byte) 1 : (byte) 0);
        dest.writeString(this.beforeEncryptPath);
        dest.writeLong(this.encryptTime);
        dest.writeLong(this.playPosition);
        dest.writeLong(this.lastPlayTime);
    }

    public boolean getIsDownloadTask() {
        return this.isDownloadTask;
    }

    public void setIsDownloadTask(boolean isDownloadTask) {
        this.isDownloadTask = isDownloadTask;
    }

    protected VideoRecord(Parcel in) {
        // readValue restores the Long or null written by writeValue, using the Long class loader
        // to resolve it.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uri = in.readString();
        this.title = in.readString();
        this.size = in.readLong();
        this.height = in.readInt();
        this.width = in.readInt();
        this.createTime = in.readLong();
        this.duration = in.readLong();
        this.isDownloadTask = in.readByte() != 0;
        this.sourceTag = in.readString();
        this.folderName = in.readString();
        this.albumKey = in.readString();
        this.hasEncrypt = in.readByte() != 0;
        this.beforeEncryptPath = in.readString();
        this.encryptTime = in.readLong();
        this.playPosition = in.readLong();
        this.lastPlayTime = in.readLong();
    }

    /**
     * Android looks up this static field to rebuild VideoRecord instances and arrays from a
     * Parcel. createFromParcel delegates to the protected constructor above.
     */
    public static final Parcelable.Creator<VideoRecord> CREATOR = new Parcelable.Creator<VideoRecord>() {
        @Override
        public VideoRecord createFromParcel(Parcel source) {
            return new VideoRecord(source);
        }

        @Override
        public VideoRecord[] newArray(int size) {
            return new VideoRecord[size];
        }
    };
}
