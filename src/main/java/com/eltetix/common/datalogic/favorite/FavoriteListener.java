/*
 * Empty interface, used only as the element type of FavoriteManager's listener list.
 */
package com.eltetix.common.datalogic.favorite;

public interface FavoriteListener {
}
