package com.eltetix.videobox.xlresource.adapter;

/**
 * Item Diff Helper module
 */
public final class ItemDiffHelper {
}
