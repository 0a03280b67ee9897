/*
 * Holds the byte and time samples that FileDownloader's progress runnable uses to compute download
 * speed.
 */
package com.eltetix.videobox.myfiles.download.task;

final class SpeedTracker {
    long currentBytes;
    long lastUpdateTime;
    long sampleStartBytes;
    long sampleStartTime;
    long speed;
    long sampleBytes;
    long sampleTime;
    long peakSpeed = 0L;
    long averageSpeed = 0L;
}
