/*
 * A HandlerThread that also serves as an Executor. Each submitted Runnable is posted to a Handler
 * bound to this thread's own looper, so commands run one at a time in submission order on that
 * thread. The Handler is built lazily under the instance lock. CallbackTask carries a single value
 * into consume and drops its reference once run has finished.
 */
package com.eltetix.videobox.myfiles.download.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor extends HandlerThread implements Executor {

    private Handler handler;
    private Handler.Callback callback;

    public HandlerExecutor(String name) {
        super(name);
    }

    @Override
    public final void execute(@NonNull Runnable command) {
        Handler h = getHandler();
        if (h == null) {
            throw new RejectedExecutionException();
        }
        h.post(command);
    }

    /**
     * The thread must already have been started, because HandlerThread.getLooper returns null for
     * a thread that is not alive.
     */
    public final synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper(), callback);
        }
        return handler;
    }

    public abstract static class CallbackTask<T> implements Runnable {
        protected T value;

        public CallbackTask(T value) {
            this.value = value;
        }

        @Override
        public final void run() {
            consume(value);
            // 清除对value的引用
            value = null;
        }

        public abstract void consume(T value);
    }
}
