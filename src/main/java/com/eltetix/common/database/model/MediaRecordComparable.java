/*
 * Shared getters that let audio and video records be compared in lists.
 */
package com.eltetix.common.database.model;

// 用于列表的比较
public interface MediaRecordComparable {
    Long getId();

    String getUri();

    String getTitle();

    long getSize();

    long getCreateTime();
}
