/*
 * Declares a callback that receives an action id and an untyped payload.
 */
package com.eltetix.videobox.search.results.associative;

public interface ItemActionCallback {
    void onItemAction(int actionId, Object data);
}
