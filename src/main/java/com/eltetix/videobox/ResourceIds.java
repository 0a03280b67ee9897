package com.eltetix.videobox;

/**
 * Resource ids read under grouped names.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class SettingsStyleables {
        /**
         * Index 0 is the aspect ratio (float), index 1 the resize mode (int).
         */
        public static final int[] AspectRatioFrameLayout = R.styleable.AspectRatioFrameLayout;
        public static final int[] SettingsItemView = R.styleable.SettingsItemView;
        public static final int[] SettingsItemView1 = R.styleable.SettingsItemView1;
    }
}
