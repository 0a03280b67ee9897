/*
 * Contract for a clearable cache that can report its size.
 */
package com.eltetix.videobox.settings.cachecleaner.cache;

public interface Cache {
    /*获取缓存大小*/
    long getSize();

    /*清空缓存*/
    boolean clear();


}
