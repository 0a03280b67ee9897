/*
 * Finds the highest seq among favorites, or -1 for an empty list; for seqs 2, 7, 3 it returns 7.
 */
package com.eltetix.common.datalogic.favorite.website;

import com.eltetix.common.database.model.Favorite;

import java.util.List;

final class FavoriteSeqHelper {
    static int maxSeq(List<Favorite> favorites) {
        int max = -1;

        for (Favorite favorite : favorites) {
            if (favorite.getSeq() > max) {
                max = favorite.getSeq();
            }
        }

        return max;
    }
}
