/*
 * Keeps the navigation bar's favorite button in step with the shown page and toggles that page's
 * favorite on tap. Page events disable the button when a load starts, then re-enable it and set
 * its selected state once the page finishes or progress reaches 100. A tap adds or removes the
 * favorite through the shared WebsiteFavoriteManager. The completion callback checks that the same
 * page is still shown, then updates the button and shows a toast on the UI thread. Calling release
 * drops the provider so later callbacks stop early.
 */
package com.eltetix.videobox.web.browser.favorite;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.eltetix.common.datalogic.favorite.website.AddFavoriteTask;
import com.eltetix.common.datalogic.favorite.website.WebsiteFavoriteManager;
import com.eltetix.videobox.R;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.web.browser.BrowserComponent;
import com.eltetix.videobox.web.browser.NavigationBar;
import com.eltetix.videobox.web.browser.PageInfo;
import com.eltetix.videobox.web.browser.PageInfoProvider;
import com.eltetix.videobox.web.browser.WebViewListener;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.commonui.widget.ToastUtil;

public class FavoriteController extends BrowserComponent implements WebViewListener {

    static final String TAG = "a";

    /**
     * Not final because release sets it to null; the callbacks copy it into a local before using
     * it.
     */
    PageInfoProvider pageInfoProvider;

    private final NavigationBar navigationBar;

    public FavoriteController(BrowserActivity activity, NavigationBar navigationBar,
                              PageInfoProvider pageInfoProvider) {
        super(activity);
        this.pageInfoProvider = pageInfoProvider;
        this.navigationBar = navigationBar;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity reference is cleared by release, so this can be null.
                BrowserActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                PageInfo page = FavoriteController.this.pageInfoProvider.getCurrentPage();
                // Start and finish url both come from the same page.url, so the manager always
                // receives a matching pair.
                final String startUrl = page.url;
                final String finishUrl = page.url;
                final String title = page.title;

                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtil.showNoNetwork(activity);
                    return;
                }
                // Since both urls are equal, this returns only when the page has no url.
                if (TextUtils.isEmpty(startUrl) && TextUtils.isEmpty(finishUrl)) {
                    return;
                }

