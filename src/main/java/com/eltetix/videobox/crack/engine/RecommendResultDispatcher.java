/*
 * Walks the owner's recommend tasks for the page URL that a recommendation result came back for.
 * Each matching live task is stopped and loaded, and finished or timed-out tasks are pruned.
 */
package com.eltetix.videobox.crack.engine;

import java.util.Iterator;

/**
 * 分发推荐Crack结果
 */
final class RecommendResultDispatcher implements Runnable {

    /**
     * Crack对象
     */
    final Cracker cracker;

    /**
     * 页面原始的URL地址。
     */
    final String url;

    /**
     * 当前网页搜索结果
     */
    final ResourceSet resourceSet;

    /**
     * -------------------------------------------------<br>
     * 构造函数
     */
    RecommendResultDispatcher(Cracker cracker, String url, ResourceSet resourceSet) {
        this.cracker = cracker;
        this.url = url;
        this.resourceSet = resourceSet;
    }

    /**
     * -------------------------------------------------<br>
     * 通知与URL匹配的推荐任务加载结果，并移除已超时或已完成的任务。
     */
    public final void run() {
        final Cracker recommendCrack = this.cracker;
        final String requestUrl = this.url;
        // Takes the same lock that TaskRunner holds while starting these tasks.
        synchronized (recommendCrack.recommendTasks) {
            Iterator<UrlSniffTask> tasks = recommendCrack.recommendTasks.iterator();
            while (tasks.hasNext()) {
                UrlSniffTask task = tasks.next();
                // Finished, stopped or other-URL tasks are skipped and removed only if finished or
                // timed out, so a stopped task that is still running stays in the list.
                if (task.getFinished() || task.stopped || !task.url.equals(requestUrl)) {
                    if (task.getTimedOut() || task.getFinished()) {
                        tasks.remove();
                    }
                    continue;
                }

                if (!task.getFinished()) {
                    // stopped is set before load, so a second result for the same URL skips this
                    // task.
                    task.stopped = true;
                    task.load();
                }
            }
        }
    }
}
