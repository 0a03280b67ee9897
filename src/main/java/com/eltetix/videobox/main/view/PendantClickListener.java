/*
 * Click handler for the home pendant image. It opens the configured URL with its landing type,
 * hides the pendant and records the show time under the pendant id. It then reports a
 * pendant_click event with id, URL, image URL and landing type.
 */
package com.eltetix.videobox.main.view;

import android.view.View;

import com.eltetix.videobox.config.model.HomeOpConfig;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;

final class PendantClickListener implements View.OnClickListener {

	final PendantTarget target;
	final View pendantView;


	PendantClickListener(PendantTarget target, View pendantView) {
		this.target = target;
		this.pendantView = pendantView;
	}


	@Override
	public final void onClick(View v) {
		UrlOpener.openByMode(target.activity,
				target.config.url, "", target.config.landingType, "home_op_pendant");
		pendantView.setVisibility(View.GONE);
		// Stamps the time again, so the stored time reflects the click rather than only the
		// earlier show.
		HomeOpConfig.saveLastShowTime(target.config.id);

		HomeOpConfig config = target.config;
		// One event object goes to both the local event reporter and the app server reporter.
		StatEvent builder2 = EventBuilder.create("videobox_pendant", "pendant_click");
		builder2.put("pendant_id", config.id);
		builder2.put("url", config.url);
		builder2.put("imgurl", config.imgUrl);
		builder2.put("landtype", config.landingType);
		EventReporter.report(builder2);
		AppServerReporter.report(builder2);
	}
}
