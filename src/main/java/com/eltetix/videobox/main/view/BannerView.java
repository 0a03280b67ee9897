/*
 * Banner view that decides, once inflation finishes, whether to show the global notice ad. If so,
 * it loads the image with Glide and becomes visible only when the image arrives. Showing needs an
 * enabled notice, a start-before-end window that contains now (config times are in seconds), a
 * non-empty image URL, and the expire period passed since the last close. The last close time sits
 * in main preferences under one key. It is written by the close button and by clicks in mode 2.
 * Listener callbacks report show, click and close.
 */
package com.eltetix.videobox.main.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetix.videobox.R;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.model.AdConfig;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.app.common.util.PreferenceHelper;

public class BannerView extends FrameLayout {

	View         closeButton;
	ImageView bannerImage;

	/**
	 * May be null; every callback checks it before calling.
	 */
	BannerListener listener;


	public interface BannerListener {

		void onBannerShown(AdConfig config);

		void onBannerClicked(AdConfig config);

		void onBannerClosed(AdConfig config);
	}


	public BannerView(Context context) {
		super(context);
		initView(context);
	}


	public BannerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	public BannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}


	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}


	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_banner, this, true);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		closeButton = findViewById(R.id.close_btn);
		bannerImage = (ImageView) findViewById(R.id.banner_image);

		final AdConfig notice = GlobalConfig.getInstance().notice;

		boolean showBanner = true;
		// With no notice the method returns early and leaves the view's visibility untouched
		// instead of hiding it.
		if (notice == null) {
			return;
		}
		else {
			long prevCloseTime = getPrevCloseTime();
			if (!notice.enabled) {
				showBanner = false;
			}
			if (showBanner) {
				// shown only inside a valid time range
				if (!(notice.startDate < notice.endDate)) {
					showBanner = false;
				}
				else {
					long now = System.currentTimeMillis();
					// Config dates are seconds and now is milliseconds. For example, startDate
					// 1000 and endDate 2000 show the banner only while now is strictly between
					// 1000000 and 2000000 ms.
					showBanner = (now > notice.startDate * 1000L && now < notice.endDate * 1000L);
				}

			}

			if (showBanner) {
				if (TextUtils.isEmpty(notice.imgUrl)) {
					showBanner = false;
				}
			}

			if (showBanner) {
				// expire is in seconds. With expire 3600 and a close 10 minutes ago, 600000 <=
				// 3600000 keeps the banner hidden. A stored close time of 0 passes unless expire
				// is enormous.
				if (System.currentTimeMillis() - prevCloseTime <= notice.expire * 1000L) {
					showBanner = false;
				}
			}

			// A stored close time later than now is reset to 0 so later inflations stop being
			// suppressed. This inflation still hides, because the negative difference above
			// already passed the expire check.
			if (System.currentTimeMillis() < prevCloseTime) {
				saveCloseTime(0);
			}
		}

		if (showBanner) {
			// RESULT keeps the decoded, transformed image in Glide's disk cache rather than the
			// source data.
			Glide.with(getContext())
					.load(notice.imgUrl)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(new SimpleTarget() {
						@Override
						public final void onResourceReady(Object resource, GlideAnimation transition) {
							GlideDrawable  gifDrawable = (GlideDrawable) resource;
							bannerImage.setImageDrawable(gifDrawable);

							// onBannerShown fires only on a change from hidden to visible, so a
							// repeat delivery while already shown does not report again.
							if (getVisibility() != View.VISIBLE) {
								if (listener != null) {
									listener.onBannerShown(notice);
								}
							}
							setVisibility(View.VISIBLE);

							final int mode = notice.mode;
							// Modes 1 and 2 hide the close button; any other mode lets the user
							// dismiss the banner.
							if (mode == 1 || mode == 2) {
								closeButton.setVisibility(View.GONE);
							}
							else {
								closeButton.setVisibility(View.VISIBLE);
								closeButton.setOnClickListener(new OnClickListener() {
									@Override
									public final void onClick(View v) {
										if (getVisibility() == View.VISIBLE) {
											if (listener != null) {
												listener.onBannerClosed(notice);
											}
										}
										// Saving the close time starts the expire window checked
										// on the next inflation.
										saveCloseTime(System.currentTimeMillis());

										setVisibility(GONE);
									}
								});
							}

							bannerImage.setOnClickListener(new OnClickListener() {
								@Override
								public final void onClick(View v) {
									// Without a target URL a tap does nothing, not even
									// onBannerClicked.
									if (TextUtils.isEmpty(notice.url)) {
										return;
									}

									UrlOpener.openByMode(getContext(), notice.url, "", notice.landingType, "banner");

									// mode 2 closes the banner once it has been opened
									if (mode == 2) {
										if (getVisibility() == View.VISIBLE) {
											if (listener != null) {
												listener.onBannerClosed(notice);
											}
										}
										saveCloseTime(System.currentTimeMillis());
										setVisibility(GONE);
									}

									// onBannerClicked fires after the URL is opened and, in mode
									// 2, after onBannerClosed.
									if (listener != null) {
										listener.onBannerClicked(notice);
									}
								}
							});
						}
					});

		}
		else {
			setVisibility(View.GONE);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is 18% of the width minus twice the home site icon margin, rounded. For example,
		// width 1080 with a 30px margin gives (1080-60)*0.18 = 183.6, so 184px. Both sizes are
		// forced EXACTLY whatever mode the parent passed.
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		float pendingWidth = parentWidth;
		float paddingPx = getResources().getDimension(R.dimen.home_site_icon_left_margin);
		pendingWidth -= 2.0f * paddingPx;
		
		int heightSpec = (int) (0.18f * pendingWidth + 0.5f);
		super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));
	}


	/**
	 * Uses the banner_close_time key; 0 means no close is on record.
	 */
	private void saveCloseTime(long time) {
		getPreferences().putLong("banner_close_time", time);
	}


	private long getPrevCloseTime() {
		return getPreferences().getLong("banner_close_time", 0L);
	}

	private PreferenceHelper getPreferences() {
		return PreferenceHelper.getMainPreferences(getContext());
	}
}
