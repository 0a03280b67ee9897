/*
 * Builds the me tab screen. onCreateView inflates the layout and wires each menu row's click to
 * the matching presenter call. It then registers the presenter as a settings observer and asks it
 * to load the promotion banner, which calls straight back into showOperationSite. The presenter is
 * created with this view as its target and gets lifecycle signals from here: onShow and onHide
 * forward to onResume and onPause, and onDestroy unregisters it. showOperationSite inflates a
 * ViewStub on demand, downloads the banner image with Glide and sizes it to the screen width
 * before revealing it.
 */
package com.eltetix.videobox.main.library;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetix.videobox.R;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.model.ItemState;
import com.eltetix.videobox.main.page.LazyFragment;
import com.eltetix.videobox.settings.SettingsItemView;
import com.eltetix.videobox.settings.SettingsItemView1;
import com.eltetix.videobox.settings.SettingsTracker;
import com.eltetix.videobox.settings.toggle.SettingsToggles;
import com.eltetix.app.common.util.ScreenUtils;
import com.eltetix.x.commonui.dialog.LoadingIndicatorDialog;

/**
 * Fragment for me tab
 */
public final class MeTabFragment extends LazyFragment implements MeTabContract.MeTabView {

    /**
     * Kept as a field, like upgradeItem, because updateRedDots changes its red dot after the view
     * is built.
     */
    private SettingsItemView shareItem;

    private NestedScrollView libraryScrollView;       // Library list scroll view

    private SettingsItemView upgradeItem;

    private ViewStub operationSiteStub;     // Promotion site ViewStub
    /**
     * Stays null until a banner is inflated, and isOperationSiteShowing depends on that null
     * check.
     */
    private ImageView operationSiteImage;   // Promotion site image
    private View dividerLine;
    private LoadingIndicatorDialog uiHelper;

    /**
     * Created when the field is initialised, so the presenter and its reference to this view exist
     * before onCreateView runs.
     */
    MeTabContract.Presenter presenter = new MeTabPresenter(this);

