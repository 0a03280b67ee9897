/*
 * Tells whether a Uri uses the videobox scheme; host and path are unchecked.
 */
package com.eltetix.videobox.launch.scheme;

import android.net.Uri;

public final class VideoBoxSchemeMatcher {
    public static boolean isVideoBoxScheme(Uri uri) {
        return "videobox".equals(uri.getScheme());
    }
}
