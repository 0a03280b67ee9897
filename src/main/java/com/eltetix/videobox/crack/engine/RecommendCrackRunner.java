/*
 * Runs the recommended-content parse call for one UrlSniffTask in the owner's WebView, and does
 * nothing once the owner is destroyed.
 */
package com.eltetix.videobox.crack.engine;

/**
 * Recommend Crack Runner
 */
final class RecommendCrackRunner implements Runnable {

    /**
     * Crack对象
     */
    final Cracker owner;

    /**
     * 任务内容
     */
    final UrlSniffTask task;

    /**
     * -------------------------------------------------<br>
     * 构造函数
     */
    RecommendCrackRunner(Cracker owner, UrlSniffTask task) {
        this.owner = owner;
        this.task = task;
    }

    /**
     * -------------------------------------------------<br>
     * 在WebView中执行推荐内容的解析脚本。
     */
    public final void run() {
        if (this.owner.destroyed) {
            return;
        }
        String script = String.format("window.G_xl_parse_recommended_for_client('%1$s', %2$s);", Cracker.escapeJsString(task.url), task.nextPage ? "true" : "false");
        // TaskRunner calls run directly while holding the recommendTasks lock; evaluateScript
        // queues the call if the page has not finished.
        owner.webView.evaluateScript(script, null);
    }
}
