/*
 * History list entry that wraps one visited website's info record and is tagged with item view
 * type 201.
 */
package com.eltetix.videobox.main.library.history.item;

import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.videobox.main.library.history.base.HistoryItem;

public final class WebsiteHistoryItem extends HistoryItem {

	public HistoryWebsiteInfo websiteInfo;

	public WebsiteHistoryItem() {
		// item view type
		super(201);
	}
}
