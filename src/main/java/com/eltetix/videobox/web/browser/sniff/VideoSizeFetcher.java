/*
 * Finds a video's byte size, answering from a small in-memory cache when it can and otherwise
 * sending a request through SniffManager and reading the response headers. Results reach the
 * caller through SizeCallback with a record, a content type and a status, where 0 means a cache
 * hit or HTTP 200. Both caches are accessed only inside blocks synchronized on the cache itself.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.util.LruCache;

import com.eltetix.common.database.model.MediaInfoRecord;
import com.eltetix.videobox.web.browser.sniff.request.Sniffer;
import com.eltetix.videobox.web.browser.sniff.request.SniffManager;

import java.util.Map;

class VideoSizeFetcher {

	private static final String TAG = VideoSizeFetcher.class.getSimpleName();

	public interface SizeCallback {
		void onSizeResult(MediaInfoRecord record, String contentType,
				int statusCode);
	}

	/**
	 * Holds at most 10 entries, evicting the least recently used; sizeCache below works the same
	 * way.
	 */
	final LruCache<String, MediaInfoRecord> recordCache = new LruCache<String, MediaInfoRecord>(10);

	private final LruCache<String, CachedSize> sizeCache = new LruCache<String, CachedSize>(10);
	private SniffManager fetcher = new SniffManager();

	final MediaInfoRecord getRecord(String url) {
		synchronized (recordCache) {
			return recordCache.get(url);
		}
	}

	final void fetchSize(final String url,
			final SizeCallback callback, MediaInfoRecord record) {
		final CachedSize cached;
		synchronized (sizeCache) {
			cached = sizeCache.get(url);
		}
		// Only a positive size counts as a hit. A hit fills the given record, or a new one, and
		// calls back at once without a request.
		if ((cached != null) && (cached.size > 0)) {
			if (record == null) {
				record = new MediaInfoRecord();
			}
			record.setSize(cached.size);
			if (callback != null) {
				callback.onSizeResult(record, cached.contentType, 0);
			}
			return;
		}

		final MediaInfoRecord sourceRecord = record;
		Sniffer request = new Sniffer(url, new Sniffer.SniffCallback() {
			@Override
			public void onSniffed(Sniffer response) {
				String responseUrl = response.url;
				MediaInfoRecord theRecord = sourceRecord;
				String contentType = "";
				int statusCode = response.statusCode;
				if (statusCode == 200) {
					Map<String, String> headers = response.headers;
					if (headers != null) {
						if (theRecord == null) {
							theRecord = new MediaInfoRecord();
						}
						long size;
						// A size already set on the caller's record wins over Content-Length; a
						// missing or non-numeric header leaves the size unset.
						if (theRecord.getSize() <= 0) {
							try {
								size = Long.parseLong(headers
										.get("Content-Length"));
								theRecord.setSize(size);
							} catch (NumberFormatException ignore) {
							}
						}
						contentType = headers.get("Content-Type");
						size = theRecord.getSize();
						if (size > 0) {
							CachedSize cached = new CachedSize();
							cached.size = size;
							cached.contentType = contentType;
							synchronized (sizeCache) {
								// Stored under the response's url and only for a positive size, so
								// later fetchSize calls for that url skip the request.
								sizeCache.put(responseUrl, cached);
							}
						}
					}
				} else {
					// On a non-200 status a positive cached size for the response url is still
					// applied, but the callback gets the status code. theRecord may stay null
					// here.
					CachedSize cached;
					synchronized (sizeCache) {
						cached = sizeCache.get(response.url);
					}
					if ((cached != null) && (cached.size > 0)) {
						if (theRecord == null) {
							theRecord = new MediaInfoRecord();
						}
						if (theRecord.getSize() <= 0) {
							theRecord.setSize(cached.size);
						}
					}
				}
				if (callback != null) {
					callback.onSizeResult(theRecord, contentType,
							(statusCode == 200) ? 0 : statusCode);
				}
			}
		});
		fetcher.start(request);
	}

	static final class CachedSize {
		long size;
		String contentType;
	}

}
