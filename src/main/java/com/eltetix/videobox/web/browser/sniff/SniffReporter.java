/*
 * Builds analytics events for the sniffing download float and its quality chooser, all under the
 * "videobox_xtfloat" category, with an empty from replaced by "other". Url-based events also carry
 * the host taken from the url. Show and click events go through both EventReporter and
 * AppServerReporter, while the analysis event goes only through EventReporter.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.net.Uri;
import android.text.TextUtils;

import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;

public final class SniffReporter {

	/**
	 * Returns the url's host, or the whole url when it parses without a host, so the domain is
	 * never empty for a non-empty url.
	 */
	private static String extractDomain(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		Uri uri = Uri.parse(url);
		String domain = uri.getHost();
		return TextUtils.isEmpty(domain) ? url : domain;
	}

	private static void report(StatEvent event) {
		EventReporter.report(event);
		AppServerReporter.report(event);
	}

	public static void reportFloatShow(String from) {
		StatEvent event = EventBuilder
				.create("videobox_xtfloat",
						"xt_float_dlbtn_show");
		event.add("from",
				TextUtils.isEmpty(from) ? "other" : from);
		report(event);
	}

	public static void reportFloatClick(String from) {
		StatEvent event = EventBuilder
				.create("videobox_xtfloat",
						"xt_float_dlbtn_click");
		event.add("from",
				TextUtils.isEmpty(from) ? "other" : from);
		report(event);
	}

	public static void reportChooseShow(String url, String from) {
		String domain = extractDomain(url);
		StatEvent event = EventBuilder
				.create("videobox_xtfloat",
						"xt_choose_show");
		event.add("url", url);
		event.add("domain", domain);
		event.add("from", TextUtils.isEmpty(from) ? "other" : from);
		report(event);
	}

	public static void reportChooseClick(String url, String clickId, String quality,
			String from) {
		String domain = extractDomain(url);
		StatEvent event = EventBuilder
				.create("videobox_xtfloat",
						"xt_choose_click");
		event.add("url", url);
		event.add("domain", domain);
		event.add("clickid", clickId);
		event.add("video_clarity", quality);
		event.add("from",
				TextUtils.isEmpty(from) ? "other" : from);
		report(event);
	}

	/**
	 * Counts items without a positive file size and items without a resolution, and joins their
	 * non-zero error codes with commas. An item with no resolution and code 0 is reported as -2.
	 * For example, codes 0 (no resolution), 5 and 0 (resolution set) give "-2,5". A null result or
	 * video list sends nothing.
	 */
	public static void reportChooseAnalysis(SniffResult result) {
		if ((result == null) || (result.videos == null)) {
			return;
		}

		StringBuilder errorCodes = new StringBuilder();
		int totalCount = result.videos.size();
		int sizeFailCount = 0;
		int resolutionFailCount = 0;
		for (int i = 0; i < result.videos.size(); i++) {
			SniffData video = result.videos.get(i);
			int code = video.errorCode;
			if (video.fileSize <= 0) {
				sizeFailCount++;
			}
			if (!ResolutionUtils.hasResolution(video)) {
				resolutionFailCount++;
				if (code == 0) {
					// no resolution could be determined
					code = -2;
				}
			}
			if (code != 0) {
				errorCodes.append((errorCodes.length() > 0) ? "," : "")
						.append(code);
			}
		}

		String url = result.url;
		String domain = extractDomain(url);
		StatEvent event = EventBuilder.create(
				"videobox_xtfloat",
				"xt_choose_analysis");
		event.add("url", url);
		event.add("domain", domain);
		event.add("total_count", totalCount);
		event.add("size_fail_count", sizeFailCount);
		event.add("resolution_fail_count",
				resolutionFailCount);
		event.add("errormessage", errorCodes.toString());
		EventReporter.report(event);
	}
}
