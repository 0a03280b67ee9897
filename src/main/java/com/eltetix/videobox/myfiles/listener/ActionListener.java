/*
 * Single-method callback for list operations, selected by an integer action type.
 */
package com.eltetix.videobox.myfiles.listener;

/*
列表操作监听
 */
public interface ActionListener {

    void onAction(int actionType);
}
