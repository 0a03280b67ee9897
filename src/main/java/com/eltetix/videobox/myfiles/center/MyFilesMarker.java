package com.eltetix.videobox.myfiles.center;

/**
 * Marker for the my-files center components
 */
public interface MyFilesMarker
{
}
