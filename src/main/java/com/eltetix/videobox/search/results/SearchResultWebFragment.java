/*
 * Shows search results in a BrowserWebView as a pager page. SearchActivity sets keyword and drives
 * webView and loadingView to load each query. The fragment keeps Google pages inside the view and
 * hands other http or https links to the external browser. The root view is inflated once and
 * reused, and the web view is paused and resumed with the fragment. isLazyEnabled also works as
 * the back handler, stepping back in the web history before deferring to the parent.
 */
package com.eltetix.videobox.search.results;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.net.http.SslError;
import android.widget.ProgressBar;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.web.browser.webview.BrowserWebView;

public final class SearchResultWebFragment extends LazyPageFragment {
    BrowserWebView webView;
    View loadingView;
    String keyword;
    private View rootView;
    private WebViewClient webViewClient;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // Caching rootView returns the same view if the fragment's view is recreated, which keeps
        // the loaded page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_result_web, container, false);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View rootView, @Nullable Bundle saveInstanceState) {
        super.onViewCreated(rootView, saveInstanceState);

        webView = (BrowserWebView) rootView.findViewById(R.id.browser_webview);
        loadingView = rootView.findViewById(R.id.layout_loading);

        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非谷歌的网页链接交给浏览器打开
                if ((url.startsWith("http://") || url.startsWith("https://")) && !url.contains(".google.")) {
                    UrlOpener.openInBrowser(getActivity(), url, "browser");
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading view that SearchActivity shows before each load.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load; an exception from cancel is only
                // printed.
                if (handler != null) {
                    try {
                        handler.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        webView.setWebViewClient(webViewClient);
        if (getActivity() != null) {
            webView.setProgressBar((ProgressBar) webView.findViewById(R.id.webview_progress_bar));
        }
    }

    @Override
    public final void onPageSelected(int index) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resume();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pause();
        }
    }

    @Override
    public final boolean isLazyEnabled() {
        // Returns true after going back one page, which makes SearchActivity.onBackPressed consume
        // the press; with no history it defers to the parent.
        if (isVisible() && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.isLazyEnabled();
    }
}
