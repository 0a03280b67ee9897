/*
 * Bitmap drawable whose `draw` catches anything the normal drawing throws. It logs the problem to
 * Crashlytics, and that frame simply draws nothing instead of crashing.
 */
package com.cyvolio.vodplayer.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.crashlytics.android.Crashlytics;

public final class SafeBitmapDrawable extends BitmapDrawable {

	public SafeBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	@Override
	public final void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (Throwable t) {
			try {
				// Logging is wrapped again so that a failure inside crash reporting cannot escape
				// from `draw`.
				Crashlytics.logException(t);
			} catch (Exception ignore) {
				// crash reporting itself failed; nothing more to do
			}
		}
	}

}
