package com.eltetix.videobox.main.library;

import android.arch.lifecycle.LifecycleObserver;

/**
 * Base contract for the me page
 */
public final class MeBaseContract {

	/**
	 * Every presenter contract extends this, so each presenter is a LifecycleObserver.
	 */
	public interface Presenter extends LifecycleObserver {

	}

}
