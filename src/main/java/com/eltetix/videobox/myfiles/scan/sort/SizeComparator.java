/*
 * Sorts media records largest first by size and breaks ties by collated title.
 */
package com.eltetix.videobox.myfiles.scan.sort;

import com.eltetix.common.database.model.MediaRecordComparable;

import java.util.Comparator;

public final class SizeComparator<T extends MediaRecordComparable> implements Comparator {

    private TitleComparator<T> titleComparator = new TitleComparator<T>();

    @Override
    public final  int compare(Object obj1, Object obj2) {
        MediaRecordComparable r1 = (MediaRecordComparable) obj1;
        MediaRecordComparable r2 = (MediaRecordComparable) obj2;
        // A larger size returns -1 so it comes first. With sizes 500 and 300 this returns -1,
        // which places the 500 record ahead.
        if (r1.getSize() > r2.getSize()) {
            return -1;
        }
        if (r1.getSize() < r2.getSize()) {
            return 1;
        }
        // Equal sizes fall through to title order.
        return ((TitleComparator) titleComparator).compareTitles(r1, r2);
    }
}
