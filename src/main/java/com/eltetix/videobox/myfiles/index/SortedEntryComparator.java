/*
 * Orders SortedEntries.SortedEntry objects by key through compareKey, matching their natural
 * order; any other element type throws ClassCastException.
 */
package com.eltetix.videobox.myfiles.index;

import java.util.Comparator;

final class SortedEntryComparator implements Comparator {
    final SortedEntries sortedEntries;

    SortedEntryComparator(SortedEntries sortedEntries) {
        this.sortedEntries = sortedEntries;
    }

    @Override
    public int compare(Object o, Object t1) {
        return ((SortedEntries.SortedEntry) o).compareKey((SortedEntries.SortedEntry) t1);
    }
}
