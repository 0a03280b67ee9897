/*
 * Sorts media records newest first by creation time and breaks ties by collated title.
 */
package com.eltetix.videobox.myfiles.scan.sort;

import com.eltetix.common.database.model.MediaRecordComparable;

import java.util.Comparator;

public final class CreateTimeComparator<T extends MediaRecordComparable> implements Comparator {

    private TitleComparator<T> titleComparator = new TitleComparator<T>();

    @Override
    public final  int compare(Object obj1, Object obj2) {
        MediaRecordComparable r1 = (MediaRecordComparable) obj1;
        MediaRecordComparable r2 = (MediaRecordComparable) obj2;
        // Subtracting r1 from r2 puts the later time first. With r1 at 100 and r2 at 200 the
        // result is 100, so compare returns 1 and r1 sorts after r2.
        long result = r2.getCreateTime() - r1.getCreateTime();
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        } else {
            return ((TitleComparator) titleComparator).compareTitles(r1, r2);
        }
    }
}
