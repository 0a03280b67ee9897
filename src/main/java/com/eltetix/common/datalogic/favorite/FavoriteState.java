/*
 * Package-private final class with no members, held as FavoriteManager's state field.
 */
package com.eltetix.common.datalogic.favorite;

final class FavoriteState {
}
