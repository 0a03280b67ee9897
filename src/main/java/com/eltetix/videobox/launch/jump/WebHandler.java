/*
 * Opens the launch Uri in BrowserActivity for Intents tagged with the web business type.
 */
package com.eltetix.videobox.launch.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eltetix.videobox.web.browser.BrowserActivity;

public final class WebHandler extends JumpHandler {

    @Override
    public final boolean canHandle(Uri uri, Intent intent) {
        // Only the explicit type 4 tag is accepted, with no mime or scheme check, so untagged
        // links never reach this handler.
        return intent.getIntExtra(JumpDispatcher.SCHEME_BUSINESS_TYPE, 0) ==
                JumpDispatcher.SCHEME_BUSINESS_WEB;
    }

    @Override
    public final Intent makeJumpIntent(Context context, Uri uri, Intent intent) {
        intent.setClass(context, BrowserActivity.class);
        intent.putExtra("from", "other_app");
        // The whole Uri becomes the url extra.
        intent.putExtra("url", uri.toString());
        return intent;
    }
}
