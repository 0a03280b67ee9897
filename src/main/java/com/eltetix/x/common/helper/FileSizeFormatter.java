package com.eltetix.x.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Byte counts as text with a unit (B, KB, MB, GB, TB), base 1024. The int argument is the number
 * of fraction digits.
 */
public final class FileSizeFormatter {

    public static final int DEFAULT_FORMAT = 2;
    public static final int FORMAT_SIZE = 2;
    public static final int FORMAT_SPEED = 1;

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FileSizeFormatter() {
    }

    public static String format(long size, int fractionDigits) {
        return format(size, fractionDigits, true);
    }

    /**
     * With trimZeros, trailing zero fraction digits are dropped ("1.50MB" → "1.5MB"). Bytes have no
     * fraction; a negative size counts as 0.
     */
    public static String format(long size, int fractionDigits, boolean trimZeros) {
        if (size <= 0) {
            return "0B";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        BigDecimal number = new BigDecimal(value).setScale(unit == 0 ? 0 : Math.max(0, fractionDigits), RoundingMode.HALF_UP);
        String text = number.toPlainString();
        if (trimZeros && text.indexOf('.') >= 0) {
            text = number.stripTrailingZeros().toPlainString();
        }
        return text + UNITS[unit];
    }
}
