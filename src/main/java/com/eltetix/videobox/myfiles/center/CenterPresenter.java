/*
 * Forwards selection, clearing and edit-mode callbacks to the center fragment, but only while
 * active is true. The activity sets active in onCreate and clears it in onDestroy. It also holds
 * the shared edit-state listener and a by-position cache of page fragments, which outlives a
 * rebuilt fragment view.
 */
package com.eltetix.videobox.myfiles.center;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.eltetix.videobox.myfiles.listener.SelectionListener;

public final class CenterPresenter implements SelectionListener, MyFilesMarker {
	MyFilesCenterFragment centerFragment;
	EditStateListener editStateListener;
	/**
	 * Page fragments keyed by tab position, filled as pages are first built and cleared when the
	 * activity is destroyed.
	 */
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	boolean active = false;


	@Override
	public final void onCleared() {
		// Once the activity is destroyed, late callbacks are dropped here.
		if (!active) {
			return;
		}
		if (centerFragment != null) {
			centerFragment.onCleared();
		}
	}

	@Override
	public final void onEditModeChanged(boolean edit) {
		if (!active) {
			return;
		}
		if (centerFragment != null) {
			centerFragment.onEditModeChanged(edit);
		}
	}

	@Override
	public final void onSelectionChanged(int selectCount, boolean selectAll) {
		if (!active) {
			return;
		}
		if (centerFragment != null) {
			centerFragment.onSelectionChanged(selectCount, selectAll);
		}
	}


}
