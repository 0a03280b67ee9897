/*
 * Handles the me tab's actions and state for a MeTabView. Each open method starts its target
 * screen and sends a tracking event, and sharing also reports to the app server. Between
 * registerObserver and onDestroy it observes the shared SettingsObservable, and any
 * SettingsToggles it is notified with is passed to the view's updateRedDots. onResume refreshes
 * that state and logs the page show, plus a banner show when the view reports the banner visible.
 * checkForUpdate clears the upgrade toggle and publishes the change, which reaches the view
 * through update.
 */
package com.eltetix.videobox.main.library;

import android.content.Context;

import com.eltetix.videobox.R;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.model.ItemState;
import com.eltetix.videobox.share.ReportEventBuilder;
import com.eltetix.videobox.main.library.favorite.MyFavoriteActivity;
import com.eltetix.videobox.main.library.history.HistoryActivity;
import com.eltetix.videobox.myfiles.MyFilesLauncher;
import com.eltetix.videobox.settings.SettingsActivity;
import com.eltetix.videobox.settings.SettingsObservable;
import com.eltetix.videobox.settings.SettingsTracker;
import com.eltetix.videobox.settings.SettingsPrefs;
import com.eltetix.videobox.settings.toggle.SettingsToggles;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;
import com.xl.share.ShareManager;
import com.xl.share.ShareStats;
import com.xl.share.model.ShareUriInfo;
import com.xl.share.ui.ShareTarget;

import java.util.Observable;
import java.util.Observer;

/**
 * Presenter for me tab
 */
public class MeTabPresenter implements MeTabContract.Presenter, Observer {
    private MeTabContract.MeTabView view;

    private long showStartTime;

    /**
     * The view is the fragment that creates this presenter in its field initializer.
     */
    MeTabPresenter(MeTabContract.MeTabView view) {
        this.view = view;
    }

    @Override
    public final void onDestroy() {
        // Undoes registerObserver; without it the observable keeps a reference to this presenter
        // and, through it, the view.
        SettingsObservable.getInstance().deleteObserver(this);
    }

    @Override
    public final void onResume() {
        // Refresh red dots
        SettingsObservable.getInstance().refreshState();

        // Sent on every onResume, so once each time the tab becomes shown, not only the first
        // time.
        SettingsTracker.sendEvent(
                EventBuilder.create("videobox_mepage", "me_page_show"));

        // Re-logs the banner impression on each show, but only after the image has loaded; the
        // first impression can come from the fragment's Glide callback instead.
        if (view.isOperationSiteShowing()) {
            SettingsTracker.trackMeBannerShow(GlobalConfig
                    .getInstance().osTab);
        }
    }

    @Override
    public final void onPause() {
        // Reset time
        showStartTime = 0L;
    }

    @Override
    public final void registerObserver() {
        SettingsObservable.getInstance().addObserver(this);
    }

    @Override
    public final void loadOperationSite() {
        // The decision to show anything is made inside the view, which reads GlobalConfig itself.
        view.showOperationSite();
    }

    @Override
    public final void openMyFiles(Context context) {
        MyFilesLauncher.launch(context, "mepage_myfile");
        SettingsTracker.sendEvent(
                EventBuilder.create("videobox_mepage", "myfile_click"));
    }

    @Override
    public final void openHistory(Context context) {
        HistoryActivity.start(context);
        SettingsTracker.trackMePageClick("history_click");
    }

    @Override
    public final void openFavorites(Context context) {
        MyFavoriteActivity.start(context);
        SettingsTracker.sendEvent(
                EventBuilder.create("videobox_mepage", "myfavorite_click"));
    }

    @Override
    public final void openSettings(Context context) {
        SettingsActivity.start(context);
        SettingsTracker.trackMePageClick("set_click");
    }

    @Override
    public final void onOperationSiteClick(Context context) {
        // Reads the config at click time, so the banner target follows the current osTab values.
        ItemState info = GlobalConfig.getInstance().osTab;
        // Passes info.title as the address to open and info.position as the mode. The event below
        // reports the same values as url and landtype.
        UrlOpener.openByMode(context, info.title, "",
                info.position, "me_operation_site");

        StatEvent eventBuilder = EventBuilder.create("videobox_mepage", "me_banner_click");
        eventBuilder.put("url", info.title);
        eventBuilder.put("imgurl", info.url);
        eventBuilder.put("landtype", info.position);
        SettingsTracker.sendEvent(eventBuilder);
    }

    @Override
    public final void shareApp(Context context) {
        // Build share info
        ShareUriInfo shareUrlInfo = ReportEventBuilder.newUrlEvent(
                        "https://play.google.com/store/apps/details?id=com.eltetix.videobox&referrer=utm_source%3Dshareapp%26utm_campaign%3Dshare%26utm_medium%3Dinappshare%26utm_type%3Dseo",
                context.getString(R.string.share_app_tips),
                "me_share_app");

        // The share click is reported before the share sheet is shown.
        ShareStats.reportShareClick(shareUrlInfo.content);
        ShareManager.getInstance().share(context, shareUrlInfo,
                new ShareManager.ShareResultListener() {
                    @Override
                    public void onSelected(ShareTarget target) {
                        // Runs when a share target is chosen. Its package name is recorded as
                        // sharetype, and the event goes to both the tracker and the app server.
                        String packageName = target.packageName;
                        StatEvent eventBuilder = EventBuilder.create("videobox_mepage",
                                "shareapp");
                        eventBuilder.put("sharetype", packageName);
                        SettingsTracker.sendEvent(eventBuilder);
                        AppServerReporter.report(eventBuilder);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });

        // Sent right after share() is called, whether or not a target is later chosen.
        StatEvent eventBuilder = EventBuilder.create("videobox_mepage",
                "shareapp_click");
        SettingsTracker.sendEvent(eventBuilder);
        AppServerReporter.report(eventBuilder);
    }

    @Override
    public final void checkForUpdate(Context context) {
        // Clear the upgrade red dot and notify observers
        SettingsObservable observable = SettingsObservable.getInstance();
        // The toggle is changed in the shared state and written to SettingsPrefs before
        // publishing, so observers receive "upgrade" already false and the view's updateRedDots
        // hides that dot.
        observable.state.switches.put("upgrade", false);
        SettingsPrefs.InstanceHolder.getInstance().prefs.putBoolean("upgrade", false);
        observable.publishState(observable.state);
        // Opens the app's store page outside the app after the dot is cleared.
        UrlOpener.openExternalSafely(context,
                "https://play.google.com/store/apps/details?id=com.eltetix.videobox");
        SettingsTracker.trackMePageClick("check_for_update");
    }

    @Override
    public void update(Observable o, final Object arg) {
        // Notifications with any other argument type are ignored.
        if (arg instanceof SettingsToggles) {
            SettingsToggles toggleControl = (SettingsToggles) arg;
            view.updateRedDots(toggleControl);
        }
    }
}
