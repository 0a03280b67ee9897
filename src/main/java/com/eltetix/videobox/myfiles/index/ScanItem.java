/*
 * Mutable data for one scanned file; type 1 is video, 2 audio, and -1 marks an item reset for pool
 * reuse.
 */
package com.eltetix.videobox.myfiles.index;

/**
 * 媒体文件信息
 */
public final class ScanItem {

    int type;
    String uri;
    String title;
    long size;
    long modifiedTime;
    long duration;
    int width;
    int height;
    String artist;
    boolean hasEncrypt;
    boolean downloadTask;

}
