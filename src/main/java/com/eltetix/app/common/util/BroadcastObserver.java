/*
 * Base type whose broadcast callback does nothing unless a subclass overrides it.
 */
package com.eltetix.app.common.util;

import android.content.Context;
import android.content.Intent;

public abstract class BroadcastObserver {
	public void onBroadcast(Context context, Intent intent) {

	}
}
