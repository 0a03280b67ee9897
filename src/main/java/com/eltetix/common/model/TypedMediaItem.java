package com.eltetix.common.model;

/**
 * Marks an item that groups items of type T. It adds no methods.
 */
@SuppressWarnings("unused")
public interface TypedMediaItem<T extends MediaItem> extends MediaItem {
    //  no special methods.
}
