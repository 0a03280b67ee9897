/*
 * Static wrappers around the favorite DAO from GreenDaoDatabase's session. Each method catches any
 * Throwable and only prints its stack trace, so callers never see a database failure and cannot
 * tell whether the operation happened.
 */
package com.eltetix.common.datalogic.favorite.website;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.model.Favorite;

import java.util.ArrayList;
import java.util.List;

class FavoriteStorage {
    private static final String TAG = "a";

    /**
     * Starts from an empty list so a failed query yields an empty list rather than null; on
     * success the DAO's own list is returned.
     */
    static List<Favorite> loadAll() {
        List<Favorite> favorites = new ArrayList<>();

        try {
            favorites = GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao().loadAll();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }


        return favorites;
    }

    static void save(Favorite data) {
        try {
            GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao().insertOrReplace(data);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * deleteInTx runs the whole list in one transaction, as insertOrReplaceInTx does in saveAll.
     */
    static void delete(List<Favorite> data) {
        try {
            GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao().deleteInTx(data);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    static void saveAll(List<Favorite> data) {
        try {
            GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao().insertOrReplaceInTx(data);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    static void clear() {
        try {
            GreenDaoDatabase.getInstance().getDaoSession().getFavoriteDao().deleteAll();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
}
