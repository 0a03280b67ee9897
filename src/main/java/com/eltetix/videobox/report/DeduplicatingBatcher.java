package com.eltetix.videobox.report;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Items are deduplicated by equals and hashCode for the batcher's lifetime. add never clears seen.
 */
public abstract class DeduplicatingBatcher<T> {
  private final static int BATCH_SIZE = 9;

  public boolean batchMode;
  public HashSet<T> seen = new HashSet<>();
  public List<T> pending;

  /**
   * In item mode, {@link #onItem} will be called for each unseen item.
   * In batch mode, {@link #onBatch} will be called each time {@code BATCH_SIZE} unseen items have been collected.
   */
  public DeduplicatingBatcher(boolean batchMode) {
    this.batchMode = batchMode;
    if(this.batchMode) pending = new ArrayList<>();
  }

  /**
   * By default, we use item mode.
   */
  public DeduplicatingBatcher() {
    this(false);
  }

  public final void add(T item) {
    if (seen.contains(item)) {
      return;
    }
    if(isAdd(item, true)) {
      seen.add(item);
      if(!batchMode) {
        onItem(item);
      } else {
        pending.add(item);
        // A batch is handed over at 9 items. A partial batch stays in pending, and add never
        // flushes it.
        if(pending.size() >= BATCH_SIZE) {
          onBatch(pending);
          // onBatch gets the very list that is cleared right after, so implementations must copy
          // any items they keep.
          pending.clear();
        }
      }
    }
  }

  /**
   * Returns whether the item may be added; when {@code checkSeen} is set, items already in {@link #seen} are rejected.
   */
  public final boolean isAdd(T item, boolean checkSeen) {
    return !checkSeen || !seen.contains(item);
  }

  public void onItem(@SuppressWarnings("unused") T item) {
  }

  public void onBatch(@SuppressWarnings("unused") List<T> items) {
  }
}
