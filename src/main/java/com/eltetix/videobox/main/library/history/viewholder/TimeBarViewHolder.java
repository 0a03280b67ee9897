/*
 * Row view holder that shows a TimeBarItem's timestamp as formatted text in its own time-bar row
 * layout.
 */
package com.eltetix.videobox.main.library.history.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.ItemViewHolder;
import com.eltetix.videobox.main.library.history.item.TimeBarItem;
import com.eltetix.x.common.util.TimeUtils;

public final class TimeBarViewHolder extends ItemViewHolder {

	private TextView timeView;


	@Override
	public final void bind(Object data, int adapterPosition) {
		HistoryItem item = (HistoryItem) data;
		// Items of any other type are ignored, so the row keeps whatever text it showed before.
		if (item instanceof TimeBarItem) {
			TimeBarItem timeBar = (TimeBarItem) item;
			timeView.setText(TimeUtils.formatTime(timeBar.timestamp));
		}
	}


	public TimeBarViewHolder(ViewGroup parent) {
		super(parent, R.layout.layout_history_website_time_item);
		timeView = (TextView) itemView.findViewById(R.id.tv_time_bar);
	}
}
