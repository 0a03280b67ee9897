/*
 * Marker interface with no methods, used to type a request's callback.
 */
package com.eltetix.common.datalogic.favorite;

public interface FavoriteCallback {
}