                // Before the favorites are loaded, membership is unknown, so this tap always adds
                // once loading completes rather than toggling.
                if (!WebsiteFavoriteManager.getInstance().loaded) {
                    WebsiteFavoriteManager.getInstance().load(
                            new WebsiteFavoriteManager.DoneCallback() {
                                @Override
                                public final void onDone() {
                                    addFavorite(startUrl, finishUrl, title);
                                }
                            });
                } else {
                    // Once loaded, a tap toggles: it removes a page that is already a favorite and
                    // adds any other.
                    if (WebsiteFavoriteManager.getInstance().contains(startUrl, finishUrl)) {
                        removeFavorite(startUrl, finishUrl);
                    } else {
                        addFavorite(startUrl, finishUrl, title);
                    }
                }
            }
        };
        this.navigationBar.favoriteButton.setOnClickListener(onClickListener);
    }

    @Override
    public final void release() {
        // DB callbacks that arrive after release find no provider and do nothing.
        pageInfoProvider = null;
        activityRef.clear();
    }

    /**
     * A new load clears the selection and disables the button until a finish or full progress
     * re-enables it.
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        setFavoriteSelected(false);
        setFavoriteEnabled(false);
    }

    /**
     * Passes the provider's url as start and the url reported by the WebView as finish, and
     * re-enables the button.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        PageInfo page = pageInfoProvider.getCurrentPage();
        if (page == null) {
            return;
        }
        refreshFavoriteState(page.url, url, true);
    }

    /**
     * Url changes update only the selection; enabling waits for a finish or full progress.
     */
    @Override
    public final void onPageUrlChanged(WebView view, String url) {
        PageInfo page = pageInfoProvider.getCurrentPage();
        if (page == null) {
            return;
        }
        refreshFavoriteState(page.url, page.url, false);
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        PageInfo page = pageInfoProvider.getCurrentPage();
        if (page == null) {
            return;
        }
        // Progress of 100 or more is treated like a finished load.
        if (progress >= 100) {
            refreshFavoriteState(page.url, page.url, true);
        }
    }

    /**
     * Enables the button only when refreshEnable is set and at least one url is non-empty, and
     * disables it when both are empty. The selected state mirrors the manager's contains result,
     * so with start empty and finish non-empty the button is still checked against the manager.
     */
    private void refreshFavoriteState(String startUrl, String finishUrl, boolean refreshEnable) {
        if (!TextUtils.isEmpty(startUrl) || !TextUtils.isEmpty(finishUrl)) {

            if (refreshEnable) {
                setFavoriteEnabled(true);
            }
            setFavoriteSelected(WebsiteFavoriteManager.getInstance().contains(startUrl, finishUrl));
        } else {
            setFavoriteEnabled(false);
        }
    }

    /**
     * Requires both urls to be non-empty, stricter than removeFavorite, which accepts either. The
     * write runs as an AddFavoriteTask on the database write executor, tagged with source
     * "browser".
     */
    private void addFavorite(final String startUrl, final String finishUrl, final String title) {
        if (!TextUtils.isEmpty(startUrl) && !TextUtils.isEmpty(finishUrl)) {
            WebsiteFavoriteManager manager = WebsiteFavoriteManager.getInstance();
            WebsiteFavoriteManager.DoneCallback callback =
                    new WebsiteFavoriteManager.DoneCallback() {
                        @Override
                        public void onDone() {
                            PageInfoProvider provider = pageInfoProvider;
                            if (provider == null) {
                                return;
                            }
                            PageInfo page = provider.getCurrentPage();
                            String currentStartUrl = page.url;
                            String currentFinishUrl = page.url;
                            // Gives up unless the favorite still matches the shown page. For
                            // example, tapping on page A and navigating to page B before the write
                            // ends leaves B's button untouched.
                            if (!(!TextUtils.isEmpty(startUrl) && startUrl.equals(currentStartUrl))
                                    && !(!TextUtils.isEmpty(finishUrl) && finishUrl
                                    .equals(currentFinishUrl))) {
                                return;
                            }

                            if (getActivity() != null) {
                                // runOnUiThread makes the view change and the toast run on the UI
                                // thread, whatever thread invokes the callback.
                                getActivity().runOnUiThread(new Runnable() {
                                    public final void run() {
                                        setFavoriteSelected(true);
                                        ToastUtil.showText(getActivity(), getActivity()
                                                .getString(R.string.favorite_add_success));
                                    }
                                });
                            }
                        }
                    };
            ThreadPools.DbExecutors.executeWrite(
                    new AddFavoriteTask(manager, startUrl, finishUrl, title,
                            "browser", callback));
        }
    }

    /**
     * Accepts either url being non-empty. The removal is handed to the manager directly rather
     * than to an executor task, with the same stale-page check in its callback.
     */
    private void removeFavorite(final String startUrl, final String finishUrl) {
        if (!TextUtils.isEmpty(startUrl) || !TextUtils.isEmpty(finishUrl)) {
            WebsiteFavoriteManager manager = WebsiteFavoriteManager.getInstance();
            WebsiteFavoriteManager.DoneCallback callback =
                    new WebsiteFavoriteManager.DoneCallback() {
                        @Override
                        public void onDone() {
                            PageInfoProvider provider = pageInfoProvider;
                            if (provider == null) {
                                return;
                            }
                            PageInfo page = provider.getCurrentPage();
                            String currentStartUrl = page.url;
                            String currentFinishUrl = page.url;
                            if (!(!TextUtils.isEmpty(startUrl) && startUrl.equals(currentStartUrl))
                                    && !(!TextUtils.isEmpty(finishUrl) && finishUrl
                                    .equals(currentFinishUrl))) {
                                return;
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public final void run() {
                                        setFavoriteSelected(false);
                                        ToastUtil.showText(getActivity(), getActivity()
                                                .getString(R.string.favorite_remove_success));
                                    }
                                });
                            }
                        }
                    };
            manager.remove(startUrl, finishUrl, callback, "browser");
        }
    }

    final void setFavoriteSelected(boolean select) {
        this.navigationBar.favoriteButton.setSelected(select);
    }

    private void setFavoriteEnabled(boolean enabled) {
        this.navigationBar.favoriteButton.setEnabled(enabled);
    }

}
