/*
 * Glide target that, once the pendant image has loaded, inflates the home pendant from the
 * activity's view stub and shows the image in it. It wires close and click handlers, each given
 * this target and the inflated view, so they read config and activity back through it. Finally it
 * stamps the show time for the config id and reports a pendant_show event to both reporters.
 */
package com.eltetix.videobox.main.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetix.videobox.R;
import com.eltetix.videobox.config.model.HomeOpConfig;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;

public final class PendantTarget extends SimpleTarget {

	final HomeOpConfig  config;
	final Activity      activity;


	public PendantTarget(Activity activity, HomeOpConfig config) {
		this.activity = activity;
		this.config = config;
	}



	@Override
	public final void onResourceReady(Object resource, GlideAnimation transition) {
		GlideDrawable gifDrawable = (GlideDrawable) resource;
		ViewStub viewStub = (ViewStub) activity.findViewById(R.id.view_stub_home_op_pendant);
		// ViewStub.inflate swaps the stub for the pendant layout and returns its root, which both
		// handlers later hide.
		final View pendantView = viewStub.inflate();

		View closeButton = pendantView.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(new PendantCloseListener(this, pendantView));
		ImageView imgView = (ImageView) pendantView.findViewById(R.id.iv_img);
		imgView.setImageDrawable(gifDrawable);
		imgView.setOnClickListener(new PendantClickListener(this, pendantView));
		// Shown counts as seen for the once-a-day rule.
		HomeOpConfig.saveLastShowTime(config.id);

		// Show events carry the same four fields as the click and close events.
		StatEvent builder2 = EventBuilder.create("videobox_pendant", "pendant_show");
		builder2.put("pendant_id", config.id);
		builder2.put("url", config.url);
		builder2.put("imgurl", config.imgUrl);
		builder2.put("landtype", config.landingType);
		EventReporter.report(builder2);
		AppServerReporter.report(builder2);
	}
}
