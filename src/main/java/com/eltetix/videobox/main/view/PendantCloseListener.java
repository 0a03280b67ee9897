/*
 * Close handler for the home pendant. It hides the pendant, stamps the last show time for its id,
 * and reports a pendant_close event with id, URL, image URL and landing type to both reporters.
 */
package com.eltetix.videobox.main.view;

import android.view.View;

import com.eltetix.videobox.config.model.HomeOpConfig;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;

final class PendantCloseListener implements View.OnClickListener{

	final PendantTarget target;
	final View pendantView;


	PendantCloseListener(PendantTarget target, View pendantView) {
		this.target = target;
		this.pendantView = pendantView;
	}


	@Override
	public final void onClick(View v) {
		// Unlike the click handler, closing opens nothing and only hides the pendant view.
		pendantView.setVisibility(View.GONE);
		HomeOpConfig.saveLastShowTime(target.config.id);

		HomeOpConfig config = target.config;
		StatEvent builder2 = EventBuilder.create("videobox_pendant", "pendant_close");
		builder2.put("pendant_id", config.id);
		builder2.put("url", config.url);
		builder2.put("imgurl", config.imgUrl);
		builder2.put("landtype", config.landingType);
		EventReporter.report(builder2);
		AppServerReporter.report(builder2);
	}
}
