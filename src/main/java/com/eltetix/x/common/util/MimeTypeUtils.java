package com.eltetix.x.common.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public final class MimeTypeUtils {

    private MimeTypeUtils() {
    }

    /**
     * The extension the system knows for the MIME type (parameters after ';' ignored), else the
     * default.
     */
    public static String getExtension(String mimeType, String defaultExtension) {
        if (TextUtils.isEmpty(mimeType)) {
            return defaultExtension;
        }
        String type = mimeType;
        int semicolon = type.indexOf(';');
        if (semicolon >= 0) {
            type = type.substring(0, semicolon);
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type.trim().toLowerCase());
        return TextUtils.isEmpty(ext) ? defaultExtension : ext;
    }
}
