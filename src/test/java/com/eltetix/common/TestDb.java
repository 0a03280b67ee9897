package com.eltetix.common;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.x.common.executor.ThreadPools;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test support: a fresh database per test, and waiting for the DB executors. */
public final class TestDb {
    private TestDb() {
    }

    /** Points the app globals at this test's application and drops the session of an earlier test. */
    public static void reset() throws Exception {
        AppGlobals.InstanceHolder.instance.application = RuntimeEnvironment.getApplication();
        GreenDaoDatabase db = GreenDaoDatabase.getInstance();
        for (String name : new String[]{"mDaoMaster", "mDaoSession"}) {
            Field f = GreenDaoDatabase.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(db, null);
        }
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
