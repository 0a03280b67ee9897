/*
 * Holds a list of key-value entries that are ordered and compared only by their string key.
 */
package com.eltetix.videobox.myfiles.index;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * 排序
 */
public final class SortedEntries<T> {
    ArrayList<SortedEntry<?>> entries = new ArrayList<>();

    /**
     * Equality, hash code and ordering all use the key alone, so two entries with the same key and
     * different values are equal. A null key fails in all three.
     */
    static final class SortedEntry<T> implements Comparable {
        T value;
        private String key;

        @Override
        public int compareTo(@NonNull Object o) {
            return compareKey((SortedEntry<?>) o);
        }

        public SortedEntry(String key, T object) {
            this.key = key;
            this.value = object;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SortedEntry<?> that = (SortedEntry<?>) o;
            return this.key.equals(that.key);
        }

        @Override
        public int hashCode() {
            return this.key.hashCode();
        }

        public int compareKey(@NonNull SortedEntry<?> o) {
            // Plain String order, case-sensitive by UTF-16 code unit, so 'B' sorts before 'a'.
            return key.compareTo(o.key);
        }
    }
}
