/*
 * History list entry that carries a timestamp and is tagged with item view type 202.
 */
package com.eltetix.videobox.main.library.history.item;

import com.eltetix.videobox.main.library.history.base.HistoryItem;

public final class TimeBarItem extends HistoryItem {

	public long timestamp;

	public TimeBarItem() {
		// item view type
		super(202);
	}
}
