/*
 * Holds the state of one page's sniff: page url, title and referer, the videos found as both a
 * list and a set, progress flags and a crack result.
 */
package com.eltetix.videobox.web.browser.sniff;

import com.eltetix.videobox.crack.engine.CrackResultHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 嗅探结果
 */
public final class SniffResult {

	boolean fromCache;

	public String url;
	public String title;
	public String referer;

	public boolean cancelled = false;
	public List<SniffData> videos = new ArrayList<>();
	public Set<SniffData> videoSet = new HashSet<>();

	public boolean complete = false;
	public boolean loaded = false;
	public CrackResultHolder crackResult;

	public SniffResult() {
		fromCache = false;
	}

	/**
	 * An instance built with a cache id is marked as coming from the cache; the default
	 * constructor marks it fresh.
	 */
	public SniffResult(byte cacheId) {
		this.fromCache = true;
	}
}
