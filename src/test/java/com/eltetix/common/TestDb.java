package com.eltetix.common;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.DaoMaster;
import com.eltetix.common.database.dao.DaoSession;
import com.eltetix.x.common.executor.ThreadPools;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test support: an empty database per test, and waiting for the DB executors. */
public final class TestDb {
    private TestDb() {
    }

    /** Empties the app's database through its own session, so no rows of an earlier test remain. */
    public static void reset() {
        DaoSession session = GreenDaoDatabase.getInstance().getDaoSession();
        DaoMaster.dropAllTables(session.getDatabase(), true);
        DaoMaster.createAllTables(session.getDatabase(), false);
        session.clear();
    }

    public static void drainWrites() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        ThreadPools.DbExecutors.executeWrite(latch::countDown);
        latch.await(10, TimeUnit.SECONDS);
    }

    public static void drainReads() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        ThreadPools.DbExecutors.executeRead(latch::countDown);
        latch.await(10, TimeUnit.SECONDS);
    }
}
