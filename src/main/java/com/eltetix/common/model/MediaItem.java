/*
 * Common accessors that let callers treat songs, videos, albums and topics alike.
 */
package com.eltetix.common.model;

@SuppressWarnings("unused")
public interface MediaItem {
    String getId();
    String getTitle();
    String getPoster();
    String getType();
}