    /**
     * Attaches an empty argument Bundle; no arguments are read back.
     */
    public static MeTabFragment newInstance() {
        MeTabFragment fragment = new MeTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_me_tab, container, false);
        // When the fragment is not attached, none of the views below are looked up or wired and
        // their fields stay null, yet the presenter calls after this block still run.
        if (getActivity() != null) {
            libraryScrollView = (NestedScrollView) fragmentView.findViewById(R.id.library_scroll_view);

            // Operation site
            operationSiteStub = (ViewStub) fragmentView.findViewById(R.id.operation_site_container);

            uiHelper = new LoadingIndicatorDialog(getActivity());
            dividerLine = fragmentView.findViewById(R.id.view_divide_line);

            // Files
            SettingsItemView1 filesItem = (SettingsItemView1) fragmentView.findViewById(R.id.siv_files);
            // Each row's listener looks up getActivity() at click time and passes it to the
            // presenter as the Context.
            filesItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openMyFiles(getActivity());
                }
            });

            SettingsItemView1 historyItem = (SettingsItemView1) fragmentView.findViewById(R.id.siv_history);
            historyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openHistory(getActivity());
                }
            });

            SettingsItemView1 favoriteItem = (SettingsItemView1) fragmentView.findViewById(R.id.siv_favorite);
            favoriteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openFavorites(getActivity());
                }
            });

            // Share the application
            shareItem = (SettingsItemView) fragmentView.findViewById(R.id.siv_share);
            shareItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.shareApp(getActivity());
                }
            });
            // Check for update
            upgradeItem = (SettingsItemView) fragmentView.findViewById(R.id.siv_upgrade);
            upgradeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.checkForUpdate(getActivity());
                }
            });

            SettingsItemView settingsItem = (SettingsItemView) fragmentView.findViewById(R.id.siv_settings);
            settingsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openSettings(getActivity());
                }
            });
        }

        // The registration pairs with presenter.onDestroy. loadOperationSite calls back into
        // showOperationSite synchronously, which needs operationSiteStub and dividerLine, so it
        // must run after they are assigned above.
        presenter.registerObserver();
        presenter.loadOperationSite();
        getActivity();
        return fragmentView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Lets the presenter remove itself from SettingsObservable so it stops receiving updates
        // aimed at this destroyed view.
        presenter.onDestroy();
    }

    @Override
    public final void onShow() {
        // Forwards to presenter.onResume, which refreshes the settings state and sends the page
        // show event each time the tab is shown.
        super.onShow();
        presenter.onResume();
    }

    @Override
    public final void onHide() {
        // Forwards to presenter.onPause when the tab is hidden.
        super.onHide();
        presenter.onPause();
    }

    @Override
    public final void updateRedDots(SettingsToggles toggles) {
        // Update share red dot
        shareItem.setRedDotVisible(toggles.isEnabled("share"));

        // Update upgrade red dot
        upgradeItem.setRedDotVisible(toggles.isEnabled("upgrade"));
    }

    @Override
    public final void showOperationSite() {
        final ItemState info = GlobalConfig.getInstance().osTab;
        // If the banner is not selected or has no image URL, the stub is never inflated,
        // operationSiteImage stays null and isOperationSiteShowing returns false.
        if (info.selected && !TextUtils.isEmpty(info.url)) {        // When the operation site is enabled and has an image url
            // A ViewStub can be inflated only once, so this must run at most once for each created
            // view; here it runs once per onCreateView through loadOperationSite.
            final View inflated = operationSiteStub.inflate();
            // Hidden until Glide delivers the image, so an empty banner box never shows while
            // loading.
            inflated.setVisibility(View.GONE);
            operationSiteImage = (ImageView) inflated.findViewById(R.id.iv_operation_site);
            operationSiteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onOperationSiteClick(getActivity());
                }
            });

            // close button
            View closeBtn = inflated.findViewById(R.id.close_btn);
            // The close button is visible only when info.type equals 2.
            closeBtn.setVisibility(info.type == 2 ? View.VISIBLE : View.GONE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing hides the whole inflated container rather than only the image.
                    inflated.setVisibility(View.GONE);
                }
            });

            // DiskCacheStrategy.RESULT keeps the decoded, transformed image in the disk cache
            // rather than the original download.
            Glide.with(getActivity()).load(info.url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                  GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // Only once the image is ready is the container shown and the divider
                            // hidden.
                            inflated.setVisibility(View.VISIBLE);
                            dividerLine.setVisibility(View.GONE);
                            // Get image width and height
                            GlideDrawable drawable = resource;
                            int imageHeight = drawable.getIntrinsicHeight();
                            int imageWidth = drawable.getIntrinsicWidth();

                            // Get screen width
                            int screenWidth = ScreenUtils.getScreenWidth(getContext());

                            // Adjust to same width as screen
                            ViewGroup.LayoutParams params = operationSiteImage.getLayoutParams();
                            params.width = screenWidth;
                            // Keeps the image's aspect ratio at full screen width, using integer
                            // division. For example, a 750x300 image on a 1080-pixel-wide screen
                            // gives 1080 * 300 / 750 = 432 pixels of height.
                            params.height = screenWidth * imageHeight / imageWidth;
                            operationSiteImage.setLayoutParams(params);

                            operationSiteImage.setVisibility(View.VISIBLE);
                            operationSiteImage.setImageDrawable(drawable);
                            // Only logs the banner show if the fragment is visible when the image
                            // arrives. When the tab is shown later, presenter.onResume logs it
                            // instead, because the image is then visible.
                            if (isVisible()) {
                                SettingsTracker.trackMeBannerShow(info);
                            }
                        }
                    });
        }
    }

    @Override
    public final boolean isOperationSiteShowing() {
        // Returns true only after the banner image has loaded and been made visible; it is false
        // before any inflate.
        return operationSiteImage != null && operationSiteImage.getVisibility() == View.VISIBLE;
    }
}
