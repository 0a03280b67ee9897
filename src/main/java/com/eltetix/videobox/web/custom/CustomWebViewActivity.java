/*
 * Web screen with a navigation title bar. initViews inflates the layout, wires up the web view and
 * the bar, and takes the title from the intent or, failing that, from the page. The static helpers
 * build and launch its intent for this class or a subclass.
 */
package com.eltetix.videobox.web.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.web.core.jsbridge.JsUtils;
import com.eltetix.videobox.web.custom.webview.CustomWebView;
import com.eltetix.x.commonui.widget.NavigationTitleBar;

public class CustomWebViewActivity extends BaseWebActivity {
    protected NavigationTitleBar titleBar;

    @Override
    protected final void initViews() {
        super.initViews();
        setContentView(R.layout.activity_custom_web_view);
        webView = (CustomWebView) findViewById(R.id.webview);
        titleBar = (NavigationTitleBar) findViewById(R.id.nav_bar);
        titleBar.setOnBackClick(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Goes through finish, so the back-to-home check runs, but page history is
                // skipped, unlike the system back key.
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            boolean isImmersion = intent.getBooleanExtra("is_immersion", false);
            if (isImmersion) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
            String title = intent.getStringExtra("title");
            // A title of "null" or "undefined" counts as missing, as does an empty one.
            if (!JsUtils.isNullOrEmpty(title)) {
                titleBar.setTitle(title);
            } else {
                // 从webview中获取标题
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public final void onReceivedTitle(WebView view, String webTitle) {
                        super.onReceivedTitle(view, webTitle);
                        if (!JsUtils.isNullOrEmpty(webTitle)) {
                            titleBar.setTitle(webTitle);
                        }
                    }
                });
            }
        }
    }

    /**
     * Argument order here is from then webUrl, unlike start; is_back_to_home_page is not set, so
     * the flag reads false unless the caller adds it.
     */
    public static Intent createIntent(Context context, String from, String webUrl, String title, boolean isImmersion, Class<? extends CustomWebViewActivity> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("from", from);
        intent.putExtra("url", webUrl);
        intent.putExtra("title", title);
        intent.putExtra("is_immersion", isImmersion);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void start(Context context, String webUrl, String title, String from, boolean isImmersion, Class<? extends CustomWebViewActivity> cls) {
        Intent intent = createIntent(context, from, webUrl, title, isImmersion, cls);
        context.startActivity(intent);
    }
}
