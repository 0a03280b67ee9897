/*
 * Decides which server item styles the home feed accepts: 101, 103, 200 and 204. It also maps a
 * media type name to a fallback style, currently only "video" to 200.
 */
package com.eltetix.videobox.main.home;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public abstract class HomeStyle {
    private static HashSet<Integer> supportedStyles = new HashSet(Arrays.asList(new Integer[]{Integer.valueOf(101), Integer.valueOf(103)}));
    private static HashMap<String, Integer> styleByName = new HashMap();

    static {
        styleByName.put("video", Integer.valueOf(200));
    }

    public static int getStyleByName(String name) {
        Integer style = styleByName.get(name);
        return style == null ? -1 : style.intValue();
    }

    public static boolean isSupportedStyle(int style) {
        if (supportedStyles.contains(Integer.valueOf(style)) || style == 200 || style == 204) {
            return true;
        }
        return false;
    }
}
