/*
 * Callback fired by a page whenever its edit-related state changes.
 */
package com.eltetix.videobox.myfiles.center;

public interface EditStateListener {

	/* 编辑状态改变 */
	void onStateChanged();
}
