/*
 * Plain data holder for one download. It has a no-argument constructor, a full constructor taking
 * every field in declaration order, and a getter and setter for each field with no checks or side
 * effects. Sizes and times are longs and the status is an int. Every object field accepts null.
 */
package com.eltetix.common.database.model;

/**
 * One row of DOWNLOADS: a download task and its progress, keyed by its unique URI.
 */
public class DownloadInfo {
    /**
     * Boxed, so unlike the long fields it can hold null. The no-argument constructor leaves it
     * null.
     */
    private Long id;
    /**
     * Uniqueness is a rule of the table and is not checked by this class.
     */
    private String uri;
    private String refUrl;
    private String localFileName;
    private String httpHeaders;
    private String title;
    private String displayName;
    /**
     * Under the no-argument constructor the long fields start at 0, so a size or time of 0 may
     * mean the value was never set.
     */
    private long fileSize;
    private long createTime;
    private long lastModifiedTime;
    private long downloadDuration;
    /**
     * Progress can be taken as downloadedSize over fileSize: 25 of 100 bytes is 25%. A fileSize of
     * 0 must be handled before dividing.
     */
    private long downloadedSize;
    /**
     * A plain int code; this class gives its values no meaning.
     */
    private int statusCode;
    /**
     * Free text that sits next to statusCode and may be null.
     */
    private String errorMsg;
    private String downloadOrigin;
    private String extraData;

    public DownloadInfo() {
    }

    /**
     * Arguments must follow the field order exactly. Swapping two long arguments, such as
     * createTime and lastModifiedTime, still compiles and silently stores wrong values.
     */
    public DownloadInfo(Long id, String uri, String refUrl, String localFileName, String httpHeaders, String title, String displayName, long fileSize, long createTime, long lastModifiedTime, long downloadDuration, long downloadedSize, int statusCode, String errorMsg, String downloadOrigin, String extraData) {
        this.id = id;
        this.uri = uri;
        this.refUrl = refUrl;
        this.localFileName = localFileName;
        this.httpHeaders = httpHeaders;
        this.title = title;
        this.displayName = displayName;
        this.fileSize = fileSize;
        this.createTime = createTime;
        this.lastModifiedTime = lastModifiedTime;
        this.downloadDuration = downloadDuration;
        this.downloadedSize = downloadedSize;
        this.statusCode = statusCode;
        this.errorMsg = errorMsg;
        this.downloadOrigin = downloadOrigin;
        this.extraData = extraData;
    }

    public Long getId() {
        return id;
    }

    /**
     * Setters only assign and validate nothing, so callers are responsible for keeping the row
     * consistent.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(String httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public long getDownloadDuration() {
        return downloadDuration;
    }

    public void setDownloadDuration(long downloadDuration) {
        this.downloadDuration = downloadDuration;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getDownloadOrigin() {
        return downloadOrigin;
    }

    public void setDownloadOrigin(String downloadOrigin) {
        this.downloadOrigin = downloadOrigin;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
