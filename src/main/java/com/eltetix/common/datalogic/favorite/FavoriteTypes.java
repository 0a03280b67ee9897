/*
 * Holder for FavoriteType, a mutable label plus a flag taken from the constructor's sync argument.
 */
package com.eltetix.common.datalogic.favorite;

public final class FavoriteTypes {
    public static final class FavoriteType {
        public String label;
        public boolean flag = false;

        public FavoriteType(String l, boolean sync) {
            this.flag = sync;
            this.label = l;
        }
    }
}
