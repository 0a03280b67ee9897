/*
 * Serves app and device identity values through static helpers that read the global application
 * context. Device identifiers come from DeviceUtils and EventReporter, with a fifteen-zero
 * placeholder when the IMEI is missing. Package id, channel name and update flag come from an
 * asset JSON loaded once on first use; if the asset is missing or its contents are bad, built-in
 * defaults remain. Methods that take a Context return "" when it is null.
 */
package com.eltetix.x.common.app;

import android.content.Context;
import android.text.TextUtils;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.app.common.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
	public static String versionName = "1.1.10100";
	public static int versionCode = 10100;
	private static String cachedImei;
	private static String cachedKey;
	private static String cachedDeviceId;
	private static volatile PackageInfoConfig instance;

	public static String getPackageName() {
		return getAppContext().getPackageName();
	}

	public static String getDeviceImei(Context context) {
		String deviceId;
		return TextUtils.isEmpty(deviceId = DeviceUtils.getDeviceId(context)) ? "000000000000000" : deviceId;
	}

	public static String getImei() {
		// The cache is refetched while it is empty or still the placeholder, so a later successful
		// read replaces an earlier failure.
		if (getAppContext() != null && (TextUtils.isEmpty(cachedImei) || "000000000000000".equals(cachedImei))) {
			cachedImei = getDeviceImei(getAppContext());
		}

		return TextUtils.isEmpty(cachedImei) ? "000000000000000" : cachedImei;
	}

	/**
	 * Double-checked locking on the volatile field loads the asset at most once, and the first
	 * caller's context serves every later call.
	 */
	private static PackageInfoConfig getPackageInfo(Context context) {
		if (instance == null) {
			synchronized(AppInfo.class) {
				if (instance == null) {
					PackageInfoConfig config = new PackageInfoConfig();
					config.load(context);
					instance = config;
				}
			}
		}

		return instance;
	}

	public static String getCurrentDeviceId() {
		return getDeviceId(getAppContext());
	}

	/**
	 * Each call with a context refetches the id and overwrites the cache; a null context returns
	 * the last cached value, or "" if there is none.
	 */
	public static String getDeviceId(Context context) {
		if (context != null) {
			cachedDeviceId = EventReporter.getDeviceId(context);
		}

		return cachedDeviceId == null ? "" : cachedDeviceId;
	}

	/**
	 * The answer depends on EventReporter's check of a freshly fetched device id.
	 */
	public static boolean hasValidPackage() {
		return EventReporter.isValidDeviceId(getCurrentDeviceId());
	}

	public static String getChannelName(Context context) {
		return context != null ? getPackageInfo(context).channelName : "";
	}

	public static String getPackageId(Context context) {
		return context != null ? getPackageInfo(context).packageId : "";
	}

	public static String getAppPackageId() {
		return getPackageId(getAppContext());
	}

	public static Context getAppContext() {
		return AppGlobals.InstanceHolder.instance.application;
	}

	public static String getStoredDeviceId() {
		return getDeviceId(getAppContext());
	}

	public static String getOperatorCode() {
		return "46";
	}

	private static final class PackageInfoConfig {
		String packageId;
		String channelName;
		boolean updateEnabled;

		private PackageInfoConfig() {
			this.packageId = "0x10800002";
			this.channelName = "Google";
			this.updateEnabled = true;
		}

		/**
		 * A missing asset, a read error or invalid JSON keeps the constructor defaults, and each
		 * of pid, pname and update falls back to its default when absent. The method returns true
		 * in every case.
		 */
		final boolean load(Context context) {
			InputStream stream = null;

			try {
				stream = context.getAssets().open("app_package_info.json");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (stream != null) {
				StringBuilder builder = new StringBuilder();
				InputStreamReader reader = null;

				JSONObject json;
				try {
					reader = new InputStreamReader(stream);
					char[] buffer = new char[1024];

					int read;
					// Reads in 1024-char chunks until read returns -1 at end of stream.
					while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
						builder.append(buffer, 0, read);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				// If reading stopped partway, the partial text is still parsed; a JSONException
				// discards it.
				try {
					json = new JSONObject(builder.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					json = null;
				}

				if (json != null) {
					this.packageId = json.optString("pid", "0x10800002");
					this.channelName = json.optString("pname", "Google");
					this.updateEnabled = json.optBoolean("update", true);
				}
			}

			return true;
		}
	}
}
