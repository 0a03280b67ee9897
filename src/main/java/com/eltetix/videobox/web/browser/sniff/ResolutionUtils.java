/*
 * Maps resolution strings to display labels and pixel heights, and sorts sniffed items or player
 * sources from highest to lowest resolution. An alias table turns lowercase tags into labels. A
 * label-to-height table backs parseHeight, and sortSourcesByResolution ranks through parseHeight.
 * An ordered threshold list backs resolutionLabel.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.text.TextUtils;
import android.util.Pair;

import com.cyvolio.vodplayer.playback.NestedMediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResolutionUtils {

	/**
	 * Keys are lowercase; normalizeResolution lowercases its input before the lookup, so "HD720"
	 * also maps to "720P HD".
	 */
	private static final HashMap<String, String> RESOLUTION_ALIASES = new HashMap<String, String>() {
		{
			put("hd1080", "1080P HD");
			put("hd720", "720P HD");
			put("120p", "120P");
			put("144p", "144P");
			put("240p", "240P");
			put("360p", "360P");
			put("480p", "480P");
			put("720p", "720P HD");
			put("1080p", "1080P HD");
			put("1440p", "1440P HD");
			put("2160p", "2160P");
		}
	};

	private static final HashMap<String, Integer> HEIGHT_BY_LABEL = new HashMap<String, Integer>() {
		{
			put("2160P", 2160);
			put("1440P HD", 1440);
			put("1080P HD", 1080);
			put("720P HD", 720);
			put("480P", 480);
			put("360P", 360);
			put("240P", 240);
			put("144P", 144);
			put("120P", 120);
		}
	};

	/**
	 * Ordered from highest to lowest, and resolutionLabel takes the first entry the short side
	 * reaches, so this order must be kept. The final 0 entry maps any positive side below 120 to
	 * "120P".
	 */
	private static final List<Pair<Integer, String>> LABEL_BY_MIN_HEIGHT = new ArrayList<Pair<Integer, String>>() {
		{
			add(new Pair<Integer, String>(2160, "2160P"));
			add(new Pair<Integer, String>(1440, "1440P HD"));
			add(new Pair<Integer, String>(1080, "1080P HD"));
			add(new Pair<Integer, String>(720, "720P HD"));
			add(new Pair<Integer, String>(480, "480P"));
			add(new Pair<Integer, String>(360, "360P"));
			add(new Pair<Integer, String>(240, "240P"));
			add(new Pair<Integer, String>(144, "144P"));
			add(new Pair<Integer, String>(120, "120P"));
			add(new Pair<Integer, String>(0, "120P"));
		}
	};

	/**
	 * Tries an exact table lookup first, then the first digit run followed by p in any case, else
	 * returns 0. "1080P HD" gives 1080 from the table and "720p60" gives 720 from the pattern.
	 * Null, empty, "--" or a digit run too large for int gives 0.
	 */
	public static int parseHeight(String label) {
		Integer h = HEIGHT_BY_LABEL.get(label);
		if (h == null) {
			if (!TextUtils.isEmpty(label)) {
				try {
					Pattern pattern = Pattern.compile("([\\d]+)p", Pattern.CASE_INSENSITIVE);
					Matcher m = pattern.matcher(label);
					if (m.find()) {
						h = Integer.parseInt(m.group(1));
					}
				} catch (Throwable ignore) {
				}
			}
		}
		return (h == null) ? 0 : h;
	}

	public static String firstUrl(List<SniffData> sniffVideoDetails) {
		if ((sniffVideoDetails != null) && (sniffVideoDetails.size() > 0)) {
			return sniffVideoDetails.get(0).url;
		}
		return "";
	}

	public static String firstTitle(List<SniffData> sniffVideoDetails) {
		if ((sniffVideoDetails != null) && (sniffVideoDetails.size() > 0)) {
			for (SniffData sniffVideoDetail : sniffVideoDetails) {
				if (!TextUtils.isEmpty(sniffVideoDetail.title)) {
					return sniffVideoDetail.title;
				}
			}
		}

		return "";
	}

	public static boolean hasResolution(SniffData item) {
		String label = item.getDisplayName();
		return !TextUtils.isEmpty(label) && !"--".equals(label);
	}

	public static boolean isResolutionSet(String resolution) {
		return !TextUtils.isEmpty(resolution) && !"--".equals(resolution);
	}

	/**
	 * Returns title when resolution is empty. Otherwise it returns the alias label, or the
	 * uppercased title when no alias exists and title is non-empty. With no alias and an empty
	 * title it returns the lookup result, which is null.
	 */
	public static String normalizeResolution(String resolution, String title) {
		if (TextUtils.isEmpty(resolution)) {
			return title;
		}
		String label = RESOLUTION_ALIASES.get(resolution.toLowerCase());
		if (TextUtils.isEmpty(label) && !TextUtils.isEmpty(title)) {
			return title.toUpperCase();
		}
		return label;
	}

	/**
	 * Picks the resolution label for the shorter side of the given size, "--" if unknown.
	 */
	public static String resolutionLabel(int width, int height) {
		String label = "";
		// The shorter side makes portrait and landscape rank alike: 720x1280 and 1280x720 both
		// give "720P HD".
		int shortSide = Math.min(width, height);
		if (shortSide == 0) {
			return "--";
		}
		for (Pair<Integer, String> pair : LABEL_BY_MIN_HEIGHT) {
			if (shortSide >= pair.first) {
				label = pair.second;
				break;
			}
		}
		// Label stays empty only for a negative short side, since the 0 threshold catches every
		// other value.
		return TextUtils.isEmpty(label) ? "--" : label;
	}

	/**
	 * Urls already classed as video or audio are returned unchanged. Otherwise format is appended
	 * with a dot added if missing, and ".mp4" is used when format is empty.
	 */
	public static String withExtension(String url, String format) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		com.eltetix.x.common.util.FileTypeUtils.FileCategory type = com.eltetix.x.common.util.FileTypeUtils.getCategory(url);
		if ((type == com.eltetix.x.common.util.FileTypeUtils.FileCategory.E_VIDEO_CATEGORY)
				|| (type == com.eltetix.x.common.util.FileTypeUtils.FileCategory.E_MUSIC_CATEGORY)) {
			return url;
		}
		if (TextUtils.isEmpty(format)) {
			format = ".mp4";
		}
		if (format.startsWith(".")) {
			return url + format;
		} else {
			return url + "." + format;
		}
	}

	/**
	 * Sorts in place with the larger getShortSide first and, on equal short sides, the larger
	 * fileSize first.
	 */
	public static void sortByResolution(List<SniffData> urls) {
		if (urls.isEmpty()) {
			return;
		}
		Collections.sort(urls, new Comparator<SniffData>() {
			@Override
			public int compare(SniffData a, SniffData b) {
				int h1 = a.getShortSide();
				int h2 = b.getShortSide();
				if (h1 == h2) {
					if (a.fileSize == b.fileSize) {
						return 0;
					} else {
						return (a.fileSize > b.fileSize) ? -1 : 1;
					}
				} else {
					return h1 > h2 ? -1 : 1;
				}
			}
		});
	}

	/**
	 * Sorts in place by parseHeight of each label, highest first. Labels parsing to the same
	 * height, including 0 for unparsable ones, keep their relative order.
	 */
	public static void sortSourcesByResolution(List<NestedMediaSource> urls) {
		if (urls.isEmpty()) {
			return;
		}
		Collections.sort(urls, new Comparator<NestedMediaSource>() {
			@Override
			public int compare(NestedMediaSource a, NestedMediaSource b) {
				if (a == b) {
					return 0;
				}
				int h1 = ResolutionUtils.parseHeight(a.label);
				int h2 = ResolutionUtils.parseHeight(b.label);
				if (h1 == h2) {
					return 0;
				} else {
					return h1 > h2 ? -1 : 1;
				}
			}
		});
	}

}
