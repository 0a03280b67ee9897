/*
 * Holds one query parameter as an immutable key and value, ordered by key and then by value, so
 * that a signature can be computed over a stable sequence of parameters.
 */
package com.eltetix.x.common.net.sign;

import android.support.annotation.NonNull;

/**
 * A key/value pair for use with {@link Signer}. These values are immutable.
 */
public final class KeyValuePair implements Comparable {
    public final String key;

    public final String value;

    public final boolean encoded;

    public KeyValuePair(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
        this.encoded = false;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair kvp = (KeyValuePair) o;
        // Equality looks only at key and value, so two pairs with the same text are equal whatever
        // their encoded flag.
        return kvp.key.equals(key) && kvp.value.equals(value);
    }

    @Override
    public final int hashCode() {
        return key.hashCode() + value.hashCode();
    }

    @Override
    public final int compareTo(@NonNull Object o) {
        // Comparing with anything but a KeyValuePair throws ClassCastException; for example (a,2)
        // sorts before (b,1), and (a,1) before (a,2).
        KeyValuePair kvp = (KeyValuePair) o;
        int keyCompare = key.compareTo(kvp.key);
        if (keyCompare == 0) {
            return value.compareTo(kvp.value);
        }
        return keyCompare;
    }
}
