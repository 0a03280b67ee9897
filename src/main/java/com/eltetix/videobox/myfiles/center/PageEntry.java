/*
 * Pairs a tab title with its page fragment, which subclasses create lazily.
 */
package com.eltetix.videobox.myfiles.center;

public class PageEntry {

	CharSequence title;
	CenterFragment fragment;

	public PageEntry(CharSequence title) {
		this.title = title;
	}

	public CenterFragment getFragment(int position) {
		return fragment;
	}
}
