/*
 * Plain data holder for the media facts cached per URI: duration, size, width, height, last
 * modification time and a flags value, plus a row id. It has no logic or checks. Each setter
 * stores its argument as given, and each getter returns it.
 */
package com.eltetix.common.database.model;

/**
 * Cached media facts of one URI (MEDIA_INFO_RECORD_CACHE).
 */
public class MediaInfoRecord {
    /**
     * Boxed so that a record not yet stored can hold null.
     */
    private Long id;
    private String uri;
    private long duration;
    private long size;
    private int width;
    private int height;
    private long lastModifyTime;
    /**
     * Stored and returned unchanged; no bit of it is read or set inside this class.
     */
    private long flags;

    public MediaInfoRecord() {
    }

    /**
     * Takes all eight values in the order the fields are declared, id first.
     */
    public MediaInfoRecord(Long id, String uri, long duration, long size, int width, int height, long lastModifyTime, long flags) {
        this.id = id;
        this.uri = uri;
        this.duration = duration;
        this.size = size;
        this.width = width;
        this.height = height;
        this.lastModifyTime = lastModifyTime;
        this.flags = flags;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }
}
