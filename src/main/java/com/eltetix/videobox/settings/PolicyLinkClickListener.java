/*
 * Click handler that opens the privacy policy page in the in-app web view.
 */
package com.eltetix.videobox.settings;

import android.view.View;

import com.eltetix.videobox.R;
import com.eltetix.videobox.web.UrlOpener;

public final class PolicyLinkClickListener implements View.OnClickListener {

  @Override public final void onClick(View view) {
    String webTitle = view.getResources().getString(R.string.settings_policy_title);
    // The page title comes from the view's resources, and the last argument is an empty string.
    UrlOpener.openInWebView(view.getContext(), "http://m.app-vendor.example/privacy-policy/app-privacy-policy.html", webTitle, "");
  }
}
