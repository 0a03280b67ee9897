/*
 * Orders media records by title with the default-locale Collator. The size and creation-time
 * comparators call compareTitles directly to break their ties.
 */
package com.eltetix.videobox.myfiles.scan.sort;

import com.eltetix.common.database.model.MediaRecordComparable;

import java.text.Collator;
import java.util.Comparator;

public final class TitleComparator<T extends MediaRecordComparable> implements Comparator {

    /**
     * Takes the default locale at the moment the comparator is built.
     */
    private Collator collator = Collator.getInstance();

    @Override
    @SuppressWarnings("unchecked")
    public final  int compare(Object obj1, Object obj2) {
        return compareTitles((T) obj1, (T) obj2);
    }

    public final int compareTitles(T t1, T t2) {
        return collator.compare(t1.getTitle(), t2.getTitle());
    }
}
