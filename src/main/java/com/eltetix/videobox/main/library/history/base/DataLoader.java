/*
 * Contract for loading and deleting history items by type; MainThreadCallback wraps a LoadCallback
 * so that results produced on any thread reach it on the main looper.
 */
package com.eltetix.videobox.main.library.history.base;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public interface DataLoader {

    void loadItems(int type, LoadCallback callback);

    void deleteItems(List<HistoryItem> items);

    // 将回调切换到主线程执行
    final class MainThreadCallback implements LoadCallback {

        LoadCallback callback;

        /**
         * The handler is bound to the main looper when the wrapper is built, so the wrapper can be
         * created on a background thread.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        public MainThreadCallback(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onLoaded(final List<HistoryItem> items) {
            // Posts from one thread run in order; the list is passed by reference, so the callback
            // sees any later changes made to it.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onLoaded(items);
                }
            });
        }

        @Override
        public final void onEmpty() {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onEmpty();
                }
            });
        }

    }
}
