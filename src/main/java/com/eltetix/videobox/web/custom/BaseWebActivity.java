/*
 * Base screen that hosts a CustomWebView. onCreate reads the url, source and back-to-home flag
 * from the intent, lets the subclass build its views, then loads the url; the lifecycle callbacks
 * are forwarded to the web view. Back first walks the page history, and finish may reopen the main
 * screen.
 */
package com.eltetix.videobox.web.custom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.web.custom.webview.CustomWebView;

public abstract class BaseWebActivity extends AppCompatActivity {
    protected String url;
    protected String from;
    protected boolean backToHome;

    protected CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        from = intent.getStringExtra("from");
        backToHome = intent.getBooleanExtra("is_back_to_home_page", false);

        // Subclasses must assign webView in initViews, because the lines below use it right away.
        initViews();
        if (!TextUtils.isEmpty(url)) {
            webView.loadScript(url);
        }
        webView.setFrom(from);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resume();
    }

    @Override
    protected void onPause() {
        webView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            webView.stop();
        }
        // Goes back in page history while there is any; only then does the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }


    protected void initViews() {
    }

    @Override
    public void finish() {
        if (backToHome) {
            ActivityManager am = (ActivityManager) ThunderApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
            // Starts the main screen when the task's root activity is also its top one, unless
            // ipForbidden is set.
            if (info.baseActivity.equals(info.topActivity) && !ThunderApplication.ipForbidden) {
                MainActivity.startMainActivity(this);
            }
        }
        super.finish();
    }

}
