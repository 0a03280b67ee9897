package com.eltetix.videobox.main.library;

import android.content.Context;

import com.eltetix.videobox.settings.toggle.SettingsToggles;

/**
 * Contract for me tab
 */
final class MeTabContract {
    /**
     * Implemented by MeTabPresenter. The fragment's onShow and onHide drive onResume and onPause,
     * so they follow tab visibility, not the activity lifecycle.
     */
    interface Presenter extends MeBaseContract.Presenter {
        /**
         * Load the promotion site
         */
        void loadOperationSite();

        /**
         * Open my files
         */
        void openMyFiles(Context context);

        /**
         * Open history
         */
        void openHistory(Context context);

        /**
         * Open favorites
         */
        void openFavorites(Context context);

        /**
         * Open settings
         */
        void openSettings(Context context);

        /**
         * Open promotion site
         */
        void onOperationSiteClick(Context context);

        /**
         * Call once per created view. onDestroy removes the observer again.
         */
        void registerObserver();

        void onResume();

        void onPause();

        void onDestroy();

        void shareApp(Context context);

        void checkForUpdate(Context context);
    }

    interface MeTabView {
        /**
         * Show promotion site
         */
        void showOperationSite();

        /**
         * True only after the banner image has loaded and been made visible.
         */
        boolean isOperationSiteShowing();

        /**
         * Sets the share and upgrade red dots from the given toggle states.
         */
        void updateRedDots(SettingsToggles toggles);
    }
}
