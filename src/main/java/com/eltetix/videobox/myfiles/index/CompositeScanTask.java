/*
 * Groups child scan tasks under one task. Each child's results are republished through this task,
 * and starting it runs each child that is not already running, in the order the children were
 * added.
 */
package com.eltetix.videobox.myfiles.index;

import java.util.ArrayList;
import java.util.List;

final class CompositeScanTask extends ScanTask<CompositeScanTask> {
    private ArrayList<ScanTask<?>> children = new ArrayList<>(1);

    CompositeScanTask(FileRecordPool pool) {
        super(pool);
    }

    /**
     * 追加子任务
     *
     * @param task 子任务
     */
    final CompositeScanTask addChild(ScanTask<?> task) {
        children.add(task);
        // Replaces any callback the child already had, so a child added to two composites reports
        // only through the last one.
        task.callback = new ScanCallback() {
            @Override
            public void onResults(List<ScanItem> items) {
                CompositeScanTask.this.publish(items);
            }
        };
        return this;
    }

    @Override
    public void start2() {
        running = false;
        finished = false;

        // 执行子任务逻辑
        if (!children.isEmpty()) {
            for (ScanTask<?> child : children) {
                if (!child.running) {
                    child.start2();
                }
            }
        }

        // 组合任务完成
        finished = true;
    }
}
