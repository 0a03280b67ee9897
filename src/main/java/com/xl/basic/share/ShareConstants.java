/*
 * Holds two mutable static strings: primary, with a preset value, and secondary, null until
 * assigned.
 */
package com.xl.basic.share;

public final class ShareConstants {
    public static String primary = "com.lenovo.anyshare.gps";
    public static String secondary;
}
