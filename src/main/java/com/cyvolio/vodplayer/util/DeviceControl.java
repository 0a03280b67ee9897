/*
 * Static helpers for device volume and screen brightness. Volume methods act on the music stream
 * through the system `AudioManager`, fetched from the application context. Brightness methods use
 * the 0–255 scale: the system setting is read as is, while window values are converted to and from
 * the window's 0–1 `screenBrightness`.
 */
package com.cyvolio.vodplayer.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.eltetix.app.common.AppGlobals;

public class DeviceControl {
	private static DeviceControl instance = new DeviceControl();
	public static DeviceControl getInstance() {
		return instance;
	}
	private DeviceControl(){}

	public static AudioManager getAudioManager(){
		AudioManager am = (AudioManager) AppGlobals.InstanceHolder.instance.application.getSystemService(Context.AUDIO_SERVICE);
		assert(am!=null);
		return am;
	}

	public static int getMaxVolume(){
		return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getVolume() {
		return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static void setVolume(final int volume) {
		AudioManager am = getAudioManager();
		try {
			// The flag asks the system not to play a sound or vibrate on the change. A
			// `SecurityException`, which the platform can throw when a volume change is not
			// allowed, is swallowed so the caller is not disrupted.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} catch (SecurityException e) {
			// volume change not permitted; ignore
		}
	}

	public static int getSystemBrightness() {
		try {
			return Settings.System.getInt(AppGlobals.InstanceHolder.instance.application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			// Falls back to 0 when the setting cannot be read.
			return 0;
		}
	}

	public static void setWindowBrightness(final int brightness, final Activity activity) {
		if (activity == null) {
			return;
		}

		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0–255 to the window's 0–1 range; for example 128 becomes about 0.502.
		float f = brightness / 255.0f;
		lp.screenBrightness = f;
		activity.getWindow().setAttributes(lp);
	}

	public static int getViewBrightness(final View view) {
		if (view.getContext() instanceof Activity) {
			return getWindowBrightness((Activity) view.getContext());
		}
		// Returns 1 when the view's context is not an activity.
		return 1;
	}

	public static int getWindowBrightness(final Activity activity) {
		Window window = activity.getWindow();
		if (window == null) {
			return 1;
		}
		// Converts back to 0–255. A window that has not overridden brightness holds -1 here, which
		// gives -255.
		return (int) (window.getAttributes().screenBrightness * 255);
	}
}
